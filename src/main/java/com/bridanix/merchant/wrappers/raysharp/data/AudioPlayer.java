/*
 * Plays raw 16-bit mono PCM through an Android AudioTrack in streaming mode. The constructor calls
 * init with zeros, so the track is built at 8000 Hz. write starts playback when the track is not
 * already playing and then queues the bytes. pause and stop discard queued data. destroy releases
 * the track and clears the flag so that init can build a new one.
 */
package com.bridanix.merchant.wrappers.raysharp.data;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AudioPlayer {
    int counter = 0;
    private String TAG = "audio";
    private AudioTrack _audio_track = null;
    /**
     * Guards init so that only one track is built until destroy clears this flag.
     */
    private boolean isinit = false;

    // Default Constructor
    public AudioPlayer() {
        init(0, 0, 0);
        Log.v(TAG, "audio init");
    }

    // Initialization; always mono 16-bit PCM, channel count is ignored
    public void init(int nSamples, int chnCnt, int bitDepth) {
        // bitDepth is only tested for zero, so a zero rate or a zero depth both give 8000 Hz.
        if (nSamples == 0 || bitDepth == 0) {
            Log.v(TAG, "AudioTrack param is error");
            nSamples = 8000;
        }

        // A second init with a different rate is ignored while a track exists.
        if (isinit == false) {
            int sampleRateInHz = nSamples;
            int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            // Twice the platform minimum; for example, a minimum of 640 bytes gives 1280.
            int bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat) << 1;
            _audio_track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig, audioFormat,
                    bufferSizeInBytes, AudioTrack.MODE_STREAM);

            isinit = true;
        } else {
            Log.v(TAG, "init audioTrack is inited");
        }
    }

    public boolean isAudioPlayerInit() {
        return isinit;
    }

    public void write(byte[] bb) {
        if (_audio_track != null) {
            play();
            // In streaming mode this call blocks until the bytes are queued.
            _audio_track.write(bb, 0, bb.length);
        }
    }

    public void play() {
        if (_audio_track != null && _audio_track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            _audio_track.play();
        }
    }

    public void pause() {
        if (_audio_track != null && _audio_track.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
            _audio_track.pause();
            // The flush drops audio that is queued but not yet played, so a later play starts with
            // new data.
            _audio_track.flush();
        }
    }

    public void stop() {
        if (_audio_track != null && _audio_track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            // Pausing and flushing first drops buffered audio, which stop alone in streaming mode
            // would play out.
            _audio_track.pause();
            _audio_track.flush();
            _audio_track.stop();
        }
    }

    /**
     * Stops and releases the track; isinit is cleared first so a later init builds a new one,
     * and errors from stop are ignored.
     */
    public void destroy() {
        if (_audio_track != null) {
            try {
                isinit = false;
                _audio_track.stop();
            } catch (Exception ex) {
            }
            _audio_track.release();
            _audio_track = null;
        }
    }
}
