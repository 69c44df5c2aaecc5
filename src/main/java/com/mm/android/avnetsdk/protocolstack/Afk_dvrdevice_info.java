/*
 * Holds per-device state as public mutable fields with no methods: login data such as the random
 * strings and the raw session id bytes, counts of channels and alarms, video standard and type
 * flags, and encode and config-protocol capabilities. Other code reads and writes the fields
 * directly. The capability ints start at -1 and the arrays, maps and version references start at
 * null, so an unset value can be told apart from a real zero or an empty result.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.module.config.ConfigUitl;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassPrevideoCapture;

import java.util.HashMap;

public class Afk_dvrdevice_info {
	/**
	 * protocolV2 and protocolV3 are aliases bound to the same f5 and f6 instances, so an == or
	 * switch test on either name matches the other.
	 */
	public static enum ProtocolType {binary,f5,f6,error; public static final ProtocolType protocolV2 = f5, protocolV3 = f6;};
	
	/**
	 * Keys naming the kinds of device information; the per-entry comments give the meaning of
	 * each.
	 */
	public static enum afk_device_info_type
	{
		dit_special_cap_flag,//特殊能力字类型
		dit_protocol_version,//新老协议标志类型
		dit_talk_encode_type,//语音编码类型	
		dit_recordprotocol_type,//录像协议类型
		dit_logprotocol_type,//LOG 协议类型
		dit_session_id,//SESSION ID
		dit_ether_flag,//网口标志
		dit_talk_use_mode,//语音用途标记
		dit_card_query,//卡机标记
		dit_alarmin_num,//本地报警输入数
		dit_talk_encode_list,//支持语音列表项
		dit_audio_alarmin_num,//声音报警输入数
		dit_dev_type,//设备的类型
		dit_alarm_listen_use_mode,//报警监听使用方式
		dit_multiplay_flag,//多码流回放使用方式
		dit_heart_beat,//设备与平台心跳时间
		dit_device_task,//设备支持的平台任务的方式
		dit_execute_task,//执行的平台任务的方式
		dit_online_flag,//登录平台标记
		dit_config_authority_mode,//是否需要经过认证
		dit_user_name,//登录的用户名
		dit_set_callback,//是否设置过回调函数
		dit_asyn_timeout,//异步登录超时
		dit_firstqueryrecord_flag,//设备首次查询录像文件时返回的标识信息
		dit_nvd_playback_flag,//是否是NVD回访
		dit_svr_alarm_flag,//SVR服务端或者运营端报警
		dit_ether_info,//有线,无线相关的参数
		dit_login_device_flag,//登录设备的标记
		dit_quick_config,//快速配置标记
		dit_cleanres_flag,//清除资源标记
		dit_talk_channel_flag,//对讲通道标记
		dit_gently_playback_flag//平缓回放标记
	}
	
	public boolean bAutoRegister;
	public String strRandom;
	public String strBackRandom;
	public int protocol_version;
	public int version;
	public boolean istrans;
	public int enctype;
	public boolean istalk;
	public byte[] sessionId;
	public boolean ispreview;
	public int AnalogChnNum;
	public String szDevType;
	public String strMac;
	public int alarminputcount;
	public int alarmoutputcount;
	public int channelcount;
	public int type;
	public boolean ispal;
	public int IsQuickConfig;
	
	public boolean mBCloud = false;
	/**
	 * The -1 default here and in the int fields below means "not yet known", not a device-reported
	 * value.
	 */
	public int StreamCap = -1;
	public int ImageSizeMask = -1;
	public int EncodeModeMask = -1;
	public int[] ImageSizeMask_Assi = null;
	public int MaxEncodePower = -1;
	public int MaxSupportChannel = -1;
	public int mbEncodeCap = -1;
	public ClassPrevideoCapture[] mPreCapture = null;
	public HashMap<Integer,Integer> mExtraMap = null;
	public HashMap<Integer,Integer> mMainMap = null;
	public ProtocolType config_vresion = null;
	public HashMap<String,String> mMethodMap = null;
	public HashMap<String, String> mConfigMemberNames = null;
	public ConfigUitl.DeviceVersion mVersion = null;

}
