// Stand-in for the vendor SDK's AVPlaySDK: static entry points over AVPlayer (decoder DHPlayer) and voice capture.
package com.mm.android.avplaysdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.mm.android.audiorecord.IVoiceIntercomListener;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

public class AVPlaySDK {
    public enum SAMPLE_PERSEC { SAMPLE_PERSEC_8000, SAMPLE_PERSEC_16000, SAMPLE_PERSEC_48000 }

    public enum BIT_PERSAMPLE { BIT_PERSAMPLE_8, BIT_PERSAMPLE_16 }

    public enum CHANNEL { CHANNEL_MONO }

    public enum AUDIO_ENC_TYPE { AET_G711A, AET_G711U, AET_PCM16 }

    private static AudioRecord s_audioRecord;

    public static boolean startup(String strAppPackage)
    {
        // DHPlayer directly: AVPlayer.startup would also create a folder under /sdcard.
        return DHPlayer.startup(strAppPackage, null) == 0;
    }

    public static IPlayHandle openStream(Object file, int nDelayTime, int nType, boolean bPureAudio, Object userData)
    {
        AVPlayer player = new AVPlayer() {};
        return player.open(nDelayTime, bPureAudio) ? player : null;
    }

    public static void closeStream(IPlayHandle h)
    {
        if (h != null) {
            ((AVPlayer) h).close();
        }
    }

    public static boolean play(IPlayHandle h, IPlayView playView, IPlayListener listener)
    {
        return h != null && ((AVPlayer) h).play(playView, listener);
    }

    public static boolean stop(IPlayHandle h)
    {
        return h != null && ((AVPlayer) h).stop();
    }

    public static boolean inputData(IPlayHandle h, byte[] data, int nOffset, int nLen)
    {
        return h != null && ((AVPlayer) h).inputData(data, nOffset, nLen);
    }

    public static boolean snapPicture(IPlayHandle h, String strFileName, int nQuality)
    {
        return h != null && ((AVPlayer) h).snapPicture(strFileName, nQuality);
    }

    public static boolean openAudio(IPlayHandle h)
    {
        return h != null && ((AVPlayer) h).openAudio();
    }

    public static boolean closeAudio(IPlayHandle h)
    {
        return h != null && ((AVPlayer) h).closeAudio();
    }

    public static void EnableImageScale(IPlayHandle h, boolean isScale)
    {
        if (h != null) {
            ((AVPlayer) h).EnableImageScale(isScale);
        }
    }

    public static void enableRender(IPlayHandle h, boolean bRender)
    {
        if (h != null) {
            ((AVPlayer) h).enableRender(bRender);
        }
    }

    public static void scale(IPlayHandle h, float scale)
    {
        ((AVPlayer) h).scale(scale);
    }

    public static void translate(IPlayHandle h, float x, float y)
    {
        ((AVPlayer) h).translate(x, y);
    }

    public static void setIdentity(IPlayHandle h)
    {
        ((AVPlayer) h).setIdentity();
    }

    public static void startEPTZ(IPlayHandle h)
    {
        ((AVPlayer) h).startEPTZ();
    }

    public static void stopEPTZ(IPlayHandle h)
    {
        ((AVPlayer) h).stopEPTZ();
    }

    // Captures mono PCM from the microphone and hands it to the listener; G.711 is not encoded here.
    public static synchronized boolean openAudioRecord(final IVoiceIntercomListener listener, SAMPLE_PERSEC rate,
            BIT_PERSAMPLE bits, CHANNEL channel, AUDIO_ENC_TYPE encode)
    {
        if (s_audioRecord != null || encode != AUDIO_ENC_TYPE.AET_PCM16) {
            return false;
        }
        int hz = rate == SAMPLE_PERSEC.SAMPLE_PERSEC_16000 ? 16000 : rate == SAMPLE_PERSEC.SAMPLE_PERSEC_48000 ? 48000 : 8000;
        int format = bits == BIT_PERSAMPLE.BIT_PERSAMPLE_8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        final int size = AudioRecord.getMinBufferSize(hz, AudioFormat.CHANNEL_IN_MONO, format);
        if (size <= 0) {
            return false;
        }
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, hz, AudioFormat.CHANNEL_IN_MONO, format, size);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return false;
        }
        record.startRecording();
        s_audioRecord = record;
        new Thread() {
            public void run() {
                byte[] buf = new byte[size];
                int n;
                while ((n = record.read(buf, 0, size)) > 0) {
                    listener.onVoiceData(buf, 0, n);
                }
            }
        }.start();
        return true;
    }

    public static synchronized void closeAudioRecord()
    {
        if (s_audioRecord != null) {
            s_audioRecord.stop();
            s_audioRecord.release();
            s_audioRecord = null;
        }
    }
}
