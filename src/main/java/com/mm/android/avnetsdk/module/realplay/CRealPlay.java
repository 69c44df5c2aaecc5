/*
 * Runs one live view of a device channel. startRealPlay sets up a session and, for some protocol
 * versions, a sub TCP connection. It then queues an open-media request and, when a view is given,
 * opens a decoder stream. Stream data reaches onData, which appends it to an open record file and
 * then feeds either the decoder or the caller's raw data listener. stopRealPlay undoes these steps
 * in turn. m_playerState gates data delivery: data passes only between a successful start and the
 * stop. The constructor registers the object with the device's operate data, and stopRealPlay
 * removes it.
 */
package com.mm.android.avnetsdk.module.realplay;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.module.device.CTcpSocket;
import com.mm.android.avnetsdk.module.playback.PlayerState;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.protocolstack.ForceIframeRequest;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.MediaRequest;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.tplayer.ITPListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 视频播放 
 */
public class CRealPlay implements AV_HANDLE, IPlayListener, ITPListener {

	/**
	 * Device this view belongs to; it supplies device info, sockets and the operate queue used by
	 * start and stop.
	 */
	private CDevice     m_device = null;
	private int			m_nChannelID = -1;
	/**
	 * Sub-connection id, set only for protocol version 6 and above; it is used as the real channel
	 * in media requests and to remove the sub-socket on stop.
	 */
	private int         m_nConnectID = -1;                
	/**
	 * Start parameters kept for stop and the callbacks; they supply the view, the listeners and
	 * the channel for the close request.
	 */
	private AV_IN_RealPlay		m_realplayInParam = null;
	/**
	 * Decoder handle; it is non-null only while a view stream is open, and the audio and EPTZ
	 * methods do nothing while it is null.
	 */
	private IPlayHandle	m_hPlayHandle = null;
	private PlayerState	m_playerState = PlayerState.Stop;
	private FileOutputStream  m_output = null;
	
	public CRealPlay(CDevice device, int nCh)
	{
		m_device = device;
		m_nChannelID = nCh;
		// Registration happens on construction, before any start attempt; stopRealPlay is the only
		// place here that removes it.
		m_device.getOperateData().addRealplay(this);
	}
	
	public AV_IN_RealPlay getRealplayInParam()
	{
		return m_realplayInParam;
	}
	
	public int getChannelID()
	{
		return m_nChannelID;
	}
	
	/**
	 * 开始实时监视
	 */
	public boolean startRealPlay(AV_IN_RealPlay refInParam, AV_OUT_RealPlay refOutParam)
	{
		m_realplayInParam = refInParam;
		
		Afk_connect_param_t stuConnParam = new Afk_connect_param_t();
		stuConnParam.nConnType = 0;
		stuConnParam.nInterfaceType = 1;
		stuConnParam.nChannel = refInParam.nChannelID;

		
		// Failure here leaves no state changed except the stored parameters; SetupSession may fill
		// in the server port and connect id used below.
		if(!CManager.instance().getConfigMdl().SetupSession(m_device, refInParam.nChannelID, stuConnParam)) {
			return false;
		}
		
		// A server port of zero means none was returned, so the device's own port is used.
		if(stuConnParam.nSevPort == 0){
			stuConnParam.nSevPort = m_device.getDevPort();
		}
		
		//检查通道号是否合法
		int nChannel =  refInParam.nChannelID;
		// Channel -1 passes the check; any other value must lie in 0..channelcount-1. For example,
		// with channelcount 4, channel 4 is rejected with AV_Illegal_Param.
		if(((nChannel >= m_device.getDevInfo().channelcount) || (nChannel < 0)) && (nChannel != -1))
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		
		// For protocol 5 with quick config and no auto-register, the connect id is the channel
		// number. An existing sub-socket for it is reused by pointing its listener here; otherwise
		// a new one is created.
		if( (m_device.getDevInfo().protocol_version == 5) && 
				(m_device.getDevInfo().IsQuickConfig == 1) && !m_device.getDevInfo().bAutoRegister) {
			int nConnectID = nChannel; 
			CTcpSocket tcpSocket = m_device.getSubTcpSocket(nConnectID);
			if(tcpSocket == null) {
				// 快速配置下子TCP连接
				boolean b3G = false;
				// The b3G flag passed to createOneSubConnect is taken from byte 9 of the main
				// socket's register ack.
				if(m_device.getMainSocket().m_registerAck[9] == 8) {
					b3G = true;
				}
				if(!CManager.instance().getDeviceMdl().createOneSubConnect(m_device, stuConnParam, nChannel, b3G, this)) {
					return false;
				}
				
			} else {
				tcpSocket.setTpListener(this);
			}
			
		}
		
		if(m_device.getDevInfo().protocol_version >= 6) {
			// Protocol 6 and above always opens a new sub-connection; its id, returned in
			// stuConnParam.nConnectID, is kept for the media request and for removal on stop.
			if (!CManager.instance().getDeviceMdl().createOneSubConnect(m_device, stuConnParam, stuConnParam.nConnectID, true, this)) {
		        return false;
		    }
		    m_realplayInParam = refInParam;
		    m_nConnectID = stuConnParam.nConnectID;
		}

		//如果设备不支持子码流则子码流类型为0
		if(!m_device.getSupportSub()) {
			// The caller's parameter object itself is changed, so later close requests also send
			// sub type 0.
			refInParam.nSubType = 0;
		}
		
		m_device.getOperateData().setDevice(m_device);

		//发送请求命令
		IPDU mediaRequestPDU = createMediaRequestPDU(m_device, refInParam, true);
		COperate op = new COperate();
		op.setSendPDU(mediaRequestPDU);
		
		// The open request is queued on the device; a negative result ends the start before any
		// decoder is opened.
		if(m_device.pushOperate(op) < 0)
		{
			return false;
		}
		
		//创建强制关键帧命令
		COperate forceIFrameOperate = new COperate();
		ForceIframeRequest forceIFramePDU = new ForceIframeRequest(refInParam.nChannelID);
		forceIFrameOperate.setSendPDU(forceIFramePDU);

		// Without a view no decoder is opened, and onData hands raw buffers to the data listener
		// instead.
		if(m_realplayInParam.playView != null)
		{
			m_hPlayHandle = AVPlaySDK.openStream(null, 500, 0, false, null);
			if(m_hPlayHandle == null) {
				return false;
			}
		
			if(!AVPlaySDK.play(m_hPlayHandle, m_realplayInParam.playView, this))
			{
				// If play fails, the stream just opened is closed and the handle cleared, so later
				// calls see no stream.
				AVPlaySDK.closeStream(m_hPlayHandle);
				m_hPlayHandle = null;
				
				return false;
			}
		}
		
		//已经开始
		synchronized(m_playerState) 
		{
			// Playing is set only after every step has succeeded; until then onData drops data for
			// both the view and the view-less case.
			m_playerState = PlayerState.Playing;
		}
				
		return true;
	}
	
	/**
	 * 停止实时监视
	 */
	public boolean stopRealPlay() {
		// Recording is closed first so onData writes nothing more to the file during teardown.
		stopRecord();
		synchronized(m_playerState) {
			if(PlayerState.Stop == m_playerState) {
				return false;
			}
			// Stopped here, with or without a playView, so onData delivers nothing more and a
			// second stop sends no second close.
			m_playerState = PlayerState.Stop;
		}
		
		//关闭码流
		IPDU mediaRequestPDU = createMediaRequestPDU(m_device, m_realplayInParam, false);
		COperate op = new COperate();
		op.setSendPDU(mediaRequestPDU);
		m_device.pushOperate(op);
		
		//移除流
		m_device.getOperateData().removeRealplay(this);
		if (m_device.getDevInfo().protocol_version >= 6) {
			//移除子连接
			m_device.removeSubTcpSocket(m_nConnectID);
		}

		//停止播放
		if(m_realplayInParam.playView != null) {
			 synchronized(m_playerState) {
				 AVPlaySDK.stop(m_hPlayHandle);
				 AVPlaySDK.closeStream(m_hPlayHandle);
				 m_hPlayHandle = null;
				 m_playerState = PlayerState.Stop;
			 }
		}
		
		return true;
	}
	
	/**
	 * 开启录像
	 */
	public synchronized boolean startRecord(AV_IN_StartRecord refInParam, AV_OUT_StartRecord refOutParam) {
		boolean bRetValue = false;
		
		try {
			//关闭原来的录像文件
			stopRecord();
			
			//创建录像文件路径（保留末尾的"/"，使最后一级目录也被创建）
			String strFileName = refInParam.filePath;
			// The directory part keeps its trailing "/". For "/sdcard/rec/a.dav" it is
			// "/sdcard/rec/", so both "sdcard" and "rec" get created. A name with no "/" gives an
			// empty path, createFilePath returns false, and no file is opened.
			String strPath = strFileName.substring(0, strFileName.lastIndexOf('/') + 1);
			if(createFilePath(null, strPath)) {
				m_output = new FileOutputStream(strFileName);
				bRetValue = true;
			}

		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return bRetValue;
	}
	
	/**
	 * 停止录像
	 */
	public synchronized boolean stopRecord() {
		// Returns true only if a file was open and closed without error; on an IOException
		// m_output stays set.
		boolean bRetValue = false;
		
		if(m_output != null)
		{
			try {
				m_output.close();
				m_output = null;
				bRetValue = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bRetValue;
	}
	
	/**
	 * 抓拍
	 */
	public boolean snapPicture(String strFileName, int quality) {
		//创建图片文件路径
		createFilePath(null, strFileName);
		// createFilePath creates only the directories before the last "/", so the file itself is
		// left to the snapshot call; the handle is passed as it is.
		return AVPlaySDK.snapPicture(m_hPlayHandle, strFileName, quality);
	}
	
	public void enableImageScale(boolean isScale)
	{
		AVPlaySDK.EnableImageScale(m_hPlayHandle, isScale);
	}
	
	public void enableRender(boolean bRender)
	{
		AVPlaySDK.enableRender(m_hPlayHandle, bRender);
	}
	
	/**
	 * 逐级创建目录，最后一个"/"之后的部分不创建
	 */
	private  boolean createFilePath(File pFilePath, String strPath) {
		boolean bRetValue = false;
		
		// Creates one directory level per call and recurses into it for the rest. A leading "/" is
		// removed first. The result reflects only this level: the return values of deeper levels
		// are not checked.
		int iIndex = strPath.indexOf("/");
		if(iIndex != -1) {
			if(iIndex == 0) {
				strPath = strPath.substring(iIndex + 1,strPath.length());//去除路径最前面的"/"
				iIndex = strPath.indexOf("/");
				if(iIndex == -1) {
					return bRetValue;
				}
			}
			String subPath = strPath.substring(0, iIndex);
			File pSubPath = null;
			if(pFilePath == null) {
				pSubPath = new File(subPath);
			}
			else {
				pSubPath = new File(pFilePath.getPath() + "/" + subPath);
			}
			if(pSubPath.exists() || pSubPath.mkdir()) {	//若pSubPath存在，或者不存在的话成功创建pSubPath,则执行
				// Stops when the "/" is the last character, so "a/b/" creates "a" then "b". A last
				// part with no "/", such as "c.jpg", is not created.
				if(iIndex < strPath.length()-1) {		//"/"之后还有路径时继续创建下一层
					String subStrPath = strPath.substring(iIndex + 1,strPath.length());//pSubPath下一层的路径
					
					createFilePath(pSubPath, subStrPath);
				}
				
				bRetValue =  true;
			}
		}
		
		return bRetValue;
	}
	
	/**
	 * 打开声音
	 */
	public boolean openAudio() {
		// Audio can only be switched while a decoder stream is open; otherwise false is returned.
		if(m_hPlayHandle != null) {
			return AVPlaySDK.openAudio(m_hPlayHandle);
		} else {
			return false;
		}
	}

	/**
	 * 关闭声音
	 */
	public boolean closeAudio() {
		if(m_hPlayHandle != null) {
			return AVPlaySDK.closeAudio(m_hPlayHandle);
		} else {
			return false;
		}
	}
	
	public IPDU createMediaRequestPDU(CDevice device, AV_IN_RealPlay realPlay, boolean bOpen) {
		IPDU pdu = null;
        int nProtocolVer = device.getDevInfo().protocol_version;
        int nChannel = device.getDevInfo().channelcount; 
        // Three request forms. Below protocol 6 with at most 16 channels, one byte per channel
        // (mode 0). Below protocol 6 with more channels, a single channel (mode 1). At protocol 6
        // and above, a single channel on the sub-connection (mode 2).
        if(nProtocolVer < 6) {
        	if(nChannel <= 16) {
                //操作的模式
                int nOperateFlag = 0;

                //通道数
                int nChannelCount = nChannel;
                //为每个通道申请空间
                byte[] nChannelNum = new byte[nChannelCount];
                byte[] nMediaType = new byte[nChannelCount];
                Arrays.fill(nChannelNum, (byte) 0x00);
                Arrays.fill(nMediaType, (byte) 0x00);

                for (int i = 0; i < nChannelCount; i++) {
                	// Every channel but the requested one is marked 0x02 (no operation). With 4
                	// channels and channel 2 opened at sub type 1, the result is nChannelNum
                	// {2,2,1,2} and nMediaType {0,0,1,0}. For channel -1 no entry matches, so all
                	// stay 0x02.
                	nChannelNum[i] = (byte) 0x02;//0x02 ：操作无效
                	if(realPlay.nChannelID == i) {
                        nChannelNum[i] = (byte) (bOpen ? 0x01 : 0x00);
                        nMediaType[i] = (byte) realPlay.nSubType;
                	}
                }
                pdu = new MediaRequest(nOperateFlag, nChannelNum, nMediaType,realPlay.previewNo, realPlay.previewType);
        	} else {
                //操作模式 
                int nOperateFlag = 1;

                int channel = realPlay.nChannelID;
                int status = bOpen ? 1 : 0;
                int realChannel = realPlay.nChannelID;
                int mediaType = realPlay.nSubType;
                pdu = new MediaRequest(nOperateFlag, channel, status, realChannel, mediaType, realPlay.previewNo, realPlay.previewType);
        	}

        } else {
            //操作模式 
            int nOperateFlag = 2;

            int channel = realPlay.nChannelID;
            int status = bOpen ? 1 : 0;
            int realChannel = m_nConnectID;
            int mediaType = realPlay.nSubType;
            
            // A close request sends preview number 0; only an open request carries the caller's
            // value.
            int previewNo = 0;
            if(bOpen) {
            	previewNo = realPlay.previewNo;
            }
            pdu = new MediaRequest(nOperateFlag, channel, status, realChannel, mediaType, previewNo, realPlay.previewType);
        }
        return pdu;
    }
	
	public int onData(byte[] buffer, int nBufLen) {
		
		int ret = 0;
		
		// Under the lock of startRecord and stopRecord, so the file is not closed between the
		// check and the write; a header-only buffer has nothing to write.
		synchronized(this) {
			// The first 32 bytes of each buffer are skipped for recording and decoding alike. A
			// 1056-byte buffer writes 1024 bytes from offset 32.
			if(m_output != null && nBufLen > 32) {
				try {
					//从32存到nBufLen
					m_output.write(buffer, 32, (nBufLen - 32));
				} catch (IOException e) {
					e.printStackTrace();
					// A write error is reported as SDCardFull and recording is stopped, but only
					// when a player event listener is set. stopRecord can take this lock again
					// because Java monitors are reentrant.
					if(m_realplayInParam!=null && m_realplayInParam.playerEventListener!=null)
					{
						PlayEvent event = new PlayEvent();
						event.SDCardFull = true;
						m_realplayInParam.playerEventListener.onPlayEvent(this, event);
						stopRecord();
					}
				}
			}
		}
		
		//没有播放窗口，回调原始码流
		if(m_realplayInParam.playView == null) { 		
			synchronized(m_playerState) {
				if(m_playerState == PlayerState.Stop) {
					return 0;
				}
			}
			if(m_realplayInParam.dataListener != null) {
				// The view-less path passes the whole buffer, including the first 32 bytes, and
				// returns the listener's result; the decoder path always returns 0.
				ret = m_realplayInParam.dataListener.onData(this, buffer, 0, nBufLen, null, m_realplayInParam.objUserParam);
			}
		} 
		else 
		{ 		
			//有播放窗口，进行播放		
			//输入码流
			synchronized(m_playerState) {
				if(m_playerState != PlayerState.Stop) {
					int nAVDataLen = nBufLen - 32;
					if(nAVDataLen > 0) {
						AVPlaySDK.inputData(m_hPlayHandle, buffer, 32, (nBufLen - 32));
					}
				}
			}
		}

		return ret;
	}
	
	/**
	 * Reports a NoRight event to the player event listener when one is set.
	 */
	public void onHasNoRight() {
		if(m_realplayInParam!=null && m_realplayInParam.playerEventListener!=null)
		{
			PlayEvent event = new PlayEvent();
			event.NoRight = true;
			m_realplayInParam.playerEventListener.onPlayEvent(this, event);
		}
	}
	
	@Override
	public int onData(int nConnId, byte[] buffer, int nLen) {
		return 0;
	}

	@Override
	public int onSendDataAck(int nConnId, int nId) {
		return 0;
	}

	@Override
	public int onDisconnect(int nConnId) {
		// A dropped connection is passed to the network listener as a false connect status for
		// this device.
		if(m_realplayInParam!=null && m_realplayInParam.netWorkListener!=null) {
			m_realplayInParam.netWorkListener.onConnectStatus(this, false, m_device, null);
		}
		return 0;
	}

	@Override
	public int onReconnect(int nConnId) {
		return 0;
	}

	@Override
	public int onSolutionChanged(IPlayHandle hPlayHandle, int nWidth, int nHeight) {
		// Forwards the decoder's new frame size to the player event listener.
		if(m_realplayInParam!=null && m_realplayInParam.playerEventListener!=null)
		{
			m_realplayInParam.playerEventListener.onResolutionChange(this, nWidth, nHeight);
		}
		return 0;
	}
	
	@Override
	public int onPlayPosition(IPlayHandle hPlayHandle, int nStartTime, int nEndTime,
			int nCurTime) {
		return 0;
	}
	
	@Override
	public int onLostFrame(IPlayHandle hPlayHandle) {
		// Frame loss is only reported when a player event listener is set.
		if(m_realplayInParam==null || m_realplayInParam.playerEventListener==null)
		{
			return 0;
		}
		
		m_realplayInParam.playerEventListener.onFrameLost(this);
		return 0;
	}

	@Override
	public int onNotSupportStream(IPlayHandle hPlayHandle) {
		if(m_realplayInParam != null && m_realplayInParam.playerEventListener!=null) {
			m_realplayInParam.playerEventListener.onNotSupportedEncode(this);
		}
		
		return 0;
	}
	
	@Override
	public int onPlayStatus(PlayEvent playEvent)
	{
		
		return 0;
	}
	
	/**
	 * 电子放大缩小
	 */
	public void scale(float deltaScale)
	{
		// This and the following EPTZ methods do nothing unless a decoder stream is open.
		if(m_hPlayHandle != null)
		{
			AVPlaySDK.scale(m_hPlayHandle, deltaScale);
		}
	}
	
	/**
	 * 电子平移
	 */
	public void translate(float deltaX, float deltaY)
	{
		if(m_hPlayHandle != null)
		{
			AVPlaySDK.translate(m_hPlayHandle, deltaX, deltaY);
		}
	}
	
	/**
	 * 恢复初始位置
	 */
	public void setIdentity()
	{
		if(m_hPlayHandle != null)
		{
			AVPlaySDK.setIdentity(m_hPlayHandle);
		}
	}
	
	/**
	 * 开启电子云台
	 */
	public void startEPTZ()
	{
		if(m_hPlayHandle != null)
		{
			AVPlaySDK.startEPTZ(m_hPlayHandle);
		}
	}
	
	/**
	 * 关闭电子云台
	 */
	public void stopEPTZ()
	{
		if(m_hPlayHandle != null)
		{
			AVPlaySDK.stopEPTZ(m_hPlayHandle);
		}
	}
}
