// Stand-in for a DVR's cameras: draws a channel's picture (channel, device time, PTZ position) as a JPEG
// whose first segment after SOI is a COM segment holding "yyyy-MM-dd HH:mm:ss PTZ <pan> <tilt> <zoom>".
package standin.dvr;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

class Frames {
	static final int WIDTH = 352, HEIGHT = 288;

	static {
		System.setProperty("java.awt.headless", "true");
	}

	static byte[] jpeg(int channel, Date time, int[] ptz) throws IOException {
		String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
		String position = "PTZ " + ptz[0] + " " + ptz[1] + " " + ptz[2];
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(channel * 0.17f, 0.5f, 0.5f));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
		g.drawString("CH " + (channel + 1), 20, 50);
		g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 18));
		g.drawString(stamp, 20, HEIGHT - 20);
		g.drawString(position, 20, HEIGHT - 50);
		g.dispose();
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// Each frame is a whole drawn JPEG; a real DVR streams encoded video from its cameras.
		ImageIO.write(img, "jpg", jpg);
		byte[] body = jpg.toByteArray();
		byte[] text = (stamp + " " + position).getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(body, 0, 2);
		out.write(new byte[] {(byte) 0xFF, (byte) 0xFE, 0, (byte) (text.length + 2)});
		out.write(text);
		out.write(body, 2, body.length - 2);
		return out.toByteArray();
	}
}
