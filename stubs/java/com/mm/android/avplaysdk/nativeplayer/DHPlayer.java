// Stand-in for the vendor SDK's native decoder DHPlayer, in plain Java: frames are JPEG images whose first segment is a COM holding the device time.
package com.mm.android.avplaysdk.nativeplayer;

import com.mm.android.avplaysdk.render.IRenderListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

public class DHPlayer {
    private static final Hashtable<Long, Player> s_players = new Hashtable<Long, Player>();
    private static long s_lastHandle = 0;

    private static class Player {
        IRenderListener listener;
        boolean playing;
        boolean sound;
        boolean recording;
        byte[] frame;
        int[] frameSize;
        boolean fresh;
        int width = -1;
        int height = -1;
        int second;
        int frames;
        int fps;
        boolean fullSecond;
    }

    public static int startup(String strAppPath, String strPlayBackDir)
    {
        // Nothing to load: this decoder is plain Java.
        return 0;
    }

    public static boolean cleanup()
    {
        s_players.clear();
        return true;
    }

    public static synchronized long createPlayer(int nType, int nDelayTime, boolean bPureAudio)
    {
        s_players.put(++s_lastHandle, new Player());
        return s_lastHandle;
    }

    public static void destroyPlayer(long player)
    {
        s_players.remove(player);
    }

    public static void setRenderListener(long player, IRenderListener listener)
    {
        Player p = s_players.get(player);
        if (p != null) {
            p.listener = listener;
        }
    }

    public static boolean play(long player, int nThreshold)
    {
        Player p = s_players.get(player);
        if (p != null) {
            p.playing = true;
        }
        return p != null;
    }

    public static void stop(long player)
    {
        Player p = s_players.get(player);
        if (p != null) {
            p.playing = false;
        }
    }

    public static void resetPlayer(long player)
    {
        Player p = s_players.get(player);
        if (p != null) {
            synchronized (p) {
                p.frame = null;
                p.fresh = false;
            }
        }
    }

    // Keeps the frame for the view; reports size (3) or an undecodable stream (2) when it changes,
    // the position in seconds (the device's wall clock read as UTC) when the device second changes,
    // and the frame count of each full device second as the frame rate (4) when that changes.
    public static boolean inputData(long player, byte[] buf, int off, int len)
    {
        Player p = s_players.get(player);
        if (p == null || !p.playing) {
            return false;
        }
        int[] size = frameSize(buf, off, len);
        int time = deviceTime(buf, off, len);
        boolean sizeChanged, secondChanged, fpsChanged = false;
        synchronized (p) {
            sizeChanged = size[0] != p.width || size[1] != p.height;
            p.width = size[0];
            p.height = size[1];
            if (p.width > 0) {
                p.frame = Arrays.copyOfRange(buf, off, off + len);
                p.frameSize = size;
                p.fresh = true;
            }
            secondChanged = time != 0 && time != p.second;
            if (secondChanged) {
                if (p.fullSecond && p.frames != p.fps) {
                    p.fps = p.frames;
                    fpsChanged = true;
                }
                p.fullSecond = p.second != 0;
                p.second = time;
                p.frames = 0;
            }
            p.frames++;
        }
        IRenderListener l = p.listener;
        if (l != null) {
            if (sizeChanged) {
                l.onVideoInfo(p.width > 0 ? 3 : 2, p.fps, p.width, p.height, time);
            }
            if (fpsChanged) {
                l.onVideoInfo(4, p.fps, p.width, p.height, time);
            }
            if (secondChanged) {
                l.onPlayPosition(time);
            }
            if (p.recording) {
                l.onFrameData(buf, off, len);
            }
        }
        return p.width > 0;
    }

    // Hands out the latest frame (JPEG bytes) once: returns its length, or 0 when no new frame
    // came; it is copied only when bDecode is set and rgbData can hold it. dataInfo gets its size.
    public static int decodeOneVideoFrame(long player, byte[] rgbData, int[] dataInfo, boolean bDecode)
    {
        Player p = s_players.get(player);
        if (p == null) {
            return -1;
        }
        synchronized (p) {
            if (!p.fresh) {
                return 0;
            }
            dataInfo[0] = p.frameSize[0];
            dataInfo[1] = p.frameSize[1];
            if (bDecode && p.frame.length <= rgbData.length) {
                System.arraycopy(p.frame, 0, rgbData, 0, p.frame.length);
                p.fresh = false;
            }
            return p.frame.length;
        }
    }

    public static boolean snapPicture(long player, String strFileName, int nQuality)
    {
        Player p = s_players.get(player);
        byte[] frame = (p == null) ? null : p.frame;
        if (frame == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(strFileName);
            try {
                out.write(frame);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean playSound(long player)
    {
        Player p = s_players.get(player);
        if (p != null) {
            p.sound = true;
        }
        return p != null;
    }

    public static boolean stopSound(long player)
    {
        Player p = s_players.get(player);
        boolean wasOn = p != null && p.sound;
        if (p != null) {
            p.sound = false;
        }
        return wasOn;
    }

    public static void startRecord(long player)
    {
        Player p = s_players.get(player);
        if (p != null) {
            p.recording = true;
        }
    }

    public static void stopRecord(long player)
    {
        Player p = s_players.get(player);
        if (p != null) {
            p.recording = false;
        }
    }

    public static void setScaleImage(long player, boolean bScale)
    {
        // Frames are handed out whole; the view scales them to its size.
    }

    // First and last device time (seconds, as onPlayPosition) of the frames recorded in a file.
    public static boolean getFileInfo(long player, String strFilePath, int[] times)
    {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(strFilePath).toPath());
        } catch (IOException e) {
            return false;
        }
        times[0] = 0;
        for (int i = 0; i + 4 < data.length; i++) {
            int time = deviceTime(data, i, data.length - i);
            if (time != 0) {
                if (times[0] == 0) {
                    times[0] = time;
                }
                times[1] = time;
            }
        }
        return times[0] != 0;
    }

    private static int u16(byte[] buf, int i)
    {
        return ((buf[i] & 0xFF) << 8) | (buf[i + 1] & 0xFF);
    }

    // Width and height from the JPEG SOF segment; 0, 0 when buf holds no JPEG.
    private static int[] frameSize(byte[] buf, int off, int len)
    {
        int end = off + len;
        if (len > 4 && (buf[off] & 0xFF) == 0xFF && (buf[off + 1] & 0xFF) == 0xD8) {
            for (int i = off + 2; i + 9 <= end && (buf[i] & 0xFF) == 0xFF; i += 2 + u16(buf, i + 2)) {
                int marker = buf[i + 1] & 0xFF;
                if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                    return new int[] { u16(buf, i + 7), u16(buf, i + 5) };
                }
            }
        }
        return new int[] { 0, 0 };
    }

    // Device time of a frame from its COM segment, in seconds since 1970 with the wall clock read as UTC; 0 if none.
    private static int deviceTime(byte[] buf, int off, int len)
    {
        if (len < 25 || (buf[off] & 0xFF) != 0xFF || (buf[off + 1] & 0xFF) != 0xD8
                || (buf[off + 2] & 0xFF) != 0xFF || (buf[off + 3] & 0xFF) != 0xFE || u16(buf, off + 4) < 21) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return (int) (format.parse(new String(buf, off + 6, 19, StandardCharsets.US_ASCII)).getTime() / 1000);
        } catch (ParseException e) {
            return 0;
        }
    }
}
