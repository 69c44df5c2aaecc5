// Stand-in for the vendor SDK's OpType: the kinds of operations answered by a typed reply.
package com.mm.android.avnetsdk.operate;

// Each kind names the command byte [0] of its reply and, for system info, the info type in [8]
// (-1: any). EXT_ kinds are F4 replies matched by their ParameterName (the name after EXT_, dotted).
public enum OpType {
	NULL(-1, -1),
	REQ_LOGIN(0xB0, -1),
	REQ_SEARCH_RECORD(0xB6, -1),
	REQ_AUDIO_TALK(0xC0, -1),
	REQ_SI_DEVICE_ATTR(0xB4, 1),
	REQ_SI_DEVICE_DISK(0xB4, 2),
	REQ_SI_VIDEO_PROPERTY(0xB4, 4),
	REQ_SI_DEVICE_ID(0xB4, 7),
	REQ_SI_DEVICE_VERSION(0xB4, 8),
	REQ_SI_AUDIO_TALK_FORMAT(0xB4, 10),
	REQ_SI_DEVICE_PICTURE(0xB4, 25),
	REQ_SI_DEVICE_FUN_LIST(0xB4, 26),
	REQ_SI_FRONT_CAPTURE(0xB4, 32),
	REQ_SI_MEDIA_CAPABILITY(0xB4, -46 & 0xFF),
	EXT_Dahua_Device_Network_ControlConnection_Passive(0xF4, -1);

	private final int m_nReplyCmd;
	private final int m_nInfoType;

	private OpType(int nReplyCmd, int nInfoType) {
		m_nReplyCmd = nReplyCmd;
		m_nInfoType = nInfoType;
	}

	public boolean isReply(byte[] packet) {
		return m_nReplyCmd == (packet[0] & 0xFF) && (m_nInfoType < 0 || m_nInfoType == (packet[8] & 0xFF));
	}

	public String parameterName() {
		return name().startsWith("EXT_") ? name().substring(4).replace('_', '.') : null;
	}
}
