// Stand-in for the DVR the app talks to: one device on 127.0.0.1, configured by a properties file
// (stubs/dvr/dvr.properties), serving the Dahua binary protocol (DahuaFront) and the RaySharp one (RaySharpFront).
package standin.dvr;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DvrStandIn {
	final String login;
	final String password;
	final int channels;
	final String deviceType;
	final Ptz ptz;
	private final Properties mCfg;
	private final DahuaFront mDahua;
	private final RaySharpFront mRaySharp;

	private DvrStandIn(Properties cfg, int dahuaPort, int raysharpPort) throws IOException {
		login = cfg.getProperty("login");
		password = cfg.getProperty("password");
		channels = Integer.parseInt(cfg.getProperty("channels"));
		deviceType = cfg.getProperty("device.type");
		mCfg = cfg;
		ptz = new Ptz(cfg, channels);
		mDahua = new DahuaFront(this, dahuaPort);
		mRaySharp = new RaySharpFront(this, raysharpPort);
	}

	/** Starts serving; dahuaPort 0 takes a free port (see dahuaPort()); the RaySharp front takes a free port. */
	public static DvrStandIn start(Properties cfg, int dahuaPort) throws IOException {
		return start(cfg, dahuaPort, 0);
	}

	/** Starts serving; a port 0 takes a free port (see dahuaPort(), raysharpPort()). */
	public static DvrStandIn start(Properties cfg, int dahuaPort, int raysharpPort) throws IOException {
		return new DvrStandIn(cfg, dahuaPort, raysharpPort);
	}

	public int dahuaPort() {
		return mDahua.port();
	}

	public int raysharpPort() {
		return mRaySharp.port();
	}

	/** PTZ position of a channel (from 0): {pan, tilt, zoom}. */
	public int[] ptzPosition(int channel) {
		return ptz.position(channel);
	}

	public void close() {
		mDahua.close();
		mRaySharp.close();
	}

	/** Daily recording windows of a channel (from 0), in config order: {start second, end second, kind}. */
	List<int[]> recordings(int channel) {
		List<int[]> list = new ArrayList<int[]>();
		// Every day has the same windows from the config; a real DVR lists what it has actually
		// stored.
		String windows = mCfg.getProperty("record." + (channel + 1), "").trim();
		for (String w : windows.isEmpty() ? new String[0] : windows.split(",")) {
			String[] p = w.trim().split("[-/]");
			list.add(new int[] {seconds(p[0]), seconds(p[1]), Integer.parseInt(p[2])});
		}
		return list;
	}

	private static int seconds(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60;
	}

	/** Serves on the configured ports: args[0] is the config file, default stubs/dvr/dvr.properties. */
	public static void main(String[] args) throws Exception {
		Properties cfg = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/dvr/dvr.properties")) {
			cfg.load(in);
		}
		DvrStandIn dvr = start(cfg, Integer.parseInt(cfg.getProperty("dahua.port")), Integer.parseInt(cfg.getProperty("raysharp.port")));
		System.out.println("DVR stand-in: Dahua front on 127.0.0.1:" + dvr.dahuaPort() + ", RaySharp front on 127.0.0.1:" + dvr.raysharpPort());
		Thread.sleep(Long.MAX_VALUE);
	}
}
