/*
 * Drives a native player handle and shows its video. open creates the handle, and play registers
 * this object as the native render listener and starts native playback. When a view is given, play
 * also starts a Timer whose period follows the stream frame rate and the speed step, and each tick
 * asks the view to render. Native callbacks arrive through the IRenderListener methods and go on
 * to the listener, the audio renderer and the file recorder. The status, speed, frame-mode and
 * sound flags are shared by those callbacks, the timer task and controlAudio, which decides
 * whether native sound runs. Calls need the order startup, open, play, stop, close, and cleanup
 * ends the engine.
 */
package com.mm.android.avplaysdk;

import android.util.Log;

import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.avplaysdk.render.AudioRender;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.mm.android.avplaysdk.render.IRenderListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AVPlayer implements IPlayHandle, IRenderListener {
    /**
     * Bounds for m_nSpeed, which setPlaySpeed moves in steps of 2, so the reachable values are -4,
     * -2, 0, 2 and 4.
     */
    private static final int MIN_RATE = -4;
    private static final int MAX_RATE = 4;
    /**
     * Joined with the playback directory by initPlaybackDir.
     */
    private static final String FILE_DIR_BASE = "/sdcard";
    
    /**
     * The render timer task draws only in PS_PLAY, so any other state silences rendering without
     * stopping the timer.
     */
    enum PLAY_STATUS{
        PS_INIT, PS_PLAY, PS_PAUSE, PS_STOP
    };
    
    /**
     * Handle from DHPlayer.createPlayer; zero means no player, and most methods check for it
     * before calling native code.
     */
    protected long m_nativePlayer;
    private Timer m_timer;
    private RenderTimerTask m_task;
    private IPlayView m_playView;
    protected IPlayListener m_playListener;
    private PLAY_STATUS m_ePlayStatus;		// play status
    /**
     * Source frame rate, 25 until the stream reports another through onVideoInfo; changePlaySpeed
     * derives the timer period from it.
     */
    private int m_nFrameRate;
    /**
     * Last reported resolution, zero until the first report; stop treats a zero size as a reason
     * to disable rendering.
     */
    private int m_nWidth;
    private int m_nHeight;
    private int m_nSpeed;
    private AudioRender m_audioRender;
    private FileRecorder m_record;
    /**
     * In frame mode the timer task skips rendering, and frames are drawn only through
     * playOneFrame.
     */
    private boolean m_byFrame;
    /**
     * Whether the caller wants sound; controlAudio starts or stops native sound only when this is
     * set.
     */
    private boolean m_playSound;
    
    protected int ENGINE_MIN_THRESHOLD = 5000;		// min play buffer threshold
    
    public AVPlayer() {
        m_nativePlayer = 0;
        m_timer = null;
        m_task = null;
        m_playView = null;
        m_playListener = null;
        m_ePlayStatus = PLAY_STATUS.PS_INIT;
        m_nFrameRate = 25;
        m_nWidth = 0;
        m_nHeight = 0;
        m_nSpeed = 0;
        m_audioRender = null;
        m_record = null;
        m_byFrame = false;
        m_playSound = false;
    }

    /**
     * Maps the native startup code to this API: 0 stays 0, -1 becomes -10, -2 becomes -11, and
     * anything else becomes -1. A failure to create the playback directory then overrides the
     * result with -1, even after a successful engine start.
     */
    public static final int startup(String strAppPath, String strPlayBackDir)
    {
    	int ret = 0;
        // init engine
        int nInitRetValue = DHPlayer.startup(strAppPath, strPlayBackDir);
    	if (nInitRetValue == 0) {
    		ret = 0;
    	} else if (-1 == nInitRetValue) {
    		ret = -10;
    	}
    	else if (-2 == nInitRetValue) {
    		ret = -11;
    	}
    	else {
    		ret = -1;
    	}
        
        // init playback directory
        if (initPlaybackDir(strPlayBackDir) == false) {
            ret = -1;
        }
        
        return ret;
    }

    /**
     * Builds "/sdcard/<dir>" and returns true when it already exists; otherwise returns whether
     * mkdirs could create it.
     */
    private static boolean initPlaybackDir(String strAppPath) 
    {
        boolean retValue = true;
        //play back dir
        String fileDir = String.format("%s/%s", FILE_DIR_BASE, strAppPath);
        File file = new File(fileDir);
        if (file.exists() == false) {
            retValue = file.mkdirs();
        }
        return retValue;
    }
    
    public static final boolean cleanup()
    {
        return DHPlayer.cleanup();
    }
    
    public void setPlayOneFrameMode(boolean byFrame)
    {
        m_byFrame = byFrame;
        // Frame mode turns native sound off, and leaving it turns sound back on if it was
        // requested.
        controlAudio();
        // Without a play view (not yet playing, or playing without one) only the mode is kept.
        if (m_playView != null) {
            m_playView.setFrameMode(byFrame);
        }
    }
    
    public void playOneFrame()
    {
        // Single-frame stepping works only in frame mode while playing on a view.
        if (m_ePlayStatus == PLAY_STATUS.PS_PLAY && m_byFrame && m_playView != null) {
            m_playView.render();
        }
    }
    
    /**
     * The handle is stored even when creation returns zero, and the result is true only for a
     * nonzero handle.
     */
    public boolean open(int nDelayTime, boolean bPureAudio)
    {
        boolean bOpened = false;
        // create player
        m_nativePlayer = DHPlayer.createPlayer(0, nDelayTime, bPureAudio);
        if (0 != m_nativePlayer) {
            changePlayStatus(PLAY_STATUS.PS_INIT);
            bOpened = true;
        }
        
        return bOpened;
    }
    
    public void close()
    {
        // Clearing the flag keeps later speed or frame-mode changes from restarting native sound.
        m_playSound = false;
        
        if (0 != m_nativePlayer) {
            // destroy player
            DHPlayer.destroyPlayer(m_nativePlayer);
            m_nativePlayer = 0;
            changePlayStatus(PLAY_STATUS.PS_INIT);
        }
    }
    
    public boolean play(IPlayView playView, IPlayListener playListener)
    {
        boolean bRetValue = false;
        
        if (0 == m_nativePlayer) {
            bRetValue = false;
        } else {
            m_playView = playView;
            m_playListener = playListener;
            // Routes native video, audio and frame callbacks to this object's IRenderListener
            // methods.
            DHPlayer.setRenderListener(m_nativePlayer, this);
    
            // play
            bRetValue = DHPlayer.play(m_nativePlayer, 1000);
            if (bRetValue == true) {
                changePlayStatus(PLAY_STATUS.PS_PLAY);
            }
            
            // if player view not null, then start render thread for display
            if (m_playView != null) {
                // The view gets this player so it can decode frames through decodeOneVideoFrame
                // when the timer asks it to render.
                m_playView.setPlayer(this);
                m_playView.start();
                // Starts the render timer at the current frame rate and speed.
                changePlaySpeed(m_nFrameRate);
            }
        }
        
        return bRetValue;
    }
    
    public boolean stop()
    {
        boolean bStopped = false;
        boolean render = false;
        
        m_playSound = false;

        if (0 != m_nativePlayer) {
            if (m_playView != null) {
                changePlayStatus(PLAY_STATUS.PS_PLAY);
                // Keeps the view's render flag so it can be restored once native playback has
                // stopped.
                render = m_playView.getEnableRender();
                if (m_byFrame || m_nWidth == 0 || m_nHeight == 0) {		// disable render while stopping; the previous state is restored afterwards
                    m_playView.enableRender(false);
                }

                m_playView.stop();
                // stop render thread, under the lock of changePlaySpeed and frameRateChanged
                synchronized (this) {
                    if (m_task != null) {
                        m_task.cancel();
                        m_task = null;
                    }

                    if (m_timer != null) {
                        m_timer.cancel();
                        // Nulling the timer tells frameRateChanged that no render timer is
                        // running, so it will not start one again.
                        m_timer = null;
                    }
                }
            }
            
            DHPlayer.stop(m_nativePlayer);
            // PS_STOP makes any timer tick that is still in flight skip rendering.
            changePlayStatus(PLAY_STATUS.PS_STOP);
            if (m_playView != null) {
                m_playView.enableRender(render);
            }
            bStopped = true;
        }
        
        return bStopped;
    }
    
    public boolean resetPlayer()
    {
        boolean bReset = false;
        
        if (0 == m_nativePlayer) {
            bReset = false;
        } else {
            // The native reset result is ignored; true only means a handle existed.
            DHPlayer.resetPlayer(m_nativePlayer);
            bReset = true;
        }
        
        return bReset;
    }
    
    public boolean inputData(byte[] streamData, int nOffset, int nDataLen)
    {
        // The handle goes to native code without a check, even when it is zero.
        return DHPlayer.inputData(m_nativePlayer, streamData, nOffset, nDataLen);
    }
    
    public boolean setPlayPos(int nPlayTime)
    {	
        // The requested time is ignored and success is always reported.
        return true;		
    }
    
    public boolean pause(boolean bPause)
    {
        // Only the status changes; the native player is not told, and the timer keeps ticking but
        // draws nothing while paused.
        changePlayStatus(bPause ? PLAY_STATUS.PS_PAUSE : PLAY_STATUS.PS_PLAY);
        return true;
    }

    public boolean setPlaySpeed(int nMultiSpeed)
    {
    	boolean bChanged = false;
        // 1 adds a step, -1 removes one and 0 resets to normal speed. Any other value leaves the
        // speed unchanged but still restarts the timer below.
        switch(nMultiSpeed) {
            case 1:
                m_nSpeed += 2;
                break;
            case -1:
                m_nSpeed -= 2;
                break;
            case 0:
                m_nSpeed = 0;
                break;
        }
        
        // A value out of range is clamped and false is returned without restarting the timer. For
        // example, at speed 4 a further 1 gives 6, which is clamped back to 4 and returns false;
        // at speed 2 it gives 4, returns true and renders at 4 times the frame rate.
        if (m_nSpeed < MIN_RATE) {
            m_nSpeed = MIN_RATE;
        } else if (m_nSpeed > MAX_RATE) {
            m_nSpeed = MAX_RATE;
        } else {
            controlAudio();
            changePlaySpeed(m_nFrameRate);
            bChanged = true;
        }

        return bChanged;
    }
    
    public int getPlaySpeed()
    {
        return m_nSpeed;
    }
    
    public boolean snapPicture(String strFileName, int nQuality)
    {
        // A snapshot needs a play view; without one false is returned without calling native code.
        return (m_playView == null) ? false : DHPlayer.snapPicture(m_nativePlayer, strFileName, nQuality);
    }
    
    public boolean openAudio()
    {
        boolean bOpened = false;
        if (0 != m_nativePlayer) {
            // The wish for sound is kept even when sound cannot start yet, so controlAudio can
            // start it once speed is back to 0 and frame mode is off; openAudio then returns
            // false.
            m_playSound = true;
            
            if ( (m_nSpeed == 0) && (!m_byFrame) ) {
                bOpened = DHPlayer.playSound(m_nativePlayer);
            }
        }
        
        return bOpened;
    }
    
    public boolean closeAudio()
    {
        // True only when the audio renderer stopped and the native stop succeeded. With no
        // renderer yet the result is always false.
        boolean close = false;
        if (m_audioRender != null) {
            if (m_audioRender.stopSound()) {
                close = true;
            }
        }
        
        if (!DHPlayer.stopSound(m_nativePlayer)) {
                close = false;
        }
        
        m_playSound = false;
        
        return close;
    }
    
    private void controlAudio()
    {
        if (m_playSound) {
            // Native sound runs only at normal speed outside frame mode; fast, slow or stepped
            // playback is silent.
            if ( (m_nSpeed == 0) && (!m_byFrame) ) {
                DHPlayer.playSound(m_nativePlayer);
            } else {
                DHPlayer.stopSound(m_nativePlayer);
            }
        }
    }
    
	public short getAudioVolume()
    {
        // -1 until a valid onAudioInfo has created the renderer.
        return (m_audioRender == null) ? (short) -1 : m_audioRender.getVolume();
    }
    
    public boolean setAudioVolume(short nVolume)
    {
        return (m_audioRender == null) ? false : m_audioRender.setVolume(nVolume);
    }

    public void onVideoInfo(int nInfoType, final int nFrameRate, int nWidth, int nHeight, int nTime)
    {
        // Type 2 reports an unsupported stream, 3 a resolution, and 4 a frame rate; other types
        // and nTime are ignored.
        switch(nInfoType) {
            case 2:
                // stream not supported
                if (m_playListener != null) {
                    m_playListener.onNotSupportStream(this);
                }
                break;
            case 3:
                resolutionChanged(nWidth, nHeight);
                break;
            case 4:
            	// new thread for change play speed when framerate changed
            	new Thread(new Runnable() { 
           		 public void run() {  
           			frameRateChanged(nFrameRate);
                    }  
                 }).start();
                break;
        }
    }

    /**
     * Shares the object monitor with changePlaySpeed and stop's timer teardown, and any exception
     * is only printed.
     */
    private synchronized void frameRateChanged(int nFrameRate)
    {
        try {
        	// A zero rate is ignored, which keeps the timer period computation from dividing by
        	// zero. Only a running render timer is rebuilt, so none starts again after stop().
        	if ((nFrameRate != m_nFrameRate) && nFrameRate != 0) {
        		m_nFrameRate = nFrameRate;
        		if (m_timer != null) {
        			changePlaySpeed(m_nFrameRate);
        		}
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    private void resolutionChanged(int nWidth, int nHeight)
    {
        //resolution
        if (nWidth != m_nWidth || nHeight != m_nHeight) {
            if (m_playListener != null) {
                m_playListener.onSolutionChanged(this, nWidth, nHeight);
            }
            m_nWidth = nWidth;
            m_nHeight = nHeight;
        }
    }

    public void onAudioInfo(int nChannels, int nBitsPerSample, int nSamplesPerSecond)
    {
    	System.out.println("nChannels = " + nChannels + ", nBitsPerSample = " + nBitsPerSample + ", nSamplesPerSecond = " + nSamplesPerSecond);
        // A -1 in any field marks an unsupported audio format.
        if ((-1 != nChannels) && (-1 != nBitsPerSample) && (-1 != nSamplesPerSecond)) {
            if (m_audioRender == null) {
                m_audioRender = new AudioRender();
                if (m_audioRender == null) {
                    return;
                }
            }
            
            // The renderer is created on first use and stopped before it restarts with the new
            // format.
            m_audioRender.stopSound();
            m_audioRender.playSound(nChannels, nBitsPerSample, nSamplesPerSecond);
        } else {
            PlayEvent playEvent = new PlayEvent();
            playEvent.NotSupportAudioFormat = true;
            if (m_playListener != null) {
                // The renderer is stopped only when a listener is there to receive the
                // unsupported-format event.
                if (m_audioRender != null) {
                    m_audioRender.stopSound();
                }
                m_playListener.onPlayStatus(playEvent);
            } else {
                Log.d("aa", "m_playListener null");
            }
        }
    }

    public void onAudioData(byte[] audioData, int nOffset, int nDataLen) 
    {
        // Audio data is dropped until a valid format has created the renderer.
        if (m_audioRender != null) {
            m_audioRender.inputData(audioData, nOffset, nDataLen);
        }
    }

    public void onLostFrame()
    {
        if (m_playListener != null) {
            m_playListener.onLostFrame(this);
        }
    }
    
    public void onListInfo(int nListSize)
    {
    }

    public void onPlayPosition(int nCurTime)
    {
        if (m_playListener != null) {
            // The second and third arguments are always passed as 0.
            m_playListener.onPlayPosition(this, 0, 0, nCurTime);
        }
    }
    
    public void onFrameData(byte[] avData, int nOffset, int nLen)
    {
        if (m_record != null) {
            // Frames are written only while a recording is open.
            if (m_record.isRecording() == true) {
                if (m_record.recordData(avData, nOffset, nLen) == false) {
                    // A failed write is reported as SDCardFull and ends recording only when a
                    // listener is set; without one, recording continues.
                    if (m_playListener != null) {
                        PlayEvent event = new PlayEvent();
                        event.SDCardFull = true;
                        m_playListener.onPlayStatus(event);
                        stopRecord();
                    }
                }
            }
        }
    }
    
    private void changePlayStatus(PLAY_STATUS ePlayStatus)
    {
        synchronized(m_ePlayStatus) {
            m_ePlayStatus = ePlayStatus;
        }
    }
    
///////////////////////////////////////////////////////////////////////////////
// utils
    
    public long getNativePlayer()
    {
        return m_nativePlayer;
    }
    
    /**
     * Replaces any running timer, since a cancelled Timer or TimerTask cannot be scheduled again,
     * and renders at a fixed rate from time zero.
     */
    private synchronized void changePlaySpeed(int nFrameRate)
    {
        // Without a play view there is nothing to render, so no render timer is started.
        if (m_playView == null) {
            return;
        }

        if (m_task != null) {
            m_task.cancel();
        }
        
        if (m_timer != null) {
            m_timer.cancel();
        }

        m_task = new RenderTimerTask();
        m_timer = new Timer();
        
        float nCurFrameRate;
        // At 25 fps, speed 0 gives 1000/25 = 40 ms. Speed 2 gives 50 fps and 20 ms, speed 4 gives
        // 100 fps and 10 ms, speed -2 gives 12.5 fps and 80 ms, and speed -4 gives 6.25 fps and
        // 160 ms.
        if (m_nSpeed < 0) {
            nCurFrameRate = (float)nFrameRate / (-m_nSpeed);
            // If the rate is not positive, 1 fps is used, which gives a 1000 ms period.
            if (nCurFrameRate <= 0) {
                nCurFrameRate = 1;
            }
        } else if (m_nSpeed > 0) {
            nCurFrameRate = m_nSpeed * nFrameRate;
        } else {
            nCurFrameRate = nFrameRate;
        }
        
        int nPeriod = (int)(1000 / nCurFrameRate);
        m_timer.scheduleAtFixedRate(m_task, 0, nPeriod);
    }
    
    public int decodeOneVideoFrame(byte[] rgbData, int[] dataInfo, boolean bDecode)
    {
        // -1 when there is no native player.
        return (m_nativePlayer != 0) ? DHPlayer.decodeOneVideoFrame(m_nativePlayer, rgbData, dataInfo, bDecode) : -1;
    }
    
    public void enableRender(boolean bRender)
    {   
        if (m_playView != null) {
            m_playView.enableRender(bRender);
        }
    }
    
///////////////////////////////////////////////////////////////////////////////
// record

    public boolean startRecord(String strFilePath)
    {
        // A single recorder is created lazily and reused for every recording.
        if (m_record == null) {
            m_record = new FileRecorder();
        }
        
        // Native recording starts only after the file opened, so a failed open leaves the native
        // side untouched.
        boolean bRet = m_record.openRecord(strFilePath);
        if (bRet == false) {
            return false;
        }
        
        DHPlayer.startRecord(m_nativePlayer);
        
        return true;
    }
    
    public void stopRecord()
    {
        // Without a recorder nothing was ever recorded, so there is nothing to stop.
        if (m_record != null) {
            DHPlayer.stopRecord(m_nativePlayer);
            m_record.closeRecord();
        }
    }
    
    public void EnableImageScale(boolean isScale)
    {
    	// Needs an open player; otherwise the call does nothing.
    	if (0 != m_nativePlayer) {
    		DHPlayer.setScaleImage(m_nativePlayer, isScale);
    	}
    }
    
    public void scale(float scale)
    {
    	if (m_playView != null) {
    		// The view transform calls require the play view to be a BasicGLSurfaceView, and
    		// without a view they do nothing.
    		BasicGLSurfaceView playView = (BasicGLSurfaceView)m_playView;
    		playView.scale(scale);
    	}
    }
    
    public void translate(float x, float y)
    {
    	if (m_playView != null) {
    		BasicGLSurfaceView playView = (BasicGLSurfaceView)m_playView;
    		playView.translate(x, y);
    	}
    }
    
    public void setIdentity()
    {
    	if (m_playView != null) {
    		BasicGLSurfaceView playView = (BasicGLSurfaceView)m_playView;
    		playView.setIdentity();
    	}
    }
    
	public void startEPTZ()
	{
    	if (m_playView != null) {
    		BasicGLSurfaceView playView = (BasicGLSurfaceView)m_playView;
    		playView.startEPTZ();
    	}
	}

	public void stopEPTZ()
	{
    	if (m_playView != null) {
    		BasicGLSurfaceView playView = (BasicGLSurfaceView)m_playView;
    		playView.stopEPTZ();
    	}
	}
    
    public float getScale()
    {
    	// -1 signals that no play view exists; the translate getters below use the same value.
    	float scale = -1;
    	if (m_playView != null) {
    		BasicGLSurfaceView playView = (BasicGLSurfaceView)m_playView;
    		scale = playView.getScale();
    	}
    	return scale;
    }
    
    public float getTranslateX()
    {
    	float translateX = -1;
    	if (m_playView != null) {
    		BasicGLSurfaceView playView = (BasicGLSurfaceView)m_playView;
    		translateX = playView.getTranslateX();
    	}
    	return translateX;
    }
    
    public float getTranslateY()
    {
    	float translateY = -1;
    	if (m_playView != null) {
    		BasicGLSurfaceView playView = (BasicGLSurfaceView)m_playView;
    		translateY = playView.getTranslateY();
    	}
    	return translateY;
    }

///////////////////////////////////////////////////////////////////////////////
// RenderTimerTask
    class RenderTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread at each period and draws only while playing outside frame mode.
         */
        public void run() {
            if (m_ePlayStatus == PLAY_STATUS.PS_PLAY && !m_byFrame) {
                m_playView.render();
            }
        }
    }
}
