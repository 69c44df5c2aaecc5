/*
 * Singleton that owns one instance of each feature module and hands them out through getters,
 * which AVNetSDK uses. startup initialises T2u and TPObject and starts a background thread that
 * sends a heartbeat to all devices about every 2 seconds. cleanup shuts both down and waits for
 * that thread to end. Errors are stored per calling thread, so one thread's error does not
 * overwrite another's, and getLastError reads each one once.
 */
package com.mm.android.avnetsdk;

import com.mm.android.avnetsdk.module.accesscontrol.CAccessControlFuncMdl;
import com.mm.android.avnetsdk.module.alarmSubscibe.CAlarmSubscibeFuncMdl;
import com.mm.android.avnetsdk.module.capturePicture.CCaptureFuncMdl;
import com.mm.android.avnetsdk.module.config.CConfigFuncMdl;
import com.mm.android.avnetsdk.module.control.CControlFuncMdl;
import com.mm.android.avnetsdk.module.device.CDeviceFuncMdl;
import com.mm.android.avnetsdk.module.devicesearch.CDeviceSearchMdl;
import com.mm.android.avnetsdk.module.iocontrol.CIOControlFuncMdl;
import com.mm.android.avnetsdk.module.playback.CPlayBackFuncMdl;
import com.mm.android.avnetsdk.module.push.CPushFuncMdl;
import com.mm.android.avnetsdk.module.realplay.CRealPlayFuncMdl;
import com.mm.android.avnetsdk.module.remotedevice.CRemoteDeviceFuncMdl;
import com.mm.android.avnetsdk.module.sysOperation.CsysOperationFuncMdl;
import com.mm.android.avnetsdk.module.sysinfo.CSysInfoMdl;
import com.mm.android.avnetsdk.module.talk.CTalkFuncMdl;
import com.mm.android.avnetsdk.module.userinfo.CUserInfoFuncMdl;
import com.mm.android.avnetsdk.param.AV_IN_NetParam;
import com.mm.android.tplayer.TPObject;
import com.dvr.T2u;

import java.util.HashMap;

public class CManager implements Runnable
{
	/**
	 * Created lazily by instance() on first use and never reset afterwards.
	 */
	private static CManager m_instance = null;
	private boolean m_bInit = false;
	/**
	 * Last error code keyed by thread id; it is guarded by the synchronized setter and getter
	 * because HashMap is not thread-safe.
	 */
	private HashMap<Long, Integer> m_lastErrorMap = new HashMap<Long, Integer>();
	/**
	 * Written by cleanup and read by the heartbeat thread; it is volatile so the loop sees the
	 * change.
	 */
	private volatile boolean m_bExit = false;
	private Thread m_driveThread = null;

	// 实时预览
	private CRealPlayFuncMdl m_realplayMdl = new CRealPlayFuncMdl();
	// 回放
	private CPlayBackFuncMdl m_playbackMdl = new CPlayBackFuncMdl();
	//对讲
	private CTalkFuncMdl m_talkMdl = new CTalkFuncMdl();
	// 设备相关模块
	private CDeviceFuncMdl m_deviceMdl = new CDeviceFuncMdl();

	private CConfigFuncMdl m_configMdl = new CConfigFuncMdl();
	private CControlFuncMdl m_ctrlMdl = new CControlFuncMdl();
	private CPushFuncMdl m_pushMdl = new CPushFuncMdl();
	private CSysInfoMdl m_sysInfoMdl = new CSysInfoMdl();
	private CUserInfoFuncMdl m_userInfoMdl = new CUserInfoFuncMdl();
	private CIOControlFuncMdl m_ioConMdl = new CIOControlFuncMdl();
	private CAlarmSubscibeFuncMdl m_alarmMdl = new CAlarmSubscibeFuncMdl();
	private CCaptureFuncMdl m_captureMdl = new CCaptureFuncMdl();
	private LogicControler logicControler = new LogicControler();

	private CDeviceSearchMdl m_deviceSearchMdl = new CDeviceSearchMdl();
	private CsysOperationFuncMdl m_sysCsysOperationFuncMdl = new CsysOperationFuncMdl();
	private CAccessControlFuncMdl m_accessControl = new CAccessControlFuncMdl();
	private CRemoteDeviceFuncMdl m_remoteDeviceMdl = new CRemoteDeviceFuncMdl();
	
	private AV_IN_NetParam m_netParam = new AV_IN_NetParam();

	public static CManager instance()
	{
		if (m_instance == null) {
			m_instance = new CManager();
		}

		return m_instance;
	}

	public boolean getInit() {
		return m_bInit;
	}

	public boolean startup() {
		boolean bRet = false;
		// The do-while(false) acts as a block that break can leave; a second startup while already
		// initialised returns false without touching anything.
		do {
			if (m_bInit)
				break;
			
			String cloudInfo = "www.dahuacloud.com";
			// 服务器地址、端口、密钥
			T2u.Init(cloudInfo, '\u2454', "T2U_SERVER_KEY");
			
			// If this fails, m_bInit stays false, so a later startup tries again and calls
			// T2u.Init again.
			int nRet = TPObject.startup(1);
			if (nRet < 0)
				break;
			if (m_driveThread == null)
				m_driveThread = new Thread(this);
			// The exit flag is cleared before the thread starts so that a true value left by an
			// earlier cleanup does not end the new loop at once.
			m_bExit = false;
			m_driveThread.start();
			m_bInit = true;
			bRet = true;
		} while (false);
		return bRet;
	}

	public void cleanup() {
		do {
			if (!m_bInit)
				break;

			// Running T2u.Exit on a separate thread lets cleanup bound how long it waits for it.
			Thread t = new Thread(){
				public void run(){
					T2u.Exit();
				}
			};
			t.start();

			TPObject.cleanup();
			// Setting the flag lets the heartbeat loop end after its current sleep and heartbeat,
			// so the untimed join below can wait up to about one 2-second cycle plus a heartbeat.
			m_bExit = true;
			try {
				t.join(3000);	// 如果cleanup中阻塞超过3秒，强制继续往下执行
				m_driveThread.join();
				m_driveThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} while (false);
		
		// Cleared even when the manager was not initialised or the join was interrupted.
		m_bInit = false;
	}

	public synchronized void setLastError(int nErr)
	{
		m_lastErrorMap.put(Thread.currentThread().getId(), nErr);
	}

	/**
	 * Maps a login result code to an AVNetSDK code; for example, 4 gives AV_NO_PERMISSION, while 0
	 * and any value outside 1 to 4 both give AV_Error_Unknow (-2).
	 */
	public int translateErrorForF6(int f6ErrorCode)
	{
		int ret = -1;
		/*
		 *  // F6登录错误信息定义  
		 *		LOGIN_OK			= 0					// 登录成功  
		 *		LOGIN_ERROR 		= 1					// 登录失败，用户名或密码不正确
		 *		LOGIN_ERROR_PARA 	= 2					// 登录失败，输入参数错误
		 *		LOGIN_ERROR_OTHER 	= 3					// 登录失败，预览通道的最大响应数
		 *		LOGIN_ERROR_NOPRI 	= 4					// 登录失败，用户无权限
		 */
		switch (f6ErrorCode) {
		case 1:			// LOGIN_ERROR 		= 1					// 登录失败，用户名或密码不正确
			ret = AVNetSDK.AV_Error;
			break;
		case 2:			// LOGIN_ERROR_PARA 	= 2					// 登录失败，输入参数错误
			ret = AVNetSDK.AV_Illegal_Param;
			break;
		case 3:			// LOGIN_ERROR_OTHER 	= 3					// 登录失败，预览通道的最大响应数
			ret = AVNetSDK.AV_CAN_NOT_SET_NOW;
			break;
		case 4:			// LOGIN_ERROR_NOPRI 	= 4					// 登录失败，用户无权限
			ret = AVNetSDK.AV_NO_PERMISSION;
			break;
		case 0:			// LOGIN_OK			= 0					// 登录成功
		default:
			ret = AVNetSDK.AV_Error_Unknow;// 未知错误
			break;
		}
		return ret;
	}
	
	public synchronized int getLastError() {
		// Starts at 0, which equals AVNetSDK.AV_OK, for threads with no stored error.
		Integer ret = 0;
		Long threadID = Thread.currentThread().getId();
		if( m_lastErrorMap.containsKey(threadID) ) {
			ret = m_lastErrorMap.get(threadID);
			// Removing the entry makes each error readable once; a second call on the same thread
			// returns 0.
			m_lastErrorMap.remove(threadID);
		}

		return ret;
	}

	public CRealPlayFuncMdl getReaplayMdl() {
		return m_realplayMdl;
	}

	public CPlayBackFuncMdl getPlaybakMdl() {
		return m_playbackMdl;
	}
	
	public CTalkFuncMdl getTalkMdl(){
		return m_talkMdl;
	}

	public CDeviceFuncMdl getDeviceMdl() {
		return m_deviceMdl;
	}

	public CConfigFuncMdl getConfigMdl() {
		return m_configMdl;
	}
	public CPushFuncMdl getPushMdl(){
		return m_pushMdl;
	}
	
	public CControlFuncMdl  getCtrlMdl(){
		return m_ctrlMdl;
	}
	
	public CSysInfoMdl getSysInfoMdl() {
		return m_sysInfoMdl;
	}
	
	public CUserInfoFuncMdl getUserInfoMdl() {
		return m_userInfoMdl;
	}
	public CIOControlFuncMdl getIOCtrMdl() {
		return m_ioConMdl;
	}
	public CAlarmSubscibeFuncMdl getAlarmMdl() {
		return m_alarmMdl;
	}
	
	public CCaptureFuncMdl getCaptureMdl() {
		return m_captureMdl;
	}

	public CDeviceSearchMdl getDeviceSearchMdl() {
		return m_deviceSearchMdl;
	}

	public CAccessControlFuncMdl getAccessControlMdl() {
		return m_accessControl;
	}
	
	public CRemoteDeviceFuncMdl getRemoteDeviceFuncMdl()
	{
		return m_remoteDeviceMdl;
	}
	/**
	 * Keeps the caller's object itself, accepts null, and always reports 0.
	 */
	public int setNetWorkParam(AV_IN_NetParam netParam){
		m_netParam = netParam;
		return 0;
	}
	public CsysOperationFuncMdl getSysCsysOperationFuncMdl() {
		return m_sysCsysOperationFuncMdl;
	}
	public AV_IN_NetParam getNetWorkParam(){
		return m_netParam;
	}
	
	
	/**
	 * Lets callers replace the controller created along with the manager.
	 */
	public void setLogicControler(LogicControler logicControler) {
		this.logicControler = logicControler;
	}
	
	public LogicControler getLogicControler() {
		return this.logicControler;
	}
	
	@Override
	public void run() {
		while (!m_bExit) {
			try {
				// An interrupt only prints its stack trace; the loop still sends a heartbeat and
				// then checks the exit flag again.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_deviceMdl.allHeartBeat();
		}
	}
	
}
