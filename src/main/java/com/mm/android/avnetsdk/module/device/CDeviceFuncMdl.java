/*
 * Logs in to network video devices and keeps the devices that are logged in. login() resolves a
 * P2P serial or a domain entry to an address and port, then calls loginDevice() twice over: the
 * inner overload connects the main socket and runs the login exchange, and the outer one fills in
 * device info and calls addDevice(). addDevice() queries capabilities, may open sub connections
 * through createOneSubConnect(), and then adds the device to m_allDevice. That shared list,
 * guarded by its own monitor, is what logout(), containDevice() and allHeartBeat() work from.
 */
package com.mm.android.avnetsdk.module.device;

import android.os.SystemClock;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.param.CFG_MediaAbility;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.param.ParamHelper;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.HeartBeatRequest;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.LoginRequest;
import com.mm.android.avnetsdk.protocolstack.LoginResponse;
import com.mm.android.avnetsdk.protocolstack.LogoutRequest;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.SubConnRegRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevATTR;
import com.mm.android.avnetsdk.utilty.MD5Helper;
import com.mm.android.ddns.DDNSDevice;
import com.mm.android.ddns.DDNSHelper;
import com.mm.android.tplayer.ITPListener;
import com.dvr.T2u;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CDeviceFuncMdl extends CFuncMdl {

	/**
	 * Login result code that means the device wants a second login round with a digest password
	 * instead of the plain one.
	 */
	private static final int MD5ERRORCODE = 13;
	/**
	 * Devices that are logged in; every access locks on the list itself, because login, logout and
	 * the heartbeat may run on different threads.
	 */
	private List<CDevice> m_allDevice = new LinkedList<CDevice>();

	/**
	 * 登录设备
	 * 
	 * @param refInParam
	 *            登录设备输入参数
	 * @param refOutParam
	 *            登录设备输出参数
	 * @return 登录句柄, 失败返回 null
	 */
	public AV_HANDLE login(AV_IN_Login refInParam, AV_OUT_Login refOutParam) {
		CDevice device = null;
		if (null != refInParam) {
			// The caller's original address or serial is kept here, because the P2P branch
			// overwrites strDevIP with the loopback address before login.
			String deviceCode = refInParam.strDevIP;
			boolean isConnectByVV = false;
			switch (refInParam.deviceType) {
			case DDNSHelper.DEVICE_P2P:
				DDNSDevice vv_device = DDNSHelper.getInstance().getDeviceBySequence(refInParam.strDevIP);
				if (null == vv_device) {
					refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
					return null;
				}
				// The tunnel's local port replaces the caller's address and port in refInParam, so
				// the caller sees the changed values after the call returns.
				int bindPort = connectByVV(vv_device.devSequence, vv_device.port);
				if (bindPort > 0) {
					refInParam.strDevIP = "127.0.0.1";
					refInParam.nDevPort = bindPort;
					isConnectByVV = true;
				} else {
					refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
					return null;
				}
				break;
			case DDNSHelper.DEVICE_QUICK:
			case DDNSHelper.DEVICE_DAHUA:
				DDNSDevice tk_device = DDNSHelper.getInstance().getDeviceByDomainName(refInParam.strDevIP);
				if (null == tk_device) {
					refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
					return null;
				}
				// Only the port is taken from the DDNS entry; strDevIP stays as the domain name
				// the caller passed.
				refInParam.nDevPort = tk_device.port;
				break;
			default:
				break;
			}
			device = loginDevice(refInParam, refOutParam);
			if (null != device) {
				device.setIsViVi(isConnectByVV);
				device.setDeviceCode(deviceCode);
			}
		} else {
			refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error;
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}

		return device;
	}

	private CDevice loginDevice(AV_IN_Login refInParam, AV_OUT_Login refOutParam) {
		LoginResponse lp = new LoginResponse();
		CDevice device = loginDevice(refInParam, refOutParam, lp);
		if (null == device) {
			return null;
		}
		
		Afk_dvrdevice_info stuDevInfo = lp.getM_stuDevInfo();

		// The cloud flag goes into the device info before updateDeviceInfo(); addDevice() updates
		// the same info again once alarm counts are known.
		stuDevInfo.mBCloud = refInParam.bCloudLogin;
		device.updateDeviceInfo(stuDevInfo, refInParam.strDevIP,
				refInParam.nDevPort, refInParam.strUsername,
				refInParam.strPassword);

		boolean add = addDevice(device, refInParam, refOutParam, stuDevInfo, lp);
		if (!add) {
			return null;
		}
		return device;
	}
	
	// Maps the device's port to a local port through the P2P tunnel, waiting up to about 20 seconds for it to come up
	private int connectByVV(String code, int port) {
		// Upper-casing with Locale.US keeps the serial the same under any default locale, such as
		// one with a dotted capital I.
		String sequence = code.toUpperCase(Locale.US);
		int localPort = -1;
		int ret = T2u.Status();
		if (1 == ret) {
			ret = T2u.Query(sequence);
			if (1 == ret) {
				// Ports are passed as char, a 16-bit unsigned value, so a port above 65535 would
				// wrap.
				localPort = T2u.AddPort(sequence, (char) port, (char) 0);
				int nChecks = 1;
				if (localPort > 0) {
					// The mapped port is polled once per second. After more than 20 unsuccessful
					// checks the mapping is deleted and -1 is returned.
					while (true) {
						if (1 == T2u.PortStatus((char) localPort)) {
							return localPort;
						} else {
							if (nChecks > 20) {
								T2u.DelPort((char) localPort);
								return -1;
							} else {
								nChecks++;
								SystemClock.sleep(1 * 1000);
							}
						}
					}
				}
			}
		}
		// When the status or query call does not return 1, this is still -1; a non-positive
		// AddPort result is returned as it is.
		return localPort;
	}

	private CDevice loginDevice(AV_IN_Login refInParam,
			AV_OUT_Login refOutParam, LoginResponse lp) {

		CDevice device = new CDevice();
		device.setConnectStatusListener(refInParam.connStatusListener);
		int nRet = 0;
		// The connect is tried up to nConntryNum times, each with the nConnTime timeout, and stops
		// at the first result of 0.
		for (int i = 0; i < CManager.instance().getNetWorkParam().nConntryNum; ++i) {
			nRet = device.getMainSocket().connect(refInParam.strDevIP,
					refInParam.nDevPort,
					CManager.instance().getNetWorkParam().nConnTime);
			if (nRet == 0) {
				device.getMainSocket().setTpListener(device);
				break;
			}
		}
		if (nRet != 0) {
			refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
			return null;
		}

		LoginRequest lq = new LoginRequest();
		// The current time in milliseconds, as a decimal string, is the random value sent with the
		// login and reused in the digest round.
		long nRandom = System.currentTimeMillis();
		String strRandom = String.valueOf(nRandom);

		lq.m_strOEM = CManager.instance().getLogicControler().oemString;
		lq.setUsername(refInParam.strUsername);
		lq.setPassword(refInParam.strPassword);

		if (refInParam.bCloudLogin) {
			// Cloud logins send an empty password.
			lq.setPassword("");
		}

		lq.setRandom(strRandom);
		lq.mBCloudLogin = refInParam.bCloudLogin;

		COperate loginOperate = new COperate(OpType.REQ_LOGIN);
		loginOperate.setSendPDU(lq);
		loginOperate.setRecvPDU(lp);
		// A non-zero result from pushOperate means no reply came within nWaitTime, which is
		// reported as a timeout.
		if (0 != super
				.pushOperate(device, loginOperate, CManager.instance()
						.getNetWorkParam().nWaitTime)) {
			refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Timeout;
			device.clean();
			return null;
		}

		LoginResponse lp1 = (LoginResponse) loginOperate.getRecvPDU();
		if (!lp1.isLoginSuccess()) {
			refOutParam.emErrorCode = ParamHelper.loginErrorConvert(lp1
					.getM_resultCode());
			device.clean();
			return null;
		}
		// Digest round: h1 = MD5("user:realm:password") and h2 = MD5("user:random:h1"), where the
		// realm and random come from the first reply. The request is sent again on the same
		// operate with h2 as the password.
		if (lp1.getM_resultCode() == MD5ERRORCODE) {
			String encodeStr1 = String.format("%s:%s:%s",
					refInParam.strUsername, lp1.mRealmStr,
					refInParam.strPassword);
			String h1 = MD5Helper.encode(encodeStr1);
			String encodeStr2 = String.format("%s:%s:%s",
					refInParam.strUsername, lp1.mRandomStr, h1);
			String h2 = MD5Helper.encode(encodeStr2);

			lq.setUsername(refInParam.strUsername);
			lq.setPassword(h2);
			lq.setRandom(strRandom);

			loginOperate.setSendPDU(lq);
			loginOperate.setRecvPDU(lp1);
			if (0 != super.pushOperate(device, loginOperate, CManager.instance()
					.getNetWorkParam().nWaitTime)) {
				refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Timeout;
				device.clean();
				return null;
			}
			lp1 = (LoginResponse) loginOperate.getRecvPDU();

			if (!lp1.isLoginSuccess()) {
				refOutParam.emErrorCode = ParamHelper.loginErrorConvert(lp1
						.getM_resultCode());
				device.clean();
				return null;
			}
		}

		Afk_dvrdevice_info stuDevInfo = lp1.getM_stuDevInfo();

		stuDevInfo.mBCloud = refInParam.bCloudLogin;

		IPDU heartbeat = new HeartBeatRequest();
		// The serialized heartbeat request is stored on the main socket as its keep-alive data;
		// disconnect detection is on and automatic reconnect is off.
		device.getMainSocket().setKeepLiveBuf(heartbeat.Serialize());
		device.getMainSocket().setDetectDisconnect(true);
		device.getMainSocket().setReconnectEnable(false);

		return device;
	}

	/**
	 * Fills in the device capabilities, opens the sub connections if needed
	 * and adds the device to the list of logged-in devices.
	 * 
	 * @return false if a sub connection could not be created
	 */
	private boolean addDevice(CDevice device, AV_IN_Login refInParam,
			AV_OUT_Login refOutParam, Afk_dvrdevice_info stuDevInfo,
			LoginResponse lp) {
		// query alarm number
		AV_IN_SysInfo vInParam = new AV_IN_SysInfo();
		AV_OUT_SysInfo vOutParam = new AV_OUT_SysInfo();
		// System info query type 1; when it succeeds its value is read as the device attributes
		// that hold the alarm in and out counts.
		vInParam.nType = 1;
		boolean bVersion = CManager.instance().getSysInfoMdl()
				.getSystemInfo(device, vInParam, vOutParam);
		if (bVersion) {
			ClassDevATTR devAttr = (ClassDevATTR) vOutParam.val;
			if (null != devAttr) {
				stuDevInfo.alarminputcount = devAttr.iAlarmInCaps;
				stuDevInfo.alarmoutputcount = devAttr.iAlarmOutCaps;
			}
		}
		device.updateDeviceInfo(stuDevInfo, refInParam.strDevIP,
				refInParam.nDevPort, refInParam.strUsername,
				refInParam.strPassword);


		refOutParam.nProtocolVersion = stuDevInfo.protocol_version;
		refOutParam.strDeviceType = stuDevInfo.szDevType;
		//CHECKSTYLE:OFF
		refOutParam.nVideoStandard = stuDevInfo.ispal ? 0 : 1;
		//CHECKSTYLE:ON
		refOutParam.nChannelCount = stuDevInfo.channelcount;
		// For example, 16 channels with 4 analog gives 12 digital channels.
		refOutParam.nDigitalChnNum = stuDevInfo.channelcount
				- stuDevInfo.AnalogChnNum;
		refOutParam.nAlarmInCount = stuDevInfo.alarminputcount;
		refOutParam.nAlarmOutCount = stuDevInfo.alarmoutputcount;
		refOutParam.isSupportPreview = stuDevInfo.ispreview;

		
		AV_IN_Config supportInParam = new AV_IN_Config();
		AV_OUT_Config supportOutParam = new AV_OUT_Config();
		supportInParam.type = E_ConfigType.MEDIA_CAPABILITY;
		CFG_MediaAbility mediaAbility = new CFG_MediaAbility();
		// The info type -46 and channel 1 are passed as they are to the media capability query.
		mediaAbility.nInfoType = -46;
		mediaAbility.nChannelID = 1;
		supportInParam.value = mediaAbility;
		boolean bNor = CManager.instance().getConfigMdl()
				.AV_GetDeviceConfig(device, supportInParam, supportOutParam);
		if (bNor) {
			int[] CaptureSizeMask = new int[64];
			int nStreamMask = NativeProtocolHelper.getExtStream((byte[]) supportOutParam.value,
					CaptureSizeMask);
			// Bit value 2 of the returned stream mask marks sub stream support; a mask of 5
			// (binary 101) has it clear, so the sub stream is turned off.
			if ((nStreamMask & 2) == 0) {
				device.setSupportSub(false);
			}
		}

		// Sub connections are opened only for protocol version 5 and when nSpecCap is neither 2
		// nor 6; every other device goes straight into the list.
		if (stuDevInfo.protocol_version >= 5 && stuDevInfo.protocol_version < 6
				&& 2 != refInParam.nSpecCap
				&& 6 != refInParam.nSpecCap) {

			int i = 0;
			boolean bSubConnWaitAck = true;
			int IsQuickConfig = lp.getM_isQuickConfig();
			int result = lp.getM_resultCode();
			// IDs run from i up to channelcount inclusive. For example, with 4 channels a normal
			// login opens IDs 0 to 4 (five sockets), while quick config or nSpecCap 3 or 4 opens
			// only ID 4.
			if (3 == refInParam.nSpecCap
					|| 4 == refInParam.nSpecCap
					|| IsQuickConfig == 1) {
				i = stuDevInfo.channelcount;
			} else {
				i = 0;
			}

			// Sub connections wait for the registration ack only when the login result code was 8.
			if (result != 8) {
				bSubConnWaitAck = false;
			}
			Afk_connect_param_t connParam = new Afk_connect_param_t();
			connParam.strSevIp = device.getDevIp();
			connParam.nSevPort = device.getDevPort();

			for (; i < stuDevInfo.channelcount + 1; i++) {
				boolean bRet = createOneSubConnect(device, connParam, i,
						bSubConnWaitAck, null);
				// One failed sub connection fails the whole login and cleans the device, which is
				// then never added to the list.
				if (!bRet) {
					refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
					device.clean();
					return false;
				}
			}
			addDeviceToList(device);
			return true;
		}

		addDeviceToList(device);
		return true;
	}

	/**
	 * 退出登录设备
	 * 
	 * @param lLoginID
	 *            登录ID
	 */
	public void logout(AV_HANDLE lLoginID) {
		if (lLoginID == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else {
			CDevice device = (CDevice) lLoginID;
			if (device != null && device.getDevInfo() != null) {
				// A handle that is not in the list has already been logged out, so the error is
				// recorded and nothing is sent.
				if (!containDevice(device)) {
					CManager.instance().setLastError(
							AVNetSDK.AV_DEV_HAVE_LOGOUT);
				} else {
					LogoutRequest logoutReq = new LogoutRequest();
					logoutReq.setSessionId(device.getDevInfo().sessionId);

					// The logout request has no receive PDU, so no reply is awaited. It is queued
					// on the device before clean() and removal from the list.
					COperate op = new COperate();
					op.setSendPDU(logoutReq);
					device.pushOperate(op);

					device.clean();
					removeDeviceFromList(device);
				}
			}
		}
	}

	/**
	 * Opens one extra TCP connection to the device and registers it under nConnectID with the
	 * login session. Returns true only when the socket was added to the device.
	 */
	public boolean createOneSubConnect(CDevice device,
			Afk_connect_param_t connParam, int nConnectID,
			boolean bSubConnWaitAck, ITPListener tpListener) {
		boolean success = false;
		CTcpSocket subTcpSocket = CTcpSocket.connectWithRetry(
				connParam.strSevIp,
				connParam.nSevPort,
				CManager.instance().getNetWorkParam().nConntryNum,
				CManager.instance().getNetWorkParam().nConnSpanTime);
		if (subTcpSocket != null && device != null && !device.isDisConnect()) {
			subTcpSocket.setTpListener(tpListener);
			subTcpSocket.m_channel = connParam.nChannel;
			SubConnRegRequest scrReq = new SubConnRegRequest();
			scrReq.m_nConnectID = nConnectID;
			scrReq.m_nProtocolVersion = device.getDevInfo().protocol_version;
			scrReq.m_nChannelCount = device.getDevInfo().channelcount;
			scrReq.m_sessionID = device.getDevInfo().sessionId;
			byte[] data = scrReq.Serialize();
			// Protocol 6 and later always waits for the registration ack; older protocols wait
			// only when bSubConnWaitAck is set.
			if (device.getDevInfo().protocol_version >= 6) {
				subTcpSocket.setDetectDisconnect(false);
				// The write happens while holding the event's lock, so a notifier that must take
				// the same lock cannot signal before wait() starts. The wait is bounded at twice
				// nWaitTime.
				synchronized (subTcpSocket.m_registerEvent) {
					try {
						subTcpSocket.write(0, data);

						subTcpSocket.m_registerEvent
								.wait(CManager.instance().getNetWorkParam().nWaitTime * 2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The wait may end by timeout, so bSet is checked afterwards. For protocol 6 and
				// later, the byte at offset 8 of the ack must also be 0, or the socket is closed.
				if (!subTcpSocket.m_registerEvent.bSet
						|| subTcpSocket.m_registerAck[8] != 0) {
					subTcpSocket.close();
					return success;
				}
			} else {
				subTcpSocket.setDetectDisconnect(false);
				if (bSubConnWaitAck) {
					synchronized (subTcpSocket.m_registerEvent) {
						subTcpSocket.write(0, data);

						try {
							subTcpSocket.m_registerEvent
									.wait(CManager.instance().getNetWorkParam().nWaitTime * 2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if (!subTcpSocket.m_registerEvent.bSet) {
						subTcpSocket.close();
						return success;
					}
				} else {
					// Without the ack wait, registration is sent and the socket is added right
					// away.
					subTcpSocket.write(0, data);
				}
			}
			device.addSubTcpSocket(nConnectID, subTcpSocket);
			success = true;
		}
		return success;
	}

	public void addDeviceToList(CDevice device) {
		synchronized (m_allDevice) {
			m_allDevice.add(device);
		}
	}

	public void removeDeviceFromList(CDevice device) {
		synchronized (m_allDevice) {
			// Only the first matching element is removed; contains() and remove() both match by
			// equals().
			if (m_allDevice.contains(device)) {
				m_allDevice.remove(device);
			}
		}
	}

	public boolean containDevice(AV_HANDLE device) {
		synchronized (m_allDevice) {
			return m_allDevice.contains(device);
		}
	}

	/**
	 * Sends a heartbeat to each listed device while holding the list lock, so logins and logouts
	 * block until the pass ends.
	 */
	public void allHeartBeat() {
		synchronized (m_allDevice) {
			Iterator<CDevice> iter = m_allDevice.iterator();
			CDevice dev = null;
			while (iter.hasNext()) {
				dev = iter.next();
				dev.heartbeat();
			}
		}
	}
}
