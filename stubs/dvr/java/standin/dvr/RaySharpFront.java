// Stand-in for a DVR's RaySharp front, as the RSIOSNet stand-in (stubs/native/RSIOSNet.c) speaks it: text lines
// over TCP, channels from 0, <time> = device-local wall time as seconds since 1970 read as UTC.
//   LOGIN <user> <password> (no spaces)  -> OK <channels> | FAIL (and closes)
//   LIVE <ch> / LIVESTOP <ch>           -> LIVE <ch> OK|FAIL, then FRAME <ch> <time> about 4 times a second
//   SEARCH <ch> <year> <month 1-12> <day> -> REC <ch> <y> <m> <d> <h> <m> <s> <eh> <em> <es> <type 1 regular, 2 alarm>
//                                          per daily window of the channel, then END <ch>
//   PLAY <ch> <y> <m> <d> <h> <m> <s> <eh> <em> <es> -> PLAY <ch> OK|FAIL (OK when the start is in a window), then
//                                          PFRAME <ch> <time> from the start, advancing in real time up to the end
//   SEEK <ch> (as PLAY), PAUSE <ch>, RESUME <ch>, STOP <ch>, PTZ <ch> <cmd> <preset> <speed> <stop>, BYE
// A control byte other than TAB/CR/LF (as in a Dahua login sent to this port) ends the connection.
package standin.dvr;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;

class RaySharpFront extends Front {
	RaySharpFront(DvrStandIn dvr, int port) throws IOException {
		super(dvr, port, "raysharp");
	}

	void serve(Socket socket) throws IOException {
		new Connection(socket).serve();
	}

	static long seconds(LocalDateTime t) {
		return t.toEpochSecond(ZoneOffset.UTC);
	}

	class Connection {
		private final Socket mSocket;
		private final OutputStream mOut;
		private boolean[] mLive;
		// Per channel while playing: {time ms, end ms, paused 0/1}, null when stopped.
		private long[][] mPlay;

		Connection(Socket socket) throws IOException {
			mSocket = socket;
			mOut = socket.getOutputStream();
		}

		void serve() {
			try {
				InputStream in = new BufferedInputStream(mSocket.getInputStream());
				StringBuilder line = new StringBuilder();
				int b;
				while ((b = in.read()) >= 0 && (b >= 0x20 || b == '\t' || b == '\r' || b == '\n')) {
					if (b == '\n') {
						handle(line.toString().trim().split(" "));
						line.setLength(0);
					} else {
						line.append((char) b);
					}
				}
			} catch (IOException e) {
				// connection closed
			} finally {
				close();
			}
		}

		void send(String line) throws IOException {
			synchronized (mOut) {
				mOut.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				mOut.flush();
			}
		}

		void close() {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}

		void handle(String[] m) throws IOException {
			if (m[0].equals("LOGIN")) {
				login(m);
				return;
			} else if (mLive == null) {
				return;
			} else if (m[0].equals("BYE")) {
				close();
				return;
			}
			int ch = Integer.parseInt(m[1]);
			boolean known = ch >= 0 && ch < mDvr.channels;
			synchronized (this) {
				if (m[0].equals("LIVE")) {
					send("LIVE " + ch + (known ? " OK" : " FAIL"));
					if (known) {
						mLive[ch] = true;
					}
				} else if (m[0].equals("LIVESTOP") && known) {
					mLive[ch] = false;
				} else if (m[0].equals("SEARCH")) {
					search(ch, Integer.parseInt(m[2]), Integer.parseInt(m[3]), Integer.parseInt(m[4]));
				} else if (m[0].equals("PLAY")) {
					long[] p = known ? play(ch, m) : null;
					if (known) {
						mPlay[ch] = p;
					}
					send("PLAY " + ch + (p != null ? " OK" : " FAIL"));
				} else if (m[0].equals("SEEK") && known && mPlay[ch] != null) {
					long[] p = play(ch, m);
					if (p != null) {
						mPlay[ch][0] = p[0];
						mPlay[ch][1] = p[1];
					}
				} else if ((m[0].equals("PAUSE") || m[0].equals("RESUME")) && known && mPlay[ch] != null) {
					mPlay[ch][2] = m[0].equals("PAUSE") ? 1 : 0;
				} else if (m[0].equals("STOP") && known) {
					mPlay[ch] = null;
				} else if (m[0].equals("PTZ")) {
					ptz(ch, Integer.parseInt(m[2]), Integer.parseInt(m[3]), Integer.parseInt(m[4]), m[5].equals("1"));
				}
			}
		}

		// cmd 1-4 (up, down, left, right) at speed / 10 as the device's PTZ order 0-3 at that speed, 11/12 zoom in/out,
		// 93 go to a preset.
		private void ptz(int ch, int cmd, int preset, int speed, boolean stop) {
			int type = cmd >= 1 && cmd <= 4 ? cmd - 1 : cmd == 11 ? 4 : cmd == 12 ? 5 : cmd == 93 ? 16 : -1;
			if (type >= 0) {
				mDvr.ptz.order(ch, type, stop, type == 16 ? preset : speed / 10);
			}
		}

		private void login(String[] m) throws IOException {
			if (m.length == 3 && m[1].equals(mDvr.login) && m[2].equals(mDvr.password)) {
				send("OK " + mDvr.channels);
				if (mLive == null) {
					mLive = new boolean[mDvr.channels];
					mPlay = new long[mDvr.channels][];
					daemon("raysharp stream", new Runnable() {
						public void run() {
							stream();
						}
					});
				}
			} else {
				send("FAIL");
				close();
			}
		}

		private void search(int ch, int year, int month, int day) throws IOException {
			List<int[]> windows = mDvr.recordings(ch);
			windows.sort((a, b) -> a[0] - b[0]);
			for (int[] w : windows) {
				send(String.format("REC %d %d %d %d %d %d %d %d %d %d %d", ch, year, month, day, w[0] / 3600, w[0] / 60 % 60,
						w[0] % 60, w[1] / 3600, w[1] / 60 % 60, w[1] % 60, w[2] + 1));
			}
			send("END " + ch);
		}

		// {start ms, end ms, paused 0} when the start time lies in one of the channel's daily windows, else null.
		private long[] play(int ch, String[] m) {
			int[] v = new int[9];
			for (int i = 0; i < 9; i++) {
				v[i] = Integer.parseInt(m[2 + i]);
			}
			int start = v[3] * 3600 + v[4] * 60 + v[5];
			LocalDateTime day = LocalDateTime.of(v[0], v[1], v[2], 0, 0);
			for (int[] w : mDvr.recordings(ch)) {
				if (w[0] <= start && start <= w[1]) {
					long s = seconds(day.plusSeconds(start)) * 1000;
					return new long[] {s, Math.max(s, seconds(day.plusSeconds(v[6] * 3600 + v[7] * 60 + v[8])) * 1000), 0};
				}
			}
			return null;
		}

		// Every 250 ms: a FRAME for each live channel, a PFRAME for each channel playing (not paused, not at its end).
		private void stream() {
			try {
				long last = System.currentTimeMillis();
				while (!mSocket.isClosed()) {
					Thread.sleep(250);
					long now = System.currentTimeMillis();
					synchronized (this) {
						for (int ch = 0; ch < mLive.length; ch++) {
							if (mLive[ch]) {
								// A FRAME holds only a time; a real DVR sends encoded video here.
								send("FRAME " + ch + " " + seconds(LocalDateTime.now()));
							}
							long[] p = mPlay[ch];
							if (p != null && p[2] == 0 && p[0] < p[1]) {
								p[0] = Math.min(p[1], p[0] + now - last);
								send("PFRAME " + ch + " " + p[0] / 1000);
							}
						}
					}
					last = now;
				}
			} catch (IOException e) {
				close();
			} catch (InterruptedException e) {
				close();
			}
		}
	}
}
