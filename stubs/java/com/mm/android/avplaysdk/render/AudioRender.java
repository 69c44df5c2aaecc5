// Stand-in for the vendor SDK's AudioRender: keeps the volume and the playing state; it has no audio output.
package com.mm.android.avplaysdk.render;

public class AudioRender {
    private boolean m_playing;
    private short m_volume;

    public boolean playSound(int nChannels, int nBitsPerSample, int nSamplesPerSecond)
    {
        m_playing = true;
        return true;
    }

    public boolean stopSound()
    {
        boolean wasPlaying = m_playing;
        m_playing = false;
        return wasPlaying;
    }

    public boolean inputData(byte[] audioData, int nOffset, int nDataLen)
    {
        return m_playing;
    }

    public short getVolume()
    {
        return m_volume;
    }

    public boolean setVolume(short nVolume)
    {
        m_volume = nVolume;
        return true;
    }
}
