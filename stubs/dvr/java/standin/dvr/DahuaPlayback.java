// Stand-in for a DVR's Dahua playback: PlayBackRequest orders (0xC2: [8] channel, [9] action 0 stop, 1 play,
// 2 pause, 3 resume, 4 seek; from: SHORT year@12 [14..18] M D h m s, to: the same at 20, months 1..12).
// Play and seek stream the channel's recorded seconds from "from" up to "to", one second of device time a
// frame at about 5 frames a second, in 0xBD packets ([8] channel, [9] 0 = a frame from 32 as live ones);
// times outside the recording windows are skipped, and the end of the range sends [9] 1.
package standin.dvr;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

class DahuaPlayback {
	private final DvrStandIn mDvr;
	private final DahuaFront.Connection mConnection;
	private final Map<Integer, Stream> mStreams = new HashMap<Integer, Stream>();

	DahuaPlayback(DvrStandIn dvr, DahuaFront.Connection connection) {
		mDvr = dvr;
		mConnection = connection;
	}

	void order(byte[] p) {
		int ch = p[8] & 0xFF;
		int action = p[9];
		Stream s;
		synchronized (mStreams) {
			s = mStreams.remove(ch);
			if (s != null && (action == 0 || action == 1 || action == 4)) {
				s.stop();
				s = null;
			}
			if (action == 1 || action == 4) {
				s = new Stream(ch, time(p, 12), time(p, 20));
				Front.daemon("dahua playback", s);
			}
			if (s != null) {
				mStreams.put(ch, s);
				s.pause(action == 2);
			}
		}
	}

	private static long time(byte[] p, int off) {
		return new GregorianCalendar((p[off] & 0xFF) | (p[off + 1] & 0xFF) << 8, p[off + 2] - 1, p[off + 3], p[off + 4],
				p[off + 5], p[off + 6]).getTimeInMillis();
	}

	private class Stream implements Runnable {
		private final int mChannel;
		private final long mTo;
		private long mNext;
		private boolean mPaused = false;
		private boolean mStopped = false;

		Stream(int channel, long from, long to) {
			mChannel = channel;
			mNext = from;
			mTo = to;
		}

		synchronized void stop() {
			mStopped = true;
			notifyAll();
		}

		synchronized void pause(boolean paused) {
			mPaused = paused;
			notifyAll();
		}

		public void run() {
			try {
				while (true) {
					long t = recorded(mNext);
					byte[] r = DahuaFront.packet(0xBD, t < mTo ? Frames.jpeg(mChannel, new Date(t), mDvr.ptz.position(mChannel)) : new byte[0]);
					r[8] = (byte) mChannel;
					r[9] = (byte) (t < mTo ? 0 : 1);
					synchronized (this) {
						while (mPaused && !mStopped) {
							wait();
						}
						if (mStopped) {
							return;
						}
						mConnection.send(r);
					}
					if (t >= mTo) {
						return;
					}
					// Each frame advances one recorded second and frames go out every 200 ms, so
					// playback runs five times faster than a real DVR at normal speed.
					mNext = t + 1000;
					Thread.sleep(200);
				}
			} catch (IOException e) {
				// connection closed
			} catch (InterruptedException e) {
			}
		}

		// The first recorded time at or after t (ms), looking at t's day and the next; Long.MAX_VALUE if none.
		private long recorded(long t) {
			Calendar day = new GregorianCalendar();
			day.setTimeInMillis(t);
			day = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
			for (int d = 0; d < 2; d++) {
				long first = Long.MAX_VALUE;
				for (int[] w : mDvr.recordings(mChannel)) {
					if (day.getTimeInMillis() + w[1] * 1000L > t) {
						first = Math.min(first, Math.max(t, day.getTimeInMillis() + w[0] * 1000L));
					}
				}
				if (first != Long.MAX_VALUE) {
					return first;
				}
				day.add(Calendar.DATE, 1);
			}
			return Long.MAX_VALUE;
		}
	}
}
