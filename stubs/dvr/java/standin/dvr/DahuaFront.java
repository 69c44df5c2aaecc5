// Stand-in for a DVR's Dahua front: the binary protocol as the SDK's PDUs write and read it. Every packet
// is a 32-byte header, body length DWORD (little-endian) at offset 4, then the body. Protocol version 4,
// so one connection carries everything. Requests are handled by their command byte [0] in Connection.handle.
package standin.dvr;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

class DahuaFront extends Front {
	DahuaFront(DvrStandIn dvr, int port) throws IOException {
		super(dvr, port, "dahua");
	}

	void serve(Socket socket) throws IOException {
		new Connection(socket).serve();
	}

	static int dword(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	static void putDword(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++) {
			b[off + i] = (byte) (v >>> (8 * i));
		}
	}

	static byte[] packet(int cmd, byte[] body) {
		byte[] p = new byte[32 + body.length];
		p[0] = (byte) cmd;
		putDword(p, 4, body.length);
		System.arraycopy(body, 0, p, 32, body.length);
		return p;
	}

	class Connection {
		private final Socket mSocket;
		private final OutputStream mOut;
		private boolean mLoggedIn = false;
		private boolean[] mOpen;
		private final DahuaPlayback mPlayback = new DahuaPlayback(mDvr, this);

		Connection(Socket socket) throws IOException {
			mSocket = socket;
			mOut = socket.getOutputStream();
		}

		void serve() {
			try {
				DataInputStream in = new DataInputStream(mSocket.getInputStream());
				while (true) {
					byte[] head = new byte[32];
					in.readFully(head);
					byte[] p = new byte[32 + dword(head, 4)];
					System.arraycopy(head, 0, p, 0, 32);
					in.readFully(p, 32, p.length - 32);
					handle(p);
				}
			} catch (IOException e) {
				// connection closed
			} finally {
				close();
			}
		}

		void send(byte[] p) throws IOException {
			synchronized (mOut) {
				mOut.write(p);
				mOut.flush();
			}
		}

		void close() {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}

		void handle(byte[] p) throws IOException {
			int cmd = p[0] & 0xFF;
			if (cmd == 0xA0) {
				login(p);
			} else if (!mLoggedIn) {
				return;
			} else if (cmd == 0xA4) {
				systemInfo(p);
			} else if (cmd == 0x11) {
				media(p);
			} else if (cmd == 0xA5) {
				search(p);
			} else if (cmd == 0x0A) {
				close();
			} else if (cmd == 0x12) {
				mDvr.ptz.order(p[8] & 0xFF, p[9] & 0xFF, p[10] == 1, dword(p, 16));
			} else if (cmd == 0xC2) {
				mPlayback.order(p);
			}
			// 0xA1 heartbeat and unknown requests get no reply.
		}

		// LoginRequest: body "user&&password\0Random:...". Reply 0xB0: [1] preview, [2]/[10] channel count
		// high/low, [3] version<<4, [8] failure, [9] result (1 wrong password, 2 unknown user), [12]=0xFF:
		// device type name in the body, [14]/[15] alarm in/out, 16..19 session, [28] 0 = PAL, [29] analog channels.
		private void login(byte[] p) throws IOException {
			String ext = new String(p, 32, p.length - 32, StandardCharsets.UTF_8);
			int amp = ext.indexOf("&&");
			int end = ext.indexOf('\0', amp + 2);
			String user = amp < 0 ? "" : ext.substring(0, amp);
			String pwd = amp < 0 || end < 0 ? "" : ext.substring(amp + 2, end);
			int result = !user.equals(mDvr.login) ? 2 : !pwd.equals(mDvr.password) ? 1 : 0;
			mLoggedIn = result == 0;
			byte[] r = packet(0xB0, mLoggedIn ? mDvr.deviceType.getBytes(StandardCharsets.UTF_8) : new byte[0]);
			r[1] = 1;
			r[2] = (byte) (mDvr.channels >> 8);
			r[3] = 0x40;
			r[8] = (byte) (result == 0 ? 0 : 1);
			r[9] = (byte) result;
			r[10] = (byte) mDvr.channels;
			r[12] = (byte) 0xFF;
			putDword(r, 16, new Random().nextInt());
			r[29] = (byte) mDvr.channels;
			send(r);
			if (mLoggedIn && mOpen == null) {
				mOpen = new boolean[mDvr.channels];
				daemon("dahua media", new Runnable() {
					public void run() {
						stream();
					}
				});
			}
		}

		// MediaRequest: up to 16 channels, [8+i] 1 open / 0 close / 2 leave; beyond, [26]=8 and the body
		// "ChannelName:<ch>\r\nStream:<s>\r\nOperate:<1|0>\r\n...".
		private void media(byte[] p) {
			if (p[26] == 8) {
				String[] lines = new String(p, 32, p.length - 32, StandardCharsets.US_ASCII).split("\r\n");
				int ch = Integer.parseInt(lines[0].substring(lines[0].indexOf(':') + 1));
				if (ch >= 0 && ch < mOpen.length) {
					mOpen[ch] = lines[2].endsWith(":1");
				}
			} else {
				for (int i = 0; i < mOpen.length && i < 16; i++) {
					if (p[8 + i] == 0 || p[8 + i] == 1) {
						mOpen[i] = p[8 + i] == 1;
					}
				}
			}
		}

		// About 5 frames a second on each open channel: 0xBC, [8] channel, body one JPEG (Frames).
		private void stream() {
			try {
				while (!mSocket.isClosed()) {
					Date now = new Date();
					for (int ch = 0; ch < mOpen.length; ch++) {
						if (mOpen[ch]) {
							byte[] r = packet(0xBC, Frames.jpeg(ch, now, mDvr.ptz.position(ch)));
							r[8] = (byte) ch;
							send(r);
						}
					}
					Thread.sleep(200);
				}
			} catch (IOException e) {
				close();
			} catch (InterruptedException e) {
				close();
			}
		}

		// SearchRecordRequest: channel+1 in [2]/[8], from: SHORT year@9 [11..15] M D h m s, to: the same at 32.
		// Reply 0xB6 with the first 16 daily windows of the channel that overlap [from, to), in time order, as
		// SearchRecordResponse reads them. Months are 1..12 both ways.
		private void search(byte[] p) throws IOException {
			int ch = ((p[2] & 0xFF) << 8) + (p[8] & 0xFF) - 1;
			Calendar from = time(p, 9);
			Calendar to = time(p, 32);
			List<int[]> windows = mDvr.recordings(ch);
			windows.sort((a, b) -> a[0] - b[0]);
			Calendar day = new GregorianCalendar(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE));
			byte[] body = new byte[16 * 20];
			int n = 0;
			for (; day.before(to) && n < 16; day.add(Calendar.DATE, 1)) {
				for (int[] w : windows) {
					Calendar start = (Calendar) day.clone();
					start.add(Calendar.SECOND, w[0]);
					Calendar end = (Calendar) day.clone();
					end.add(Calendar.SECOND, w[1]);
					if (n < 16 && start.before(to) && end.after(from)) {
						int e = n++ * 20;
						putTime(body, e, start);
						putTime(body, e + 7, end);
						body[e + 14] = (byte) (w[2] == 1 ? 2 : 0); // alarm flag as the SDK reads it
						body[e + 15] = 1; // video
						// Sizes assume a fixed 75 KB/s, e.g. a one-hour window gives 270000 KB; a
						// real DVR reports the size of what it stored.
						putDword(body, e + 16, (w[1] - w[0]) * 75); // KB at 75 KB/s
					}
				}
			}
			byte[] trimmed = new byte[n * 20];
			System.arraycopy(body, 0, trimmed, 0, trimmed.length);
			send(packet(0xB6, trimmed));
		}

		private Calendar time(byte[] p, int off) {
			return new GregorianCalendar((p[off] & 0xFF) | (p[off + 1] & 0xFF) << 8, p[off + 2] - 1, p[off + 3], p[off + 4], p[off + 5], p[off + 6]);
		}

		private void putTime(byte[] b, int off, Calendar c) {
			b[off] = (byte) c.get(Calendar.YEAR);
			b[off + 1] = (byte) (c.get(Calendar.YEAR) >> 8);
			int[] f = {c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
			for (int i = 0; i < f.length; i++) {
				b[off + 2 + i] = (byte) f[i];
			}
		}

		// SI_SystemInfoGetRequest: [8] info type, [9] sub type. Reply 0xB4 with the type in [8].
		// Type 1 (attributes): [0] alarm inputs, [1] alarm outputs. Type -46 (media capability): DWORD
		// stream mask (1 main, 2 sub), then an image-size mask per stream (bit = image size index: D1, CIF).
		private void systemInfo(byte[] p) throws IOException {
			byte[] body;
			if (p[8] == 1) {
				body = new byte[2];
			} else if (p[8] == -46) {
				body = new byte[12];
				putDword(body, 0, 3);
				putDword(body, 4, 1 << 0);
				putDword(body, 8, 1 << 3);
			} else {
				return;
			}
			byte[] r = packet(0xB4, body);
			r[8] = p[8];
			send(r);
		}
	}
}
