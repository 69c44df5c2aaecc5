// Stand-in for the vendor SDK's CTcpSocket: one TCP connection to the device on java.net.Socket.
// A reader thread frames packets by their 32-byte header (body length DWORD at offset 4) and hands each
// whole packet to the operate data; a sub connection's first packet is its registration ack.
package com.mm.android.avnetsdk.module.device;

import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.tplayer.ITPListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CTcpSocket {
	public int m_channel = 0;
	public byte[] m_registerAck = new byte[32];
	public final COperate.Event m_registerEvent = new COperate.Event();

	private Socket m_socket = null;
	private OutputStream m_output = null;
	private volatile boolean m_bClosed = false;
	private boolean m_bSub = false;
	private boolean m_bDetectDisconnect = false;
	private byte[] m_keepLiveBuf = null;
	private ITPListener m_tpListener = null;
	private CDevice m_device = null;
	private COperateData m_operateData = null;

	public static CTcpSocket connectWithRetry(String strIp, int nPort, int nTryNum, int nSpanTime) {
		for (int i = 0; i < nTryNum; i++) {
			if (i > 0) {
				try {
					Thread.sleep(nSpanTime);
				} catch (InterruptedException e) {
					return null;
				}
			}
			CTcpSocket socket = new CTcpSocket();
			socket.m_bSub = true;
			if (socket.connect(strIp, nPort, CManager.instance().getNetWorkParam().nConnTime) == 0) {
				return socket;
			}
		}
		return null;
	}

	// 0 when connected, -1 otherwise.
	public int connect(String strIp, int nPort, int nTimeout) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(strIp, nPort), nTimeout);
			socket.setTcpNoDelay(true);
			m_output = socket.getOutputStream();
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e1) {
			}
			return -1;
		}
		m_socket = socket;
		m_bClosed = false;
		new Thread("CTcpSocket " + strIp + ":" + nPort) {
			public void run() {
				readPackets();
			}
		}.start();
		return 0;
	}

	// 0 when written, -1 otherwise.
	public int write(int nId, byte[] data) {
		OutputStream out = m_output;
		if (out == null || m_bClosed || data == null) {
			return -1;
		}
		try {
			synchronized (out) {
				out.write(data);
				out.flush();
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public void close() {
		m_bClosed = true;
		if (m_socket != null) {
			try {
				m_socket.close();
			} catch (IOException e) {
			}
		}
	}

	public void heartbeat() {
		if (m_keepLiveBuf != null) {
			write(0, m_keepLiveBuf);
		}
	}

	public void setKeepLiveBuf(byte[] buf) {
		m_keepLiveBuf = buf;
	}

	public void setDetectDisconnect(boolean bDetect) {
		m_bDetectDisconnect = bDetect;
	}

	// The socket never reconnects by itself; a lost connection is only reported.
	public void setReconnectEnable(boolean bEnable) {
	}

	public void setTpListener(ITPListener listener) {
		m_tpListener = listener;
	}

	public void setDevice(CDevice device) {
		m_device = device;
	}

	public void setOperateData(COperateData operateData) {
		m_operateData = operateData;
	}

	private void readPackets() {
		try {
			DataInputStream in = new DataInputStream(m_socket.getInputStream());
			byte[] head = new byte[32];
			while (true) {
				in.readFully(head);
				byte[] packet = new byte[32 + ExtByte.DINT(head, 4)];
				System.arraycopy(head, 0, packet, 0, 32);
				in.readFully(packet, 32, packet.length - 32);
				onPacket(packet);
			}
		} catch (IOException e) {
			ITPListener listener = m_tpListener;
			if (!m_bClosed && m_bDetectDisconnect && listener != null) {
				listener.onDisconnect(m_channel);
			}
		}
	}

	private void onPacket(byte[] packet) {
		if (m_bSub) {
			synchronized (m_registerEvent) {
				if (!m_registerEvent.bSet) {
					System.arraycopy(packet, 0, m_registerAck, 0, Math.min(packet.length, m_registerAck.length));
					m_registerEvent.bSet = true;
					m_registerEvent.notifyAll();
					return;
				}
			}
		}
		COperateData operateData = m_operateData;
		if (operateData != null) {
			operateData.onPacket(packet);
		}
	}
}
