/*
 * Runs a two-way audio talk with a device. startTalk opens the device-side talk in one of two
 * ways. Below protocol 6 it sends a talk request and a data request; from 6 up it sets up a
 * session and sub-connection and sends a start request on it. It then opens the microphone with
 * this object as voice listener, plus a local playback stream unless the caller gave a data
 * listener. Recorded audio reaches onVoiceData and is pushed to the device, while device audio
 * reaches onData and goes to the listener or player. m_playerState gates onData and makes stopTalk
 * tear down only once, mirroring startTalk's protocol branch.
 */
package com.mm.android.avnetsdk.module.talk;

import com.mm.android.audiorecord.IVoiceIntercomListener;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.module.playback.PlayerState;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Talk;
import com.mm.android.avnetsdk.param.AV_OUT_Talk;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.protocolstack.AudioTalkDataRequest;
import com.mm.android.avnetsdk.protocolstack.AudioTalkDataSend;
import com.mm.android.avnetsdk.protocolstack.AudioTalkF4Request;
import com.mm.android.avnetsdk.protocolstack.AudioTalkRequest;
import com.mm.android.avnetsdk.protocolstack.AudioTalkResponse;
import com.mm.android.avnetsdk.protocolstack.SessionResponse;
import com.mm.android.avnetsdk.utilty.SequenceHelper;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;

public class CTalk implements AV_HANDLE,IVoiceIntercomListener,IPlayListener {
	private CDevice m_device = null;
	private AV_IN_Talk m_inParam = null;
	/**
	 * Stays null when the caller supplies a data listener, since no playback stream is opened
	 * then.
	 */
	private IPlayHandle m_hPlayHandle = null;
	/**
	 * Starts as Stop and becomes Playing when startTalk succeeds, or just before startTalk calls
	 * stopTalk on a failed playback open. onData and stopTalk both check it.
	 */
	private PlayerState m_playerState = PlayerState.Stop;
	/**
	 * Stays -1 below protocol 6, where no sub-connection is used. Otherwise it is set during
	 * startTalk and used to send voice and to remove the sub-connection in stopTalk.
	 */
	private int m_nConnectID = -1;
	
	public CTalk(CDevice device) {
		m_device = device;
	}

	public boolean startTalk(AV_IN_Talk inParam, AV_OUT_Talk outParam) {
		// Kept for stopTalk and the callbacks, which read the encode type, channel and listeners
		// from it.
		m_inParam = inParam;
		// Below protocol 6, a talk request is sent and its reply awaited, then a data request is
		// queued without a reply.
		if(m_device.getDevInfo().protocol_version < 6) {
			AudioTalkRequest atReq = new AudioTalkRequest();
			atReq.m_nTransfer = inParam.nTranfer;
			atReq.m_nChannelNum = inParam.nChannelNum;
			atReq.m_bStart = true;
			atReq.m_nEncodeType = inParam.nEncodeType;
			COperate talkOp = new COperate(OpType.REQ_AUDIO_TALK);
			talkOp.setSendPDU(atReq);
			talkOp.setRecvPDU(new AudioTalkResponse());
			int nRet = m_device.pushOperate(talkOp, CManager.instance().getNetWorkParam().nWaitTime);
			// A negative push result or a reply with m_success false both fail with
			// AV_Illegal_Param. Otherwise the response PDU has been filled and can be read.
			if(nRet < 0){
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			}else if(nRet >= 0 && !((AudioTalkResponse)talkOp.getRecvPDU()).m_success){
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			}
			
			AudioTalkDataRequest atdReq = new AudioTalkDataRequest();
			atdReq.m_bStart = true;
			atdReq.m_nChannelID = inParam.nChannelID;
			atdReq.m_nEncodeType = inParam.nEncodeType;
			COperate talkDataOp = new COperate();
			talkDataOp.setSendPDU(atdReq);
			// The data request has no response PDU and is not waited on, so only a negative push
			// result counts as failure.
			if(m_device.pushOperate(talkDataOp) < 0){
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			}
		} 
		else {
			// The same parameter object goes through SetupSession and createOneSubConnect. Its
			// nConnectID is then read as this talk's connection ID.
			Afk_connect_param_t stuConnParam = new Afk_connect_param_t();
			stuConnParam.nConnType = 0;
			stuConnParam.nInterfaceType = 1;
			if(!CManager.instance().getConfigMdl().SetupSession(m_device, inParam.nChannelID, stuConnParam)) {
				return false;
			}
			if(!CManager.instance().getDeviceMdl().createOneSubConnect(m_device, stuConnParam, stuConnParam.nConnectID, true, null)) {
				return false;
			}
			
			m_nConnectID = stuConnParam.nConnectID;
			int nSequenceID = SequenceHelper.getNextID();
			AudioTalkF4Request sReq = new AudioTalkF4Request();
			sReq.m_bStart = true;
			sReq.m_nEncodeType = inParam.nEncodeType;
			sReq.mChannel = inParam.nChannelID;
			sReq.mConnectID = m_nConnectID;
			sReq.mTransactionID = nSequenceID;
			SessionResponse sRep = new SessionResponse();
			int nWaitTime = CManager.instance().getNetWorkParam().nWaitTime;
			// On failure the sub-connection opened above is removed again.
			if(m_device.pushAsSequenceOperate(sReq,
					sRep, 
					nSequenceID,
					nWaitTime) != 0) {
				m_device.removeSubTcpSocket(m_nConnectID);
				return false;
			}
			// The start counts as accepted only when the reply's FaultCode is exactly "OK". A
			// missing entry gives null, which also fails.
			String result = sRep.mMap.get("FaultCode");
			if(!"OK".equals(result)) {
				m_device.removeSubTcpSocket(m_nConnectID);
				return false;
			}
		}
		// The recorder gets sample rate, bit depth and encoding from the input through the mapping
		// helpers below, and always records mono.
		if(!AVPlaySDK.openAudioRecord(this,
				getSamplePerSecondEnum(inParam.nSamplesPerSecond),
				getBitPerSampleEnum(inParam.nBitsPerSample),
				AVPlaySDK.CHANNEL.CHANNEL_MONO,
				getEncodeType(inParam.nEncodeType))) {
			return false;
		}
		
		// stopTalk ends with removeTalk, which undoes this registration, so the failure paths
		// below that call stopTalk remove it again.
		m_device.getOperateData().setTalk(this);
		
		//处理客户自己处理对讲数据的情况，不需要播放
		if(inParam.dataListener == null) {
			// Local playback is opened only when the caller supplied no data listener. Otherwise
			// incoming audio goes straight to that listener in onData.
			// On failure the recorder, the registration and the device's talk are open by now:
			// the talk counts as started so that stopTalk closes them.
			m_hPlayHandle = AVPlaySDK.openStream(null, 500, 0, true, null);
			if(m_hPlayHandle == null) {
				m_playerState = PlayerState.Playing;
				stopTalk();
				return false;
			}
			if(!AVPlaySDK.play(m_hPlayHandle, null, this)) {
				AVPlaySDK.closeStream(m_hPlayHandle);
				m_playerState = PlayerState.Playing;
				stopTalk();
				return false;
			}
			AVPlaySDK.openAudio(m_hPlayHandle);
		}
		// Playing is set last, so onData drops incoming audio until the whole start has succeeded.
		synchronized(m_playerState) {
			m_playerState = PlayerState.Playing;
		}
		return true;
	}
	
	public void stopTalk() {
		synchronized(m_playerState) {
			// A second call, or a call after a start that never reached Playing, returns here
			// without sending anything.
			if(PlayerState.Stop == m_playerState)
				return;
			m_playerState = PlayerState.Stop;
		}
		
		synchronized(m_playerState) {
			
			AVPlaySDK.closeAudioRecord();
			// The player is torn down only when startTalk opened it, that is, when no data
			// listener was given.
			if(m_inParam.dataListener == null) {
				synchronized(m_playerState) {
					m_playerState = PlayerState.Stop;
					AVPlaySDK.closeAudio(m_hPlayHandle);
					AVPlaySDK.stop(m_hPlayHandle);
					AVPlaySDK.closeStream(m_hPlayHandle);
				}
			}
		}
		
		// Below protocol 6, two stop requests are queued to mirror the start, and neither reply is
		// awaited.
		if(m_device.getDevInfo().protocol_version < 6) {
			AudioTalkRequest atReq = new AudioTalkRequest();
			atReq.m_bStart = false;
			atReq.m_nEncodeType = m_inParam.nEncodeType;
			COperate talkStopOp = new COperate();
			talkStopOp.setSendPDU(atReq);
			m_device.pushOperate(talkStopOp);

			AudioTalkDataRequest atdReq = new AudioTalkDataRequest();
			atdReq.m_bStart = false;
			atdReq.m_nChannelID = m_inParam.nChannelID;
			atdReq.m_nEncodeType = m_inParam.nEncodeType;
			COperate talkDataStopOp = new COperate();
			talkDataStopOp.setSendPDU(atdReq);
			m_device.pushOperate(talkDataStopOp);
		} else {
			int nSequenceID = SequenceHelper.getNextID();
			AudioTalkF4Request sReq = new AudioTalkF4Request();
			sReq.m_bStart = false;
			sReq.m_nEncodeType = m_inParam.nEncodeType;
			sReq.mChannel = m_inParam.nChannelID;
			sReq.mConnectID = m_nConnectID;
			sReq.mTransactionID = nSequenceID;
			SessionResponse sRep = new SessionResponse();
			// The stop waits a fixed 2000 ms rather than the configured wait time, and its result
			// is not checked. The sub-connection is removed either way.
			m_device.pushAsSequenceOperate(sReq,
					sRep, 
					nSequenceID,
					2000);
			m_device.removeSubTcpSocket(m_nConnectID);
		}
		m_device.getOperateData().removeTalk();
	}
	
	public int onData(byte[] buffer, int nOffset, int nBufLen) {
		// Audio is delivered under the state lock and only while Playing. The method returns 0 on
		// every path.
		synchronized(m_playerState) {
			if(m_playerState == PlayerState.Stop)
				return 0;
			if(m_inParam.dataListener != null) {
				m_inParam.dataListener.onData(this, buffer, nOffset, nBufLen, null, m_inParam.pUserParam);
			} 
			else 
			{
				AVPlaySDK.inputData(m_hPlayHandle, buffer, nOffset, nBufLen);
			}
		}
		return 0;
	}

	@Override
	public void onVoiceData(byte[] voiceData, int nOffset, int nDataLength) {

		int nProtocolVer = m_device.getDevInfo().protocol_version;
		AudioTalkDataSend pdu = new AudioTalkDataSend();
		// The PDU holds the recorder's own array and offset rather than a copy.
		pdu.m_audioBuf = voiceData;
		pdu.m_nBufLen = nDataLength;
		pdu.m_nBufOffset = nOffset;
		pdu.m_nChannel = 0;
		pdu.m_nEncodeType = m_inParam.nEncodeType;
		COperate op = new COperate();
		op.setSendPDU(pdu);
		// Below protocol 6, each chunk goes over the main connection; otherwise it goes over the
		// sub-connection m_nConnectID. The channel field is always 0.
		if(nProtocolVer < 6) {
			if(m_device != null)
				m_device.pushOperate(op);	
		} else {
			if(m_device != null)
				m_device.pushSubOperate(op, m_nConnectID);	
		}
	}
	
	private AVPlaySDK.SAMPLE_PERSEC getSamplePerSecondEnum(int nSamplePerSecond) {
		AVPlaySDK.SAMPLE_PERSEC persample;
		// Only 8000, 16000 and 48000 map directly. Any other rate, for example 44100, falls back
		// to 8000.
		if(nSamplePerSecond == 8000) {
			persample = AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_8000;
		} else if(nSamplePerSecond == 16000) {
			persample = AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_16000;
		} else if(nSamplePerSecond == 48000) {
			persample = AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_48000;
		} else {
			persample = AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_8000;
		}
		return persample;
	}

	private AVPlaySDK.BIT_PERSAMPLE getBitPerSampleEnum(int nBitPerSample) {
		AVPlaySDK.BIT_PERSAMPLE persample;
		// 8 and 16 map directly. Any other depth, for example 24, becomes 16.
		switch(nBitPerSample) {
		case 8:
			persample = AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_8;
			break;
		case 16:
			persample = AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_16;
			break;
		default:
			persample = AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_16;
			break;
		}
		return persample;
	}
	
	private AVPlaySDK.AUDIO_ENC_TYPE getEncodeType(int nType) {
		AVPlaySDK.AUDIO_ENC_TYPE type;
		// Type 2 maps to G.711 A-law and 4 to G.711 u-law. Type 1 and any other value map to
		// 16-bit PCM.
		switch(nType) {
		case 2:
			type = AVPlaySDK.AUDIO_ENC_TYPE.AET_G711A;
			break;
		case 4:
			type = AVPlaySDK.AUDIO_ENC_TYPE.AET_G711U;
			break;
		case 1:
			type = AVPlaySDK.AUDIO_ENC_TYPE.AET_PCM16;
			break;
		default:
			type = AVPlaySDK.AUDIO_ENC_TYPE.AET_PCM16;
			break;
		}
		return type;
	}

	public void onDisConnect() {
		// Reports a lost connection to the caller's network listener when one was given. m_inParam
		// is still null before startTalk.
		if(m_inParam != null && m_inParam.netWorkListener != null) {
			m_inParam.netWorkListener.onConnectStatus(this, false, m_device, null);
		}
	}

	@Override
	public int onSolutionChanged(IPlayHandle hPlayHandle, int nWidth, int nHeight) {
		return 0;
	}

	@Override
	public int onPlayPosition(IPlayHandle hPlayHandle, int nStartTime,
			int nEndTime, int nCurTime) {
		return 0;
	}

	@Override
	public int onLostFrame(IPlayHandle hPlayHandle) {
		return 0;
	}

	@Override
	public int onNotSupportStream(IPlayHandle hPlayHandle) {
		return 0;
	}

	@Override
	public int onPlayStatus(PlayEvent playEvent) {
		// A play event is passed on only when it is flagged NotSupportAudioFormat and the caller
		// gave a player event listener.
		if(playEvent.NotSupportAudioFormat && m_inParam != null && m_inParam.playerEventListener != null) {
			m_inParam.playerEventListener.onPlayEvent(this, playEvent);
		}
		return 0;
	}
}
