// Stand-in for the vendor SDK's COperateData: a device's pending operations and stream receivers, and the
// dispatcher of the packets its sockets read.
// Inbound: 0xBC live media ([8] channel) -> CRealPlay.onData; 0xBD playback data ([8] channel, [9] data type)
// -> IPlayBack.onData; 0xC1 talk audio -> CTalk.onData; anything else is the reply to a pending operation:
// F6/F5 by the id DWORD at 8, F4 by TransactionID or ParameterName, others by their OpType.
package com.mm.android.avnetsdk.module.device;

import com.mm.android.avnetsdk.module.playback.IPlayBack;
import com.mm.android.avnetsdk.module.realplay.CRealPlay;
import com.mm.android.avnetsdk.module.talk.CTalk;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.CSequenceOperate;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class COperateData {
	private final List<COperate> m_operates = new LinkedList<COperate>();
	private final List<CRealPlay> m_realplays = new ArrayList<CRealPlay>();
	private final List<IPlayBack> m_playbacks = new ArrayList<IPlayBack>();
	private CTalk m_talk = null;
	private CDevice m_device = null;
	private IAV_NotifyProcess m_notifyListener = null;

	// An operation without a reply PDU expects no answer and is not kept.
	public void addOperate(COperate op) {
		if (op.getRecvPDU() != null) {
			synchronized (m_operates) {
				m_operates.add(op);
			}
		}
	}

	public void onDisConnect() {
		List<COperate> ops;
		synchronized (m_operates) {
			ops = new ArrayList<COperate>(m_operates);
			m_operates.clear();
		}
		for (COperate op : ops) {
			synchronized (op.getWaitEvent()) {
				op.getWaitEvent().notifyAll();
			}
		}
		for (IPlayBack pb : playbacks()) {
			pb.onDisConnect();
		}
		CTalk talk = m_talk;
		if (talk != null) {
			talk.onDisConnect();
		}
	}

	public void setNotifyListener(CDevice device, IAV_NotifyProcess listener) {
		m_device = device;
		m_notifyListener = listener;
	}

	public void setDevice(CDevice device) {
		m_device = device;
	}

	public void addRealplay(CRealPlay realplay) {
		synchronized (m_realplays) {
			m_realplays.add(realplay);
		}
	}

	public void removeRealplay(CRealPlay realplay) {
		synchronized (m_realplays) {
			m_realplays.remove(realplay);
		}
	}

	public void addPlayBack(IPlayBack playback) {
		synchronized (m_playbacks) {
			m_playbacks.add(playback);
		}
	}

	public void removePlayBack(IPlayBack playback) {
		synchronized (m_playbacks) {
			m_playbacks.remove(playback);
		}
	}

	public void setTalk(CTalk talk) {
		m_talk = talk;
	}

	public void removeTalk() {
		m_talk = null;
	}

	private List<IPlayBack> playbacks() {
		synchronized (m_playbacks) {
			return new ArrayList<IPlayBack>(m_playbacks);
		}
	}

	// One whole packet, as read by a socket.
	public void onPacket(byte[] packet) {
		int cmd = packet[0] & 0xFF;
		if (cmd == 0xBC) {
			CRealPlay target = null;
			synchronized (m_realplays) {
				for (CRealPlay rp : m_realplays) {
					if (rp.getChannelID() == (packet[8] & 0xFF)) {
						target = rp;
					}
				}
			}
			if (target != null) {
				target.onData(packet, packet.length);
			}
		} else if (cmd == 0xBD) {
			for (IPlayBack pb : playbacks()) {
				if (pb.getChannelID() == (packet[8] & 0xFF)) {
					pb.onData(packet, packet.length, packet[9] & 0xFF);
				}
			}
		} else if (cmd == 0xC1) {
			CTalk talk = m_talk;
			if (talk != null) {
				talk.onData(packet, 32, packet.length - 32);
			}
		} else {
			COperate op = takeOperate(packet);
			if (op != null) {
				synchronized (op.getWaitEvent()) {
					try {
						op.getRecvPDU().Deserialize(packet);
						op.getWaitEvent().bSet = true;
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					op.getWaitEvent().notifyAll();
				}
			}
		}
	}

	private COperate takeOperate(byte[] packet) {
		int cmd = packet[0] & 0xFF;
		int seq = -1;
		String param = null;
		if (cmd == 0xF6 || cmd == 0xF5) {
			seq = ExtByte.DINT(packet, 8);
		} else if (cmd == 0xF4) {
			for (String line : new String(packet, 32, packet.length - 32, StandardCharsets.UTF_8).split("\r\n")) {
				if (line.startsWith("TransactionID:")) {
					seq = Integer.parseInt(line.substring(14).trim());
				} else if (line.startsWith("ParameterName:")) {
					param = line.substring(14).trim();
				}
			}
		}
		synchronized (m_operates) {
			for (COperate op : m_operates) {
				boolean match;
				if (op instanceof CSequenceOperate) {
					match = seq != -1 && ((CSequenceOperate) op).getSequenceID() == seq;
				} else if (cmd == 0xF4) {
					match = param != null && param.equals(op.getType().parameterName());
				} else {
					match = op.getType().isReply(packet);
				}
				if (match) {
					m_operates.remove(op);
					return op;
				}
			}
		}
		return null;
	}
}
