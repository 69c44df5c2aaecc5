/*
 * Reads, writes and reports the limits of a device's video encode settings, choosing the wire
 * format per device: a legacy binary config block, a per-channel JSON config exchange (f5), or a
 * session-based JSON request (f6). The public getConfig/setConfig/getConfigCaps entry points ask
 * ConfigUitl which format the device supports and forward to the matching private method. Results
 * go back through outParam as List<Encode> or a capability list, and each failure records an error
 * code on CManager. Capability figures are cached in the device's Afk_dvrdevice_info, so later
 * calls reuse values fetched earlier and skip those network queries.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.CFG_MediaAbility;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.F5CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetResponse;
import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevDspCap;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassEncodeOption;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassPrevideoCapture;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapabilities;
import com.mm.android.avnetsdk.protocolstack.json.CM_ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.json.CM_GetConfigEncodeResponse;
import com.mm.android.avnetsdk.protocolstack.json.CM_GetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.json.EM_GetConfigCapsRequest;
import com.mm.android.avnetsdk.protocolstack.json.EM_GetConfigCapsResponse;
import com.mm.android.avnetsdk.protocolstack.json.EncodeManagerParser;
import com.mm.android.avnetsdk.protocolstack.json.LocalConfigCapUtil;
import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own; every method works only on the device, the parameter objects and the
 * shared device info it is given.
 */
public class CEncodeConfig {

	/**
	 * Returns the encode settings in outParam.retBuffer as a List<Encode>; inParam.nChannelID of
	 * -1 asks for every channel. A null protocol type from the lookup returns false without
	 * setting an error here, and any enum value not named in the switch falls back to the binary
	 * path.
	 */
	public boolean getConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam){
		boolean retVal = false;
		Afk_dvrdevice_info.ProtocolType configMember = ConfigUitl
				.getConfigMemberVersionType(device,
						"configManager.getConfig",
						inParam.strCfgName);
		if (configMember == null) {
			retVal = false;
		} else {
			switch (configMember) {
			case binary:
				retVal = getBinaryConfig(device, inParam, outParam);
				break;
			case f5:
				retVal = getF5Config(device, inParam, outParam);
				break;
			case f6:
				retVal = getF6Config(device, inParam, outParam);
				break;
			default:
				retVal = getBinaryConfig(device, inParam, outParam);
				break;
			}
		}
		return retVal;
	}

	/**
	 * Mirror of getConfig: inParam.setBuffer must hold a List<Encode>, and the format is chosen by
	 * looking up "configManager.setConfig" rather than the get method, so read and write may use
	 * different formats on the same device.
	 */
	public boolean setConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam){
		boolean retVal = false;
		Afk_dvrdevice_info.ProtocolType configMember = ConfigUitl
				.getConfigMemberVersionType(device,
						"configManager.setConfig",
						inParam.strCfgName);
		if (configMember == null) {
			retVal = false;
		} else {
			switch (configMember) {
			case binary:
				retVal = setBinaryConfig(device, inParam, outParam);
				break;
			case f5:
				retVal = setF5Config(device, inParam, outParam);
				break;
			case f6:
				retVal = setF6Config(device, inParam, outParam);
				break;
			default:
				retVal = setBinaryConfig(device, inParam, outParam);
				break;
			}
		}
		return retVal;
	}

	/**
	 * Unlike get/setConfig, the format here comes from the "encode.getConfigCaps" version lookup,
	 * and an enum value not named in the switch leaves the result false instead of falling back to
	 * binary.
	 */
	@SuppressWarnings("incomplete-switch")
	public boolean getConfigCaps(CDevice device, AV_IN_ConfigCaps inParam, AV_OUT_ConfigCaps outParam){
		boolean retval = false;
		Afk_dvrdevice_info.ProtocolType versionType = ConfigUitl.getVersionType(
				device, "encode.getConfigCaps");

		if (versionType == null) {
			retval = false;
		} else {
			switch (versionType) {
			case binary:
				retval = getLocalConfigCaps(device, inParam, outParam);
				break;
			case f5:
				// On f5 devices only those whose type string contains "NVR" read limits over the
				// f5 JSON exchange; all others compute them from binary queries.
				if (device.getDevInfo().szDevType.contains("NVR")) {
					retval = getF5ConfigCaps(device, inParam, outParam);
				} else {
					retval = getLocalConfigCaps(device, inParam, outParam);
				}
				break;
			case f6:
				retval = getRemoteConfigCaps(device, inParam, outParam);
				break;
			}
		}

		return retval;
	}

	/**
	 * Sends the whole List<Encode> from setBuffer as one JSON table in a single request. A
	 * transport failure is recorded as AV_Illegal_Param, while getF6Config records the same case
	 * as a timeout.
	 */
	private boolean setF6Config(CDevice device, AV_IN_NewConfigEx inParam,
								AV_OUT_NewConfigEx outParam) {
		CM_ConfigSetRequest F6Req = new CM_ConfigSetRequest();
		F6CommonResponse F6Rep = new F6CommonResponse();
		int nSequenceID = SequenceHelper.getNextID();
		F6Req.mMethodName = inParam.strCfgName;
		F6Req.mChannelID = inParam.nChannelID;
		// Single-channel devices are addressed with channel -1 whatever channel the caller gave.
		if(device.getDevInfo().channelcount == 1) {
			F6Req.mChannelID = -1;
		}
		F6Req.m_nSequenceID = nSequenceID;
		F6Req.m_session = device.getDevInfo().sessionId;

		// If the list cannot be converted, the trace is printed and the request is still sent with
		// no table set.
		try {
			JSONArray encodeArray = EncodeManagerParser
					.encodeToJSONArray((List<Encode>) inParam.setBuffer);
			F6Req.mTable = encodeArray;
		} catch (Exception e) {
			e.printStackTrace();
		}

		int nRet = device.pushAsSequenceOperate(F6Req, F6Rep, nSequenceID,
				CManager.instance().getNetWorkParam().nWaitTime);
		boolean bValue = false;
		if (nRet != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else {
			// A response flagged bOK succeeds directly; otherwise retCode 0 also counts as
			// success, 1 to 4 map to specific errors and anything else to AV_Error_Unknow.
			if (F6Rep.bOK) {
				bValue = true;
			} else {
				switch (F6Rep.nRetCode) {
				case 0:
					bValue = true;
					break;
				case 1:
					CManager.instance().setLastError(AVNetSDK.AV_Error);
					break;
				case 2:
					CManager.instance().setLastError(
							AVNetSDK.AV_Illegal_Param);
					break;
				case 3:
					CManager.instance().setLastError(
							AVNetSDK.AV_CAN_NOT_SET_NOW);
					break;
				case 4:
					CManager.instance().setLastError(
							AVNetSDK.AV_NO_PERMISSION);
					break;
				default:
					CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
					break;
				}
			}
		}
		return bValue;
	}

	/**
	 * Requests the named config for one channel (or -1 as given) and hands the response's parsed
	 * encode list straight to outParam.retBuffer on retCode 0.
	 */
	private boolean getF6Config(CDevice device, AV_IN_NewConfigEx inParam,
								AV_OUT_NewConfigEx outParam) {
		boolean bValue = false;
		CM_GetConfigRequest F6Req = new CM_GetConfigRequest();
		CM_GetConfigEncodeResponse F6Rep = new CM_GetConfigEncodeResponse();
		int nSequenceID = SequenceHelper.getNextID();
		F6Req.mMethodName = inParam.strCfgName;
		F6Req.mChannelID = inParam.nChannelID;
		F6Req.m_nSequenceID = nSequenceID;
		F6Req.m_session = device.getDevInfo().sessionId;
		int nRet = device.pushAsSequenceOperate(F6Req, F6Rep, nSequenceID,
				CManager.instance().getNetWorkParam().nWaitTime);

		if (nRet != 0) {
			CManager.instance()
					.setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else {
			if (F6Rep.mRetCode == 0) {
				outParam.retBuffer = F6Rep.mEncodeList;
				bValue = true;
			} else {
				switch (F6Rep.mRetCode) {
				case 1:
					CManager.instance().setLastError(AVNetSDK.AV_Error);
					break;
				case 2:
					CManager.instance().setLastError(
							AVNetSDK.AV_Illegal_Param);
					break;
				case 3:
					CManager.instance().setLastError(
							AVNetSDK.AV_CAN_NOT_SET_NOW);
					break;
				case 4:
					CManager.instance().setLastError(
							AVNetSDK.AV_NO_PERMISSION);
					break;
				default:
					CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
					break;
				}
			}
		}
		return bValue;
	}

	/**
	 * Writes f5 encode settings by read-modify-write: for each target channel it first fetches the
	 * device's current JSON config, lets encodeToF5Json apply the matching Encode to that object,
	 * and sends the result back under a fresh sequence ID. The single set request and response
	 * objects are reused across channels.
	 */
	private boolean setF5Config(CDevice device, AV_IN_NewConfigEx inParam,
								AV_OUT_NewConfigEx outParam) {
		boolean bValue = false;
		NewConfigSetRequest newCfgSetReq = new NewConfigSetRequest();
		F5CommonResponse newCfgSetRep = new F5CommonResponse();
		List<Encode> encodeList = (List<Encode>) inParam.setBuffer;
		// ALL
		if (inParam.nChannelID == -1) {
			int index = 0;
			int size = encodeList.size();
			if (size == device.getDevInfo().channelcount) {
				// Stops at the first channel that fails, so channels before it keep their new
				// values and later ones are untouched.
				while (index < size) {
					NewConfigGetRequest newCfgReq = new NewConfigGetRequest();
					NewConfigGetResponse newCfgRep = new NewConfigGetResponse();
					int nSequenceID = SequenceHelper.getNextID();
					newCfgReq.m_cfgName = inParam.strCfgName;
					newCfgReq.m_nChannel = index;
					newCfgReq.m_nSequence = nSequenceID;
					int nRet = device.pushAsSequenceOperate(newCfgReq, newCfgRep, nSequenceID,
							CManager.instance().getNetWorkParam().nWaitTime);
					if (nRet != 0) {
						CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
						return false;
					}
					// Only return codes 1 to 4 abort; the switch has no default branch, so any
					// other nonzero code goes on to the parse step.
					if (newCfgRep.mRetCode != 0) {
						switch (newCfgRep.mRetCode) {
						case 1:
							CManager.instance().setLastError(AVNetSDK.AV_Error);
							return false;
						case 2:
							CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
							return false;
						case 3:
							CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
							return false;
						case 4:
							CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
							return false;
						}
					}

					try {
						// The fetched buffer is decoded as UTF-8 JSON; a parse or conversion
						// exception is reported as AV_ReturnData_Error and ends the call.
						String jsonData = new String(newCfgRep.m_buffer, "utf-8");
						JSONObject jsonObject = new JSONObject(jsonData);
						EncodeManagerParser.encodeToF5Json(encodeList
								.get(index), jsonObject);
						// Each write needs its own sequence ID, distinct from the one used for the
						// preceding read, so the response can be matched to this request.
						nSequenceID = SequenceHelper.getNextID();
						newCfgSetReq.m_nSequence = nSequenceID;
						newCfgSetReq.m_buffer = jsonObject.toString()
								.getBytes();
						newCfgSetReq.m_nChannel = index;
						newCfgSetReq.m_strCfgName = (inParam.strCfgName);
						if (device.pushAsSequenceOperate(newCfgSetReq, newCfgSetRep,
								nSequenceID, CManager.instance()
										.getNetWorkParam().nWaitTime) != 0) {
							CManager.instance().setLastError(
									AVNetSDK.AV_Illegal_Param);
							return false;
						} else {
							if (newCfgSetRep.bOK) {
								bValue = true;
							} else {
								switch (newCfgSetRep.nRetCode) {
								case 1:
									CManager.instance().setLastError(AVNetSDK.AV_Error);
									return false;
								case 2:
									CManager
											.instance()
											.setLastError(
													AVNetSDK.AV_Illegal_Param);
									return false;
								case 3:
									CManager
											.instance()
											.setLastError(
													AVNetSDK.AV_CAN_NOT_SET_NOW);
									return false;
								case 4:
									CManager.instance().setLastError(
											AVNetSDK.AV_NO_PERMISSION);
									return false;
								default:
									CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
									return false;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						CManager.instance().setLastError(AVNetSDK.AV_ReturnData_Error);
						return false;
					}
					index++;
				}
				bValue = true;
			} else {
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			}
		} else {
			// Single-channel path: same read, merge and write as one iteration of the loop above,
			// but aimed at inParam.nChannelID.
			NewConfigGetRequest newCfgReq = new NewConfigGetRequest();
			NewConfigGetResponse newCfgRep = new NewConfigGetResponse();
			int nSequenceID = SequenceHelper.getNextID();
			newCfgReq.m_cfgName = inParam.strCfgName;
			newCfgReq.m_nChannel = inParam.nChannelID;
			newCfgReq.m_nSequence = nSequenceID;
			int nRet = device.pushAsSequenceOperate(newCfgReq, newCfgRep, nSequenceID,
					CManager.instance().getNetWorkParam().nWaitTime);
			if (nRet != 0) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
			if (newCfgRep.mRetCode != 0) {
				switch (newCfgRep.mRetCode) {
				case 1:
					CManager.instance().setLastError(AVNetSDK.AV_Error);
					return false;
				case 2:
					CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
					return false;
				case 3:
					CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
					return false;
				case 4:
					CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
					return false;
				}
			}

			try {
				nSequenceID = SequenceHelper.getNextID();
				newCfgSetReq.m_nSequence = (nSequenceID);
				String jsonData = new String(newCfgRep.m_buffer, "utf-8");
				JSONObject jsonObject = new JSONObject(jsonData);
				// NVR devices take the first entry of the list
				int index = device.getDevInfo().szDevType.contains("NVR") ? 0 : inParam.nChannelID;

				EncodeManagerParser.encodeToF5Json(encodeList.get(index), jsonObject);
				newCfgSetReq.m_buffer = jsonObject.toString().getBytes();
				newCfgSetReq.m_nChannel = (inParam.nChannelID);
				newCfgSetReq.m_strCfgName = (inParam.strCfgName);
				if (device.pushAsSequenceOperate(newCfgSetReq, newCfgSetRep,
						nSequenceID, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
					CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
					return false;
				} else {
					if (newCfgSetRep.bOK) {
						bValue = true;
					} else {
						switch (newCfgSetRep.nRetCode) {
						case 1:
							CManager.instance().setLastError(AVNetSDK.AV_Error);
							return false;
						case 2:
							CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
							return false;
						case 3:
							CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
							return false;
						case 4:
							CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
							return false;
						default:
							CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
							return false;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				CManager.instance().setLastError(AVNetSDK.AV_ReturnData_Error);
				return false;
			}
			bValue = true;
		}
		return bValue;
	}

	/**
	 * Reads f5 encode settings into a List<Encode>, one entry per requested channel in channel
	 * order. The same request and response objects are reused for every channel, so each pass
	 * overwrites the previous fields.
	 */
	private boolean getF5Config(CDevice device, AV_IN_NewConfigEx inParam,
								AV_OUT_NewConfigEx outParam) {
		boolean bNVR = device.getDevInfo().szDevType.contains("NVR");
		NewConfigGetRequest newCfgReq = new NewConfigGetRequest();
		NewConfigGetResponse newCfgRep = new NewConfigGetResponse();
		List<Encode> encodeList = new ArrayList<Encode>();
		// ALL
		if (inParam.nChannelID == -1) {
			int channelCount = device.getDevInfo().channelcount;
			for (int i = 0; i < channelCount; i++) {
				int nSequenceID = SequenceHelper.getNextID();
				newCfgReq.m_cfgName = inParam.strCfgName;
				newCfgReq.m_nChannel = i;
				newCfgReq.m_nSequence = nSequenceID;
				int nRet = device.pushAsSequenceOperate(newCfgReq, newCfgRep, nSequenceID,
						CManager.instance().getNetWorkParam().nWaitTime);
				if (nRet != 0) {
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
					return false;
				}
				if (newCfgRep.mRetCode != 0) {
					switch (newCfgRep.mRetCode) {
					case 1:
						// On an NVR a channel answering with code 1 gets a null entry and the loop
						// moves on, so list index still equals channel number; e.g. channels 0 and
						// 2 succeed, 1 fails, giving [enc0, null, enc2]. On other devices the same
						// code fails the whole call.
						if (bNVR) {
							encodeList.add(null);
							continue;
						} else {
							CManager.instance().setLastError(AVNetSDK.AV_Error);
							return false;
						}
					case 2:
						CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
						return false;
					case 3:
						CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
						return false;
					case 4:
						CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
						return false;
					}
				}
				// Codes other than 0 and 1 to 4 do not abort, so whatever mEncode the response
				// holds is added.
				encodeList.add(newCfgRep.mEncode);
			}
			outParam.retBuffer = encodeList;
		} else {// Single
			int nSequenceID = SequenceHelper.getNextID();
			newCfgReq.m_cfgName = inParam.strCfgName;
			newCfgReq.m_nChannel = inParam.nChannelID;
			newCfgReq.m_nSequence = nSequenceID;
			int nRet = device.pushAsSequenceOperate(newCfgReq, newCfgRep, nSequenceID,
					CManager.instance().getNetWorkParam().nWaitTime);
			if (nRet != 0) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
			if (newCfgRep.mRetCode != 0) {
				switch (newCfgRep.mRetCode) {
				case 1:
					CManager.instance().setLastError(AVNetSDK.AV_Error);
					return false;
				case 2:
					CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
					return false;
				case 3:
					CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
					return false;
				case 4:
					CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
					return false;
				}
			}
			encodeList.add(newCfgRep.mEncode);
			outParam.retBuffer = encodeList;
		}
		return true;
	}

	/**
	 * Fetches the whole binary config block, parses channelcount per-channel encode options from
	 * offset 0, and converts them to Encode objects. The video standard passed to the converter is
	 * 0 for PAL devices and 1 otherwise.
	 */
	private boolean getBinaryConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		AV_IN_Config VideoInParam = new AV_IN_Config();
		AV_OUT_Config VideoOutParam = new AV_OUT_Config();
		VideoInParam.type = E_ConfigType.NORMAL_CFG;
		VideoInParam.nNormalCfgType = 127;
		VideoInParam.nNormalCfgSubType = 0;
		boolean bVideo = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, VideoInParam, VideoOutParam);
		boolean bValue = false;
		if (!bVideo) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else {
			try {
				int videoStandard = device.getDevInfo().ispal ? 0 : 1;
				ClassEncodeOption[] classEncodeOption = NativeProtocolHelper.getAssiOption((byte[]) VideoOutParam.value,
						0, device.getDevInfo().channelcount);
				List<Encode> encodeList;
				// Channel -1 converts every parsed option; any other channel returns a one-element
				// list after an upper bound check against the parsed count.
				if(inParam.nChannelID == -1) {// all
					encodeList = EncodeManagerParser.binaryToEncodeList(classEncodeOption, videoStandard);
				} else {
					if(inParam.nChannelID >= classEncodeOption.length) {
						CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
						return false;
					}
					encodeList = new ArrayList<Encode>();
					encodeList.add(
							EncodeManagerParser.binaryToEncode(
									classEncodeOption[inParam.nChannelID],
									videoStandard
									));
				}
				outParam.retBuffer = encodeList;

				bValue = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bValue;
	}

	/**
	 * Read-modify-write on the binary block: the current block is fetched and parsed, the chosen
	 * entries are replaced by values converted from setBuffer, each replaced entry is written back
	 * into the same byte buffer, and the whole buffer is then sent. Fields of channels not being
	 * changed are therefore sent back as the device reported them.
	 */
	private boolean setBinaryConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		AV_IN_Config VideoInParam = new AV_IN_Config();
		AV_OUT_Config VideoOutParam = new AV_OUT_Config();
		VideoInParam.type = E_ConfigType.NORMAL_CFG;
		VideoInParam.nNormalCfgType = 127;
		VideoInParam.nNormalCfgSubType = 0;
		boolean bVideo = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, VideoInParam, VideoOutParam);
		boolean bValue = false;
		if (!bVideo) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else {
			byte[] encodeBuffer = (byte[]) VideoOutParam.value;
			ClassEncodeOption[] classEncodeOption = NativeProtocolHelper
					.getAssiOption((byte[]) VideoOutParam.value, 0, device.getDevInfo().channelcount);
			List<Encode> encodeList = (List<Encode>) inParam.setBuffer;
			// For -1 the loop runs over the parsed option count, so the caller's list must have at
			// least that many entries or get(i) throws.
			if (inParam.nChannelID == -1) {
				for(int i = 0;i < classEncodeOption.length;i ++){
					ClassEncodeOption option =  EncodeManagerParser.encodeToBinary(encodeList.get(i));
					classEncodeOption[i] = option;
					// setAssiOption writes entry i of the array into encodeBuffer, which is the
					// same array later placed in VideoInParam2.setBuffer, so every change lands in
					// the outgoing data.
					NativeProtocolHelper.setAssiOption(encodeBuffer,
							classEncodeOption, i);
				}
			} else {
				if(inParam.nChannelID >= classEncodeOption.length) {
					CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
					return false;
				}
				ClassEncodeOption option =  EncodeManagerParser.encodeToBinary(
						encodeList.get(inParam.nChannelID));
				classEncodeOption[inParam.nChannelID] = option;
				NativeProtocolHelper.setAssiOption(encodeBuffer,
						classEncodeOption, inParam.nChannelID);
			}
			// Fresh parameter objects with the same config type and subtype as the read are used
			// for the write, carrying the edited buffer.
			AV_IN_Config VideoInParam2 = new AV_IN_Config();
			AV_OUT_Config VideoOutParam2 = new AV_OUT_Config();
			VideoInParam2.type = E_ConfigType.NORMAL_CFG;
			VideoInParam2.nNormalCfgType = 127;
			VideoInParam2.nNormalCfgSubType = 0;
			VideoInParam2.setBuffer = encodeBuffer;
			bValue = CManager.instance().getConfigMdl()
					.AV_SetDeviceConfig(device, VideoInParam2, VideoOutParam2);
		}
		return bValue;
	}

	/**
	 * Reads the "DspEncodeCap" JSON object for the requested channel and stores its values in the
	 * shared device info, where getLocalConfigCaps also looks for them, then computes limits with
	 * calcDSPEncodeCap.
	 */
	private boolean getF5ConfigCaps(CDevice device, AV_IN_ConfigCaps inParam, AV_OUT_ConfigCaps outParam) {
		NewConfigGetRequest newCfgReq = new NewConfigGetRequest();
		NewConfigGetResponse newCfgRep = new NewConfigGetResponse();
		int nSequenceID = SequenceHelper.getNextID();
		newCfgReq.m_cfgName = "DspEncodeCap";
		newCfgReq.m_nChannel = inParam.channelId;
		newCfgReq.m_nSequence = nSequenceID;
		int nRet = device.pushAsSequenceOperate(newCfgReq, newCfgRep, nSequenceID,
				CManager.instance().getNetWorkParam().nWaitTime);

		if (nRet != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		} else {
			Afk_dvrdevice_info info = device.getDevInfo();
            try {
                JSONObject dspEncodeCap = new JSONObject(new String(newCfgRep.m_buffer, "utf-8")).getJSONObject("DspEncodeCap");
                // Each key is optional; keys that are present overwrite the cached value, and a
                // zero EncodeModeMask, ImageSizeMask, MaxEncodePower or MaxSupportChannel ends the
                // call with false and no error code. Values stored before the failing key stay
                // cached.
                if(dspEncodeCap.has("EncodeModeMask")) {
                    info.EncodeModeMask = dspEncodeCap.getInt("EncodeModeMask");
                    if(info.EncodeModeMask == 0) {
                        return false;
                    }
                }

                if(dspEncodeCap.has("ImageSizeMask")) {
                    info.ImageSizeMask = dspEncodeCap.getInt("ImageSizeMask");
                    if(info.ImageSizeMask == 0) {
                        return false;
                    }
                }

                if(dspEncodeCap.has("EncodeCap")) {
                    info.mbEncodeCap = dspEncodeCap.getInt("EncodeCap");
                }

                if(dspEncodeCap.has("StreamCap")) {
                    info.StreamCap = dspEncodeCap.getInt("StreamCap");
                }

                if(dspEncodeCap.has("ImageSizeMask_Assi")) {
                    // The assist mask array is replaced only when the JSON array is non-empty; an
                    // empty array leaves the previous cached mask.
                    JSONArray imageSizeMaskAssiArray = dspEncodeCap.getJSONArray("ImageSizeMask_Assi");
                    if(imageSizeMaskAssiArray != null && imageSizeMaskAssiArray.length() > 0) {
                        info.ImageSizeMask_Assi = new int[imageSizeMaskAssiArray.length()];
                        for(int i=0;i<imageSizeMaskAssiArray.length();i++) {
                            info.ImageSizeMask_Assi[i] = imageSizeMaskAssiArray.getInt(i);
                        }
                    }

                }
                if(dspEncodeCap.has("MaxEncodePower")) {
                    info.MaxEncodePower = dspEncodeCap.getInt("MaxEncodePower");
                    if(info.MaxEncodePower == 0) {
                        return false;
                    }
                }
                if(dspEncodeCap.has("MaxSupportChannel")) {
                    info.MaxSupportChannel = dspEncodeCap.getInt("MaxSupportChannel");
                    if(info.MaxSupportChannel == 0) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
				return false;
            }
			// For NVRs the caller's inParam.channelId is overwritten with 0, so calcDSPEncodeCap
			// reads entry 0 of encodeArray; the caller sees the changed value afterwards.
			if(device.getDevInfo().szDevType.contains("NVR")) {
				inParam.channelId = 0;
			}
			calcDSPEncodeCap(device,inParam,outParam);
			return true;
		}
	}

	/**
	 * Gathers every figure calcDSPEncodeCap needs from binary device queries, filling the cache in
	 * the device info. Each block runs only while its field still holds the not-loaded marker (-1
	 * or null), so the first call may issue up to six queries and later calls none; a failing
	 * query ends the call with false after the fields filled before it have been kept.
	 */
	private boolean getLocalConfigCaps(CDevice device, AV_IN_ConfigCaps inParam, AV_OUT_ConfigCaps outParam) {
		// Channel -1 is treated as channel 0, and the change is made on the caller's object.
		if(inParam.channelId == -1) {
			inParam.channelId = 0;
		}
		Afk_dvrdevice_info info = device.getDevInfo();
		String deviceType = info.szDevType;
		boolean bRet = false;
		if(info.EncodeModeMask == -1 || info.ImageSizeMask == -1)
		{
			AV_IN_Config videoinParam = new AV_IN_Config();
			AV_OUT_Config videooutParam = new AV_OUT_Config();
			videoinParam.type = E_ConfigType.MEDIA_CAPABILITY;
			CFG_MediaAbility mediaAbility = new CFG_MediaAbility();
			mediaAbility.nInfoType = - 46;
			mediaAbility.nChannelID = 0;
			videoinParam.value = mediaAbility;
			bRet = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, videoinParam, videooutParam);
			if(!bRet){
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
			// The response holds the encode mode mask as a 32-bit value at byte 0 and the image
			// size mask at byte 4.
			byte[] encodeByte = (byte[]) videooutParam.value;
			info.EncodeModeMask = ExtByte.DINT(encodeByte, 0);
			info.ImageSizeMask = ExtByte.DINT(encodeByte, 4);
		}

		if(info.mPreCapture == null){
			AV_IN_SysInfo CaptureInParam = new AV_IN_SysInfo();
			AV_OUT_SysInfo CaptureOutParam = new AV_OUT_SysInfo();
			CaptureInParam.nType = 32;
			bRet = CManager.instance().getSysInfoMdl().getSystemInfo(device, CaptureInParam, CaptureOutParam);
			if(!bRet){
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
			// The system info result is cast to an array of capture descriptors, later passed to
			// the frame rate helpers.
			info.mPreCapture = (ClassPrevideoCapture[])CaptureOutParam.val;
		}

		if(info.mbEncodeCap == -1)
		{
			AV_IN_SysInfo EncodeInParam = new AV_IN_SysInfo();
			AV_OUT_SysInfo EncodeOutParam = new AV_OUT_SysInfo();
			EncodeInParam.nType = 4;

			bRet = CManager.instance().getSysInfoMdl().getSystemInfo(device, EncodeInParam, EncodeOutParam);
			if(!bRet){
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}

			// Unboxing the returned Integer; a null result here would throw NullPointerException
			// rather than return false.
			info.mbEncodeCap = (Integer) EncodeOutParam.val;
		}

		// The per-resolution frame rate tables are loaded once; if the query fails, the two listed
		// device types fail the call, while others cache an empty extra map so the query is not
		// repeated.
		if(info.mExtraMap == null)
		{
			AV_IN_Config videoinParam = new AV_IN_Config();
			AV_OUT_Config videooutParam = new AV_OUT_Config();
			videoinParam.type = E_ConfigType.MEDIA_CAPABILITY;
			CFG_MediaAbility mediaAbility = new CFG_MediaAbility();
			mediaAbility.nInfoType = 210;
			mediaAbility.nChannelID = 258;
			videoinParam.value = mediaAbility;

			boolean bExtraSupported = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, videoinParam, videooutParam);

			if(!bExtraSupported){
				if (deviceType.equals("DH_DVR_N51") || deviceType.equals("DH_DVR_N5")) {
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
					return false;
				} else {
					info.mExtraMap = new HashMap<Integer, Integer>();
				}
			}else {
				try {
					HashMap<Integer, Integer> extraMap = new HashMap<Integer, Integer>();
					HashMap<Integer, Integer> mainMap = new HashMap<Integer, Integer>();
					int imageSize = 0;
					int frame = 0;
					// The reply is UTF-8 text split on CRLF; a line such as
					// "ExtraResolution_1:7&25" yields extraMap entry 7 to 25, and a line
					// containing "MainResolution" goes to mainMap in the same "name:size&frame"
					// form. A later line with the same size replaces the earlier frame value.
					String content = new String((byte[])videooutParam.value,"utf-8");
					String[] ss = content.split("\r\n");
					for(int i = 0;i < ss.length;i ++){
						if (ss[i].indexOf("ExtraResolution_1") != -1) {
							imageSize = Integer.parseInt(ss[i].split(":")[1].split("&")[0]);
							frame = Integer.parseInt(ss[i].split(":")[1].split("&")[1]);
							extraMap.put(imageSize, frame);
						} else if(ss[i].contains("MainResolution")) {
                            imageSize = Integer.parseInt(ss[i].split(":")[1].split("&")[0]);
                            frame = Integer.parseInt(ss[i].split(":")[1].split("&")[1]);
                            mainMap.put(imageSize, frame);
                        }
					}
					info.mExtraMap = extraMap;
					info.mMainMap = mainMap;
				} catch (Exception e) {
					e.printStackTrace();
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
					return false;
				}
			}
		}

		if(info.ImageSizeMask_Assi == null){
			AV_IN_Config videoinParam = new AV_IN_Config();
			AV_OUT_Config videooutParam = new AV_OUT_Config();
			videoinParam.type = E_ConfigType.MEDIA_CAPABILITY;
			CFG_MediaAbility mediaAbility = new CFG_MediaAbility();
			mediaAbility.nInfoType = - 46;
			mediaAbility.nChannelID = 1;
			videoinParam.value = mediaAbility;
			boolean bMainSupported = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, videoinParam, videooutParam);
			if(!bMainSupported){
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
			// getExtStream fills this 64-slot array with the assist stream size masks and returns
			// the extra stream value; an all-zero array is treated as no answer and fails the call
			// without caching anything.
			int[]CaptureSizeMask = new int[64];
			int extStream = NativeProtocolHelper.getExtStream((byte[]) videooutParam.value, CaptureSizeMask);
			boolean hasMask = false;
			for (int i = 0; i < CaptureSizeMask.length; i++) {
				if (CaptureSizeMask[i] > 0) {
					hasMask = true;
					break;
				}
			}
			if (hasMask) {
				info.StreamCap = extStream;
				info.ImageSizeMask_Assi = CaptureSizeMask;
			} else {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
		}

		// The encoding power and channel limit come from a binary DSP capability block and are
		// fetched together when either is still -1.
		if(info.MaxEncodePower == -1 || info.MaxSupportChannel == -1)
		{
			AV_IN_Config DspInparam = new AV_IN_Config();
			AV_OUT_Config DspOutparam = new AV_OUT_Config();
			DspInparam.type = E_ConfigType.NORMAL_CFG;
			DspInparam.nNormalCfgType = 16;
			DspInparam.nNormalCfgSubType = 1;
			bRet = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, DspInparam, DspOutparam);
			if(!bRet){
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
			ClassDevDspCap dspCap = NativeProtocolHelper.getDevDspCap((byte[])DspOutparam.value, 0);
			info.MaxEncodePower = dspCap.MaxEncodePower;
			info.MaxSupportChannel = dspCap.MaxSupportChannel;
		}

		// Only reached once every cached field is loaded, so calcDSPEncodeCap can read them
		// without further queries.
		calcDSPEncodeCap(device,inParam,outParam);
		return true;
	}

	/**
	 * Asks the device to compute capabilities for the given channel, stream type and proposed
	 * encode array, and copies them to outParam only when transport succeeds, retCode is 0 and
	 * mRetResult is true. A successful exchange with mRetResult false returns false without
	 * setting an error.
	 */
	private boolean getRemoteConfigCaps(CDevice device,
										AV_IN_ConfigCaps inParam,AV_OUT_ConfigCaps outParam) {
		boolean bExist = false;
		EM_GetConfigCapsRequest F6Req = new EM_GetConfigCapsRequest();
		EM_GetConfigCapsResponse F6Rep = new EM_GetConfigCapsResponse();
		int nSequenceID = SequenceHelper.getNextID();
		F6Req.m_nSequenceID = nSequenceID;
		F6Req.m_session = device.getDevInfo().sessionId;
		F6Req.mChannelID = inParam.channelId;
		F6Req.mConfig = inParam.encodeArray;
		F6Req.mStreamType = inParam.streamType;
		int nRet = device.pushAsSequenceOperate(F6Req, F6Rep, nSequenceID,
				CManager.instance().getNetWorkParam().nWaitTime);
		if (nRet != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else if (F6Rep.mRetCode != 0) {
			switch (F6Rep.mRetCode) {
			case 1:
				CManager.instance().setLastError(AVNetSDK.AV_Error);
				break;
			case 2:
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				break;
			case 3:
				CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
				break;
			case 4:
				CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
				break;
			default:
				CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
				break;
			}
		} else if (F6Rep.mRetResult) {
			bExist = true;
			outParam.Capabilities = F6Rep.mCapabilities;
		}
		return bExist;
	}

	/**
	 * Builds one EncodeCapabilities entry from cached device info and the caller's proposed
	 * settings. Every Encode in in.encodeArray is converted to a binary option because the generic
	 * frame rate helper receives the whole array; the entry at in.channelId supplies the current
	 * sizes, frames and modes, so channelId must index into that array.
	 */
	private boolean calcDSPEncodeCap(CDevice device,AV_IN_ConfigCaps in,AV_OUT_ConfigCaps out)
	{
		Afk_dvrdevice_info info = device.getDevInfo();
		int videoStandard = info.ispal ? 0 : 1;
		String deviceType = info.szDevType;
		List<EncodeCapabilities> capList = new ArrayList<EncodeCapabilities>();
		EncodeCapabilities capabilities = new EncodeCapabilities();
		List<Encode> encodeList = in.encodeArray;
		ClassEncodeOption[] encodeOptions = new ClassEncodeOption[encodeList.size()];
		for (int i = 0; i < encodeOptions.length; i++) {
			ClassEncodeOption option = EncodeManagerParser.encodeToBinary(encodeList.get(i));
			encodeOptions[i] = option;
		}
		ClassEncodeOption option = encodeOptions[in.channelId];
		// The encode mode string combines the option's main encode mode with the first main
		// format's VideoProfile, and it feeds the bit-rate range calculation.
		String encodeMode = LocalConfigCapUtil.getEncodeModeStr(option.mainEncodeMode, encodeList.get(in.channelId).mainFormat[0].VideoProfile);
		boolean bLocal = true;
		// Any type string containing "IPC" is passed to the bit-rate helper as non-local;
		// everything else as local.
		if (deviceType.contains("IPC")) {
			bLocal = false;
		}
		// The helper returns a two-element array read as minimum then maximum bit rate.
		int[] bits = LocalConfigCapUtil.GetImageBitRate(option.mainImageSize, option.mainFrames, option.mainIFrameInterval, videoStandard, encodeMode, bLocal);
		capabilities.mainFormat[0] = new EncodeCapOption();
		capabilities.mainFormat[0].BitRateMin = bits[0];
		capabilities.mainFormat[0].BitRateMax = bits[1];
		// The three listed types take their frame rate ceiling from the capture descriptors and
		// the main resolution table; all other devices use the encoding power budget, channel
		// limit and the whole option array.
		if(deviceType.equals("DH_DVR_N51") || deviceType.equals("DH_DVR_N5") ||deviceType.equals("DHIPC")){
			capabilities.mainFormat[0].FPSMax = LocalConfigCapUtil.getSpecialMaxFrame(deviceType, info.channelcount, info.mPreCapture, videoStandard, option.mainImageSize, option.mainFrames,
					option.ImageSize, false, info.mMainMap);
		} else {
			capabilities.mainFormat[0].FPSMax = LocalConfigCapUtil.getMaxFrame(info.MaxEncodePower, info.MaxSupportChannel, videoStandard, info.protocol_version
					, deviceType, info.mbEncodeCap, in.channelId, encodeOptions, false, info.mPreCapture);
		}
		// Allowed compression types and main resolutions come from the cached masks, so they
		// describe the device rather than the proposed settings.
		capabilities.mainFormat[0].VideoCompressionTypes = LocalConfigCapUtil.getBaseEncode(info.EncodeModeMask);
		capabilities.mainFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getMainResolutionType(info.ImageSizeMask, deviceType, info.mMainMap);

		// The extra stream is handled like the main one but with the option's assist fields:
		// EncodeMode, ImageSize, Frames and IFrameInterval.
		String extraencodeMode = LocalConfigCapUtil.getEncodeModeStr(option.EncodeMode, encodeList.get(in.channelId).extraFormat[0].VideoProfile);
		int[] extrabits = LocalConfigCapUtil.GetImageBitRate(option.ImageSize, option.Frames, option.IFrameInterval, videoStandard, extraencodeMode, bLocal);
		capabilities.extraFormat[0] = new EncodeCapOption();
		capabilities.extraFormat[0].BitRateMin = extrabits[0];
		capabilities.extraFormat[0].BitRateMax = extrabits[1];

		if(deviceType.equals("DH_DVR_N51") || deviceType.equals("DH_DVR_N5") ||deviceType.equals("DHIPC")){
			// The special extra stream ceiling still receives the main image size and frame count,
			// alongside the extra ImageSize, the true flag and the extra resolution table.
			capabilities.extraFormat[0].FPSMax = LocalConfigCapUtil.getSpecialMaxFrame(deviceType, info.channelcount, info.mPreCapture, videoStandard, option.mainImageSize, option.mainFrames,
					option.ImageSize, true, info.mExtraMap);
		} else {
			capabilities.extraFormat[0].FPSMax = LocalConfigCapUtil.getMaxFrame(info.MaxEncodePower, info.MaxSupportChannel, videoStandard, info.protocol_version
					, deviceType, info.mbEncodeCap, in.channelId, encodeOptions, true, info.mPreCapture);
		}
		capabilities.extraFormat[0].VideoCompressionTypes = LocalConfigCapUtil.getBaseEncode(info.EncodeModeMask);
		// Extra stream resolutions depend on the assist mask plus the chosen main image size, the
		// encode capability value, video standard and the extra resolution table.
		capabilities.extraFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getSubResolutionType(info.ImageSizeMask_Assi, option.mainImageSize, info.mbEncodeCap, videoStandard, deviceType, info.mExtraMap);
		// Always a single-element list; the result describes only the channel selected by
		// in.channelId.
		capList.add(capabilities);
		out.Capabilities = capList;
		return true;
	}
}
