// Stand-in for the vendor SDK's COperate: one request with the PDU its reply is read into.
package com.mm.android.avnetsdk.operate;

import com.mm.android.avnetsdk.protocolstack.IPDU;

public class COperate {
	// Lock the sender waits on; bSet tells a reply from a timeout.
	public static class Event {
		public boolean bSet = false;
	}

	private OpType m_type = OpType.NULL;
	private IPDU m_sendPDU = null;
	private IPDU m_recvPDU = null;
	private final Event m_waitEvent = new Event();

	public COperate() {
	}

	public COperate(OpType type) {
		m_type = type;
	}

	public OpType getType() {
		return m_type;
	}

	public void setSendPDU(IPDU pdu) {
		m_sendPDU = pdu;
	}

	public IPDU getSendPDU() {
		return m_sendPDU;
	}

	public void setRecvPDU(IPDU pdu) {
		m_recvPDU = pdu;
	}

	public IPDU getRecvPDU() {
		return m_recvPDU;
	}

	public void setSRPDU(IPDU sendPDU, IPDU recvPDU) {
		m_sendPDU = sendPDU;
		m_recvPDU = recvPDU;
	}

	public Event getWaitEvent() {
		return m_waitEvent;
	}
}
