// Stand-in for a DVR's PTZ cameras: each channel's pan (degrees, 0-359), tilt (degrees, -90..90) and zoom
// (x1..x16). Orders as the Dahua front gets them: types 0-3 (up, down, left, right) move at 10 x param2
// degrees a second until a stop order, 4/5 zoom one step in/out, 16 goes to preset param2 (ptz.presets
// in the config: "pan/tilt/zoom" per preset from 1).
package standin.dvr;

import java.util.Properties;

class Ptz {
	private final int[][] mPosition;
	private final int[][] mMove;
	private final long[] mSince;
	private final String[] mPresets;

	Ptz(Properties cfg, int channels) {
		mPosition = new int[channels][];
		mMove = new int[channels][2];
		mSince = new long[channels];
		for (int ch = 0; ch < channels; ch++) {
			mPosition[ch] = new int[] {0, 0, 1};
		}
		mPresets = cfg.getProperty("ptz.presets", "").split(",");
	}

	synchronized void order(int ch, int type, boolean stop, int param2) {
		if (ch < 0 || ch >= mPosition.length) {
			return;
		}
		mPosition[ch] = position(ch);
		mSince[ch] = System.currentTimeMillis();
		mMove[ch][0] = mMove[ch][1] = 0;
		int speed = 10 * Math.max(1, param2);
		if (stop) {
			return;
		} else if (type <= 3) {
			mMove[ch][type / 2] = (type == 0 || type == 3 ? speed : -speed);
		} else if (type == 4 || type == 5) {
			mPosition[ch][2] = Math.max(1, Math.min(16, mPosition[ch][2] + (type == 4 ? 1 : -1)));
		} else if (type == 16 && param2 >= 1 && param2 <= mPresets.length && mPresets[param2 - 1].split("/").length == 3) {
			// Jumps to the preset at once; a real camera takes time to travel there.
			String[] p = mPresets[param2 - 1].trim().split("/");
			mPosition[ch] = new int[] {Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])};
		}
	}

	/** {pan, tilt, zoom} of a channel now, with any running move. */
	synchronized int[] position(int ch) {
		long ms = System.currentTimeMillis() - mSince[ch];
		int[] p = mPosition[ch];
		int pan = (int) (((p[0] + mMove[ch][1] * ms / 1000) % 360 + 360) % 360);
		int tilt = (int) Math.max(-90, Math.min(90, p[1] + mMove[ch][0] * ms / 1000));
		return new int[] {pan, tilt, p[2]};
	}
}
