/*
 * Searches a device for recorded files in a time window and turns the results into RecordFileInfo
 * entries. getPlaybackRecordList stores the query, runs getPlaybackFileList, and converts a
 * non-empty result into m_lstFileInfo. getPlaybackFileList checks the query, may ask
 * SearchRecordProtocol which request format the device supports, and then sends search requests in
 * a loop through the passed module's pushOperate. Each request resumes from the end time of the
 * last record received. Failures are reported through CManager's last-error value, not through
 * exceptions.
 */
package com.mm.android.avnetsdk.module.playback;

import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.protocolstack.SearchRecordRequest;
import com.mm.android.avnetsdk.protocolstack.SearchRecordResponse;
import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;
import com.mm.android.avnetsdk.protocolstack.classstruct.RecordEnable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CPlayBackByFile {
	/**
	 * Query of the latest getPlaybackRecordList call. getPlaybackFileList reads its record type
	 * while filtering, so this field must be set before that method runs.
	 */
	private AV_IN_QueryRecordInfo m_queryRecordParam = null;
	
	/**
	 * Converted result of the latest query. It is created on first use, then cleared and refilled
	 * by each conversion.
	 */
	private List<RecordFileInfo> m_lstFileInfo = null;
	
	/**
	 * Returns true only when at least one record is found. A null list means getPlaybackFileList
	 * already set the last error, and an empty list sets AV_NO_Record; in both cases refOutParam
	 * is left untouched.
	 */
	public boolean getPlaybackRecordList(AV_HANDLE hLoginID, 
			AV_IN_QueryRecordInfo refInParam,
			AV_OUT_QueryRecordInfo refOutParam, CPlayBackFuncMdl playBackMdl ){	
		boolean result = false;
		
		m_queryRecordParam = refInParam;
		
		List<DIRINFO2> lstResult = getPlaybackFileList(hLoginID, refInParam, refOutParam, playBackMdl);
		
		if (lstResult != null)
			if (0 == lstResult.size())
				CManager.instance().setLastError(AVNetSDK.AV_NO_Record);
			else {
				transformDIRINFO2(lstResult);
				// The output receives this object's own list, so a later query on the same
				// instance changes its contents.
				refOutParam.recordFileList = m_lstFileInfo;
				result = true;
			}
		
		return result;
	}
	
	public List<RecordFileInfo> getPlayBackFileList() {
		return m_lstFileInfo;
	}
	
	/**
	 * Returns the raw records that end inside the queried window, or null after setting the last
	 * error for a bad query or a failed request.
	 */
	public List<DIRINFO2> getPlaybackFileList(AV_HANDLE hLoginID, 
			AV_IN_QueryRecordInfo refInParam,
			AV_OUT_QueryRecordInfo refOutParam, CPlayBackFuncMdl playBackMdl){
		CDevice device = (CDevice)hLoginID;
		
		// With channelcount 4, IDs 0 to 4 and 255 pass, while -1 or 5 are rejected. hLoginID is
		// cast to CDevice before this check, so it must be a device handle.
		if ( (refInParam == null)
				|| (refInParam.stuStartTime == null)
				|| (refInParam.stuEndTime == null)
				|| (refInParam.nChannelID < 0)
				|| (refInParam.nChannelID > device.getDevInfo().channelcount && refInParam.nChannelID != 255)) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return null;
		}
		
		/*
		 * first: send a request of getting the version of searching record
		 */
		boolean bRecordProto = false;
		// Only record type 9 triggers the protocol lookup; for every other type the request flag
		// stays false.
		if(refInParam.nRecordType == 9)
			bRecordProto = SearchRecordProtocol(hLoginID);		

		/* 
		 * second: send search record request
		 */
		List<DIRINFO2> lstResult = new LinkedList<DIRINFO2>();
		
		boolean bFindEnd = false;
		AV_Time timeStart = refInParam.stuStartTime;
		AV_Time timeEnd = refInParam.stuEndTime;
		boolean firstFind = true;
		// Each pass requests one batch. A batch of fewer than 16 records, or a record that ends
		// outside the window, stops the search. Example: for a query of 08:00 to 12:00, a full
		// batch whose last record ends at 09:30 makes the next request start at 09:30, with 1 in
		// place of the first request's 0.
		while( !bFindEnd ) {
			SearchRecordRequest searchRecordPDU = new SearchRecordRequest();
			searchRecordPDU.setParam( 
					timeStart, 
					timeEnd, 
					refInParam.nChannelID, 
					refInParam.nRecordType, 
					refInParam.nSubType,
					firstFind ? 0 : 1,
					true,
					bRecordProto);
			
			firstFind = false;
			
			COperate op = new COperate(OpType.REQ_SEARCH_RECORD);
			
			op.setSendPDU(searchRecordPDU);
			
			op.setRecvPDU(new SearchRecordResponse());
			
			Log.d("Search", "Begin to search of time from " + timeStart.toString()+" to "+timeEnd.toString());
			// Any non-zero return is reported as AV_NET_WAIT_TIMEOUT and drops the records already
			// gathered.
			int nRet = playBackMdl.pushOperate(device, op, CManager.instance().getNetWorkParam().nWaitTime);
			if (nRet != 0) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return null;
			}
			
			SearchRecordResponse searchResp = (SearchRecordResponse) op.getRecvPDU();
			DIRINFO2[] resultOfOneSearch = searchResp.m_searchResult;
			int nRecordCount = resultOfOneSearch.length;
			if (nRecordCount < 16)
				bFindEnd = true;
			
			for (int i = 0; i < nRecordCount; ++i) {
				AV_Time curEndTime = new AV_Time(resultOfOneSearch[i].nEYear, 
						resultOfOneSearch[i].nEMonth,
						resultOfOneSearch[i].nEDay, 
						resultOfOneSearch[i].nEHour,
						resultOfOneSearch[i].nEMin,
						resultOfOneSearch[i].nESec,
						0);
				
				AV_Time curStartTime = new AV_Time(resultOfOneSearch[i].nSYear,
						resultOfOneSearch[i].nSMonth,
						resultOfOneSearch[i].nSDay,
						resultOfOneSearch[i].nSHour,
						resultOfOneSearch[i].nSMin,
						resultOfOneSearch[i].nSSec,
						0);
				
				AV_Time searchEndTime = refInParam.stuEndTime;
				AV_Time searchStartTime = refInParam.stuStartTime;
				// The bounds come from the original query, not from the moving timeStart, so a
				// record that ends past the query end stops the search without being added.
				if (ProtocolDefine.timeCmp( searchEndTime, curEndTime ) < 0 
						||ProtocolDefine.timeCmp(searchStartTime, curEndTime) > 0)
				{
					bFindEnd = true;
					break;
				}
				
				// A record whose end precedes its start is skipped but still advances timeStart.
				// For record type 9, only entries with nAudioOrVideo 0 are kept.
				if (ProtocolDefine.timeCmp(curEndTime, curStartTime) >= 0) {
					if(m_queryRecordParam.nRecordType == 9){
						if(resultOfOneSearch[i].nAudioOrVideo == 0)
							lstResult.add(resultOfOneSearch[i]);
					}
					else
						lstResult.add(resultOfOneSearch[i]);
				}
					
				timeStart = curEndTime;
			}
		}

		return lstResult;
	}
	
	/**
	 * Caches the answer on the device. -1 means unknown, so system info of type 25 is fetched and
	 * either 3 or 0 is stored; a cached 3 yields true. If the fetch fails, nothing is stored and
	 * the next call asks again.
	 */
	private boolean SearchRecordProtocol(AV_HANDLE hLoginID){
		boolean bRecordProto = false;
		CDevice device = (CDevice)hLoginID;
		int nSpecial = device.getInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type);
		if(-1 == nSpecial){
			AV_IN_SysInfo kInParam = new AV_IN_SysInfo();
			AV_OUT_SysInfo kOutParam = new AV_OUT_SysInfo();
			kInParam.nType = 25;
			boolean bGet = CManager.instance().getSysInfoMdl().getSystemInfo(hLoginID, kInParam, kOutParam);
			int nSp = 0;
			if(bGet){
				RecordEnable recordEnable = (RecordEnable)kOutParam.val;
				if (recordEnable != null && recordEnable.isSupportNewA5Query == 1){
					bRecordProto = true;
					nSp = 3;
					device.setInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type, nSp);
				}
				else{
					device.setInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type, nSp);
				}				
			}
		}
		else
		{
			if(nSpecial == 3)
				bRecordProto = true;
		}
		
		return bRecordProto;
	}
	
	/**
	 * Rebuilds m_lstFileInfo in list order. Entries with nAudioOrVideo 0 get RecType 4 whatever
	 * the device reported.
	 */
	private void transformDIRINFO2(List<DIRINFO2> lstDirinfo2){
		if (m_lstFileInfo == null)
			m_lstFileInfo = new LinkedList<RecordFileInfo>();
		
		m_lstFileInfo.clear();
		
		Iterator<DIRINFO2> iter = lstDirinfo2.iterator();
		DIRINFO2 dirInfo2;
		RecordFileInfo rInfo;
		while (iter.hasNext()) {
			dirInfo2 = iter.next();
			rInfo = new RecordFileInfo();
			rInfo.nCardNo = dirInfo2.nCardNo;
			rInfo.nAudioOrVideo = dirInfo2.nAudioOrVideo;
			rInfo.alarm = dirInfo2.alarm;
			rInfo.nFileSize = dirInfo2.nFileSize;
			rInfo.nStartCluster = dirInfo2.nStartCluster;
			rInfo.nDriveNo = dirInfo2.nDriveNo;
			rInfo.HInt = dirInfo2.HInt;
			rInfo.ImportantRecID = dirInfo2.ImportantRecID;
			rInfo.RecType = (dirInfo2.nAudioOrVideo == 0) ? 4 : dirInfo2.RecType;
			
			rInfo.startTime.nYear = dirInfo2.nSYear;
			rInfo.startTime.nMonth = dirInfo2.nSMonth;
			rInfo.startTime.nDay = dirInfo2.nSDay;
			rInfo.startTime.nHour = dirInfo2.nSHour;
			rInfo.startTime.nMinute = dirInfo2.nSMin;
			rInfo.startTime.nSecond = dirInfo2.nSSec;
			
			rInfo.endTime.nYear = dirInfo2.nEYear;
			rInfo.endTime.nMonth = dirInfo2.nEMonth;
			rInfo.endTime.nDay = dirInfo2.nEDay;
			rInfo.endTime.nHour = dirInfo2.nEHour;
			rInfo.endTime.nMinute = dirInfo2.nEMin;
			rInfo.endTime.nSecond = dirInfo2.nESec;
			
			m_lstFileInfo.add(rInfo);
		}
	}
}
