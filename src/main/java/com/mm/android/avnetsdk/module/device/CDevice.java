/*
 * Represents one connected device: a main TCP socket plus sub-stream sockets keyed by connection
 * ID, all sharing one COperateData of pending operations. An operation is first registered in
 * COperateData, then its serialized request PDU is written to the main socket or a sub socket. The
 * timed overload waits on the operation's wait event for a reply. updateDeviceInfo supplies the
 * login details and device info. clean and onDisconnect close the sockets; onDisconnect also
 * notifies the status listener and operate data, and does so only once.
 */
package com.mm.android.avnetsdk.module.device;

import android.util.Log;

import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.CSequenceOperate;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.tplayer.ITPListener;
import com.dvr.T2u;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CDevice implements AV_HANDLE, ITPListener {

	private CTcpSocket m_mainTcpSocket = new CTcpSocket();		//主socket
	/**
	 * Every access locks the map itself, because sockets are added and closed from different
	 * threads.
	 */
	private Map<Integer, CTcpSocket> m_subTcpSockets = new HashMap<Integer, CTcpSocket>();	//子流socket映射

	private COperateData m_operateData = new COperateData();

	private String m_strUsername = null;
	private String m_strPassword = null;
	private String m_strDevIp = null;
	private int m_nPort = 0;

	//设备信息
	private Afk_dvrdevice_info m_devInfo = null;
	private int m_chnNameProVer  = 0;
	private ConnectStatusListener m_connectStatusListener = null;
	/**
	 * Set by clean and onDisconnect, so the teardown in onDisconnect runs only once.
	 */
	private boolean m_bDisConnect = false;
	//支持不支持子连接
	private boolean m_bSupportSub = true;
	//记录设备的录像协议版本
	private int m_nRecordProto = -1;

	private boolean m_IsVIVINet = false;
	private String m_deviceCode = null;

	//加入操作数据时的锁，避免多线程同时加入
	private byte [] m_pushOperateLock = new byte[0];

	public CDevice(){
		// The main socket gets this device and the shared operate data, so replies can be matched
		// to operations.
		m_mainTcpSocket.setDevice(this);
		m_mainTcpSocket.setOperateData(m_operateData);
		m_bDisConnect = false;
	}

	public void setConnectStatusListener(ConnectStatusListener listener){
		this.m_connectStatusListener = listener;
	}

	public void setNotifyListener(IAV_NotifyProcess listener){
		m_operateData.setNotifyListener(this, listener);
	}
	
	public boolean isDisConnect(){
		return m_bDisConnect;
	}
	public COperateData getOperateData(){
		return m_operateData;
	}

	public void clean(){
		if(m_IsVIVINet){
			// The port is narrowed to char (16 bits) for T2u.DelPort.
			T2u.DelPort((char)m_nPort);
		}
		this.m_mainTcpSocket.close();
		this.cleanSubTcpSockets();

		// After clean, pushOperate skips registering operations and getDevInfo returns null.
		m_operateData = null;
		m_strUsername = null;
		m_strPassword = null;
		m_strDevIp = null;
		m_devInfo = null;
		m_bDisConnect = true;
	}


	public int pushOperate(COperate operate, int nWaitTime){
		int ret = -1;
		// With a zero wait, any nonzero write result becomes -1 and nothing is waited for.
		if(0 == nWaitTime){
			ret = pushOperate(operate);
			if(ret == 0)
				ret = 0;
			else
				ret = -1;
		}else{
			// Pushing while holding the event's monitor means a thread that locks the event to
			// notify it cannot do so until wait releases the monitor.
			synchronized(operate.getWaitEvent()){
				if(0==pushOperate(operate)){
					try {
						operate.getWaitEvent().wait(nWaitTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Success is judged by bSet, not by wait returning, so a timeout or interrupt
					// gives -1; for example, no reply within 3000 ms returns -1.
					if(operate.getWaitEvent().bSet)
						ret = 0;
					else
						ret = -1;
				}
			}
		}

		return ret;
	}


	public int pushOperate(COperate operate){
		int ret = 0;
		// Serializes registration across threads; the socket write itself happens outside this
		// lock.
		synchronized(m_pushOperateLock){
			if(m_operateData!=null){
				m_operateData.addOperate(operate);
			}
		}
		// Returns the socket write result, which the timed overload treats as success only when it
		// is 0.
		ret =  m_mainTcpSocket!=null?m_mainTcpSocket.write(0, operate.getSendPDU().Serialize()):0;
		return ret;
	
	}

	public int pushSubOperate(COperate operate, int connectID){
		int ret = 0;
		synchronized(m_pushOperateLock){
			if(m_operateData!=null){
				m_operateData.addOperate(operate);
			}
		}
		// An unknown connectID returns 0 without writing, yet the operation stays registered.
		ret = 0;
		synchronized(m_subTcpSockets){
		if(m_subTcpSockets.containsKey(connectID))
			ret = m_subTcpSockets.get(connectID).write(0, operate.getSendPDU().Serialize());
		}
		return ret;
	}

	public int pushAsSequenceOperate(IPDU reqPDU, IPDU repPDU, int nSequenceID, int nWaitTime){
		// The sequence ID lets the incoming reply be matched to this request and stored in repPDU.
		CSequenceOperate op = new CSequenceOperate();
		op.setSequenceID(nSequenceID);
		op.setSendPDU(reqPDU);
		op.setRecvPDU(repPDU);
		return pushOperate(op, nWaitTime);
	}

	
	public void setMainTcpSocket(CTcpSocket tcpSocket){
		m_mainTcpSocket = tcpSocket;
	}
	public CTcpSocket getMainSocket(){
		return m_mainTcpSocket;
	}

	public synchronized void addSubTcpSocket(int nConnectID, CTcpSocket subTcpSocket){
		synchronized(m_subTcpSockets){
		m_subTcpSockets.put(nConnectID, subTcpSocket);
		}
		// Sub sockets share the main operate data, so replies on any connection resolve the same
		// pending operations.
		subTcpSocket.setOperateData(this.getOperateData());
	}

	public void removeSubTcpSocket(int nConnectID){
		synchronized(m_subTcpSockets){
		if(m_subTcpSockets.containsKey(nConnectID)){
			// Closed before removal so the socket is not left open once it leaves the map.
			m_subTcpSockets.get(nConnectID).close();
			m_subTcpSockets.remove(nConnectID);
		}
		}
	}

	
	public synchronized CTcpSocket getSubTcpSocket(int nConnectID){
		synchronized(m_subTcpSockets){
		return m_subTcpSockets.containsKey(nConnectID)?m_subTcpSockets.get(nConnectID):null;
		}
	}


	public void cleanSubTcpSockets(){
		synchronized(m_subTcpSockets){
		Iterator<CTcpSocket>  itr = m_subTcpSockets.values().iterator();
		while(itr.hasNext()){
			CTcpSocket tcpSocket = itr.next();
			tcpSocket.close();
		}
		m_subTcpSockets.clear();
		}
	}


	/**
	 * Replaces device info and login details; ConfigUitl reads getDevInfo, so this must run before
	 * any protocol lookup.
	 */
	public void updateDeviceInfo(Afk_dvrdevice_info devInfo, String strDevIp, int nPort, String strUsername, String strPassword){
		m_devInfo = devInfo;
		m_strDevIp = strDevIp;
		m_nPort = nPort;
		m_strUsername = strUsername;
		m_strPassword = strPassword;
	}

		public void setIsViVi(boolean isViVi)
	{
		m_IsVIVINet = isViVi;
	}
	
		public boolean isViVi(){
		return m_IsVIVINet;
	}
	
	public void setDeviceCode(String deviceCode){
		m_deviceCode = deviceCode;
	}
	
	public String getDeviceCode() {
		return m_deviceCode;
	}
	
	public String getUsername(){return m_strUsername;}
	public String getPassword(){return m_strPassword;}
	public String getDevIp(){return m_strDevIp;}
	public int getDevPort(){return m_nPort;}
	public int getChnCfgProVersion(){
		return m_chnNameProVer;
	}
	
	public void setChnCfgProVersion(int nVersion){
		m_chnNameProVer = nVersion;
	}
	
	public Afk_dvrdevice_info getDevInfo(){return m_devInfo;}


	//发送设备心跳包
	public void heartbeat(){
		if(m_mainTcpSocket!=null)
			m_mainTcpSocket.heartbeat();
	}

	//支持不支持子连接
	public void setSupportSub(boolean bSupport){
		this.m_bSupportSub = bSupport;
	}
	public boolean getSupportSub(){
		return this.m_bSupportSub;
	}
	
	//Record proto
	public void setInfo(Afk_dvrdevice_info.afk_device_info_type type, int param){
		// Only the record-protocol type is stored; other types are ignored here and return -1 from
		// getInfo.
		switch (type){
		case dit_recordprotocol_type:
			this.m_nRecordProto = param;
			break;
		default:
			break;
		}
	}

	public int getInfo(Afk_dvrdevice_info.afk_device_info_type type){
		int param = -1;
		switch(type){
		case dit_recordprotocol_type:
			param = this.m_nRecordProto;
			break;
		default:
			break;
		}
		return param;
	}

	/**
	 * Same as pushAsSequenceOperate, but synchronized on the device, so only one such call per
	 * device runs at a time.
	 */
	public synchronized int flashLightAsSequenceOperate(IPDU reqPDU, IPDU repPDU, int nSequenceID, int nWaitTime){
		CSequenceOperate op = new CSequenceOperate();
		op.setSequenceID(nSequenceID);
		op.setSendPDU(reqPDU);
		op.setRecvPDU(repPDU);
		return pushOperate(op, nWaitTime);
	}

	@Override 
	public int onData(int nConnId, byte[] buffer, int nLen){
		//不处理
		return 0;
	}

	@Override 
	public int onSendDataAck(int nConnId, int nId){
		//不处理
		return 0;
	}

	@Override
	public int onDisconnect(int nConnId){
		Log.d("CDevice", "onDisconnect");
		// Sub sockets are closed but left in the map, unlike cleanSubTcpSockets, which also clears
		// it.
		if(!m_bDisConnect){

			m_bDisConnect = true;
			//关闭此设备所有tcpsocket（包括主子）
			this.m_mainTcpSocket.close();
			synchronized(this.m_subTcpSockets){
			for(Integer key: this.m_subTcpSockets.keySet()){
				CTcpSocket tcpSocket = this.m_subTcpSockets.get(key);
				tcpSocket.close();
			}
			}

			//通知连接状态监听者设备已断开
			if(m_connectStatusListener != null){
				// Reports the disconnect as false, with the stored IP and port.
				m_connectStatusListener.onConnectStatus(this, false, m_strDevIp, m_nPort, null);
			}

			//通知操作数据连接已断开
			if(m_operateData != null){
				// Lets pending operations learn the connection is gone.
				m_operateData.onDisConnect();
			}
		}
		
		return 0;
	}

	@Override
	public int onReconnect(int nConnId) {
		return 0;
	}


}
