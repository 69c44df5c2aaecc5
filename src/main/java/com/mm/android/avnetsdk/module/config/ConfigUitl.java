/*
 * Chooses the protocol for a config command on a device (V3 method calls, V2, or binary) and
 * caches what it learns on the device's info object. getVersionType first reads the device's
 * framework version from the "deviceFun" system info and keeps it in mVersion. V3 devices then
 * check the command or member name against a device list loaded once and cached, and fall back to
 * the V2 check if it is absent. The V2 check asks for system info and records binary or protocolV2
 * in config_vresion. Failures are reported through CManager's last error, which getV2CmdType also
 * reads.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_IN_SystemInfo;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info.ProtocolType;

import java.util.HashMap;
import java.util.List;

public class ConfigUitl {
	/**
	 * 设备的协议版本
	 */
	public static enum DeviceVersion {
		V2,// v2
		V3,// v3
	};

	/**
	 * 取得配置版本类型，设备版本未知时返回null
	 */
	public static ProtocolType getVersionType(CDevice device,
			String strCmdName) {
		// Null means the version could not be learned, and getDeviceVersion has already set the
		// last error to a timeout or no-permission code.
		ProtocolType type = null;
		DeviceVersion devVer = getDeviceVersion(device);
		if (devVer == null) {
			return type;
		}
		switch (devVer) {
		case V3:
			type = getV3CmdType(device, strCmdName);
			break;
		case V2:
			type = getV2CmdType(device, strCmdName);
			break;
		}

		return type;
	}

	/**
	 * 获得配置的某成员变量的版本类型
	 */
	public static ProtocolType getConfigMemberVersionType(CDevice device,
			String method, String memberName) {
		// A null type becomes ProtocolType.error; V2 or binary results pass through unchanged, and
		// only a V3 command goes on to the member lookup.
		ProtocolType type = getVersionType(device, method);
		if(type == null){
			type = ProtocolType.error;
		}
		else if (type == ProtocolType.protocolV3) {
			// The member lookup ignores the method argument and falls back to V2 using the fixed
			// "configManager.getConfig" name.
			type = getV3CmdTypeByConfigName(device, "configManager.getConfig",
					memberName);
		}

		return type;
	}

	/**
	 * 根据设备支持的方法列表获取命令类型，不支持时再通过V2判断
	 */
	public static ProtocolType getV3CmdType(CDevice device, String strCmdName) {
		boolean bRet;
		// The list is loaded once per device info and reused; a failed load caches nothing, so the
		// next call retries it.
		if (device.getDevInfo().mMethodMap == null) {
			bRet = getSystemMethodList(device);
			if (bRet == false) {
				return ProtocolType.error;
			}
		}
		
		// Only the keys matter, since every value stored in mMethodMap is null.
		if (device.getDevInfo().mMethodMap.containsKey(strCmdName)) {
			return ProtocolType.protocolV3;
		} else {
		  return	getV2CmdType(device, strCmdName);
		}
	}

	/**
	 * 通过配置成员名取得命令类型，不支持时再通过V2判断
	 */
	public static ProtocolType getV3CmdTypeByConfigName(CDevice device,
			String strCmdName, String memberName) {
		boolean bRet;
		// Loaded lazily like mMethodMap; passing an empty config name asks the device for its
		// member names.
		if (device.getDevInfo().mConfigMemberNames == null) {
			bRet = getConfigMemberNames(device, "");
			if (bRet == false) {
				return ProtocolType.error;
			}
		}
		
		if (device.getDevInfo().mConfigMemberNames.containsKey(memberName)) {
			return ProtocolType.protocolV3;
		} else {
		return getV2CmdType(device, strCmdName);
		}
	}

	/**
	 * 上次错误为AV_NO_PERMISSION时返回null；
	 * 否则查询设备系统信息，支持则以V2协议操作，不支持则以二进制协议操作
	 */
	public static ProtocolType getV2CmdType(CDevice device,
			String strCmdName) {
		ProtocolType type = null;
		// If the version query just reported no permission, no second query is sent and null is
		// returned with the error kept.
		if(CManager.instance().getLastError() == AVNetSDK.AV_NO_PERMISSION){
			CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
			return type;
		}
		boolean bVersion;
		AV_IN_SysInfo vInParam = new AV_IN_SysInfo();
		AV_OUT_SysInfo vOutParam = new AV_OUT_SysInfo();
		vInParam.nType = 26;
		bVersion = CManager.instance().getSysInfoMdl()
				.getSystemInfo(device, vInParam, vOutParam);
		// A failed call, success set to false, or a false val all lead to binary; val is expected
		// to hold a Boolean here.
		if (!bVersion || vOutParam.success == false
				||(Boolean)vOutParam.val ==false) {
			if (device.getDevInfo() != null) {
				device.getDevInfo().config_vresion = ProtocolType.binary;
			}
			type = ProtocolType.binary;
		} else if ((Boolean)vOutParam.val ==true) {
			if (device.getDevInfo() != null) {
				device.getDevInfo().config_vresion = ProtocolType.protocolV2;
			}
			type = ProtocolType.protocolV2;
		}
		  return type;
	}

	/**
	 * 根据deviceFun中“PROTOCOLFRAMEWORK”判断是否是V3类型，不是则为V2
	 */
	@SuppressWarnings("unchecked")
	private static DeviceVersion getDeviceVersion(CDevice device) {
		DeviceVersion version = null;
		// The cached version skips the network query; getDevInfo must already be non-null, so
		// updateDeviceInfo has to run first.
		if (device.getDevInfo().mVersion != null) {
			version = device.getDevInfo().mVersion;
		} else {
			boolean bRet;
			AV_IN_SysInfo vInParam = new AV_IN_SysInfo();
			AV_OUT_SysInfo vOutParam = new AV_OUT_SysInfo();
			vInParam.nType = 26;
			vInParam.value = "deviceFun";
			bRet = CManager.instance().getSysInfoMdl()
					.getSystemInfo(device, vInParam, vOutParam);

			// A failed call maps to a timeout and success == false maps to no permission; in both
			// cases nothing is cached and null is returned.
			if (bRet == false) {
				CManager.instance().setLastError(
						AVNetSDK.AV_NET_WAIT_TIMEOUT);
			} else if (vOutParam.success == false) {
				CManager.instance().setLastError(
						AVNetSDK.AV_NO_PERMISSION);
			} else {
				HashMap<String, String> funMap = (HashMap<String, String>) vOutParam.val;
				String versionFlag = "PROTOCOLFRAMEWORK";
				// Only the exact value "V3_1" marks V3. A missing key or any other value gives V2
				// and also sets AV_Unsupport_Error, even though V2 is returned normally.
				if (funMap.containsKey(versionFlag)
						&& funMap.get(versionFlag).equals("V3_1")) {
					device.getDevInfo().mVersion = DeviceVersion.V3;
					version = DeviceVersion.V3;
				} else {
					CManager.instance().setLastError(
							AVNetSDK.AV_Unsupport_Error);
					device.getDevInfo().mVersion = DeviceVersion.V2;
					version = DeviceVersion.V2;
				}
			}
		}

		return version;
	}

	/**
	 * 获得设备支持的方法列表
	 */
	private static boolean getSystemMethodList(CDevice device) {
		boolean bRet;
		AV_IN_SystemInfo inParam = new AV_IN_SystemInfo();
		inParam.strCfgName = "system.listMethod";
		AV_OUT_SysInfo outParam = new AV_OUT_SysInfo();
		bRet = CManager.instance().getSysInfoMdl()
				.AV_GetSystemInfo(device, inParam, outParam);
		// A null list leaves mMethodMap null and returns false, so getV3CmdType reports error.
		if (bRet!=false) {
			@SuppressWarnings("unchecked")
			List<String> methodList = (List<String>) outParam.val;
			if (methodList != null) {
				device.getDevInfo().mMethodMap = new HashMap<>();
				for (String methodName : methodList) {
					device.getDevInfo().mMethodMap.put(methodName, null);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 获得设备支持的配置成员名列表
	 */
	private static boolean getConfigMemberNames(CDevice device,String name) {
		boolean bRet = true;
		AV_IN_NewConfig inParam = new AV_IN_NewConfig();
		inParam.strCfgName = name;
		// Channel -1 is sent with the request.
		inParam.nChannelID = -1;
		AV_OUT_NewConfig outParam = new AV_OUT_NewConfig();
			bRet = CManager.instance().getConfigMdl()
					.AV_GetMethodNames(device, inParam, outParam);
		// The map is filled whenever a list comes back, but a false result from AV_GetMethodNames
		// still makes this method return false.
		List<String> nameList = (List<String>) outParam.value;
		if (nameList==null) {
			bRet = false;
		} else {
			device.getDevInfo().mConfigMemberNames = new HashMap<>();
			for (String memberName : nameList) {

				device.getDevInfo().mConfigMemberNames.put(memberName, null);
			}
		}
		return bRet;
	}
}
