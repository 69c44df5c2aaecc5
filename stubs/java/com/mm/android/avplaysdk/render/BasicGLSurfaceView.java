// Stand-in for the vendor SDK's GL play view: pulls frames from its player, keeps the last picture as a Bitmap and draws it with a Canvas (no GL renderer).
package com.mm.android.avplaysdk.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;

public class BasicGLSurfaceView extends GLSurfaceView implements IPlayView {
    private IViewListener m_listener;
    private AVPlayer m_player;
    private boolean m_bStarted;
    private boolean m_bRender = true;
    private boolean m_bEPTZ;
    private float m_scale = 1;
    private float m_translateX;
    private float m_translateY;
    private byte[] m_frame = new byte[0];
    private final int[] m_frameInfo = new int[2];
    private volatile Bitmap m_bitmap;

    public BasicGLSurfaceView(Context context)
    {
        super(context);
    }

    public void init(IViewListener listener)
    {
        m_listener = listener;
    }

    public void setPlayer(AVPlayer player)
    {
        m_player = player;
    }

    public void setFrameMode(boolean byFrame)
    {
        // Nothing to switch: in frame mode the player calls render() once per frame itself.
    }

    public void start()
    {
        m_bStarted = true;
    }

    public void stop()
    {
        m_bStarted = false;
    }

    public boolean getEnableRender()
    {
        return m_bRender;
    }

    public void enableRender(boolean bRender)
    {
        m_bRender = bRender;
    }

    public synchronized void render()
    {
        if (!m_bStarted || !m_bRender || m_player == null) {
            return;
        }
        int len;
        while ((len = m_player.decodeOneVideoFrame(m_frame, m_frameInfo, true)) > m_frame.length) {
            m_frame = new byte[len];
        }
        if (len > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(m_frame, 0, len);
            if (bitmap != null) {
                m_bitmap = bitmap;
                postInvalidate();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        Bitmap bitmap = m_bitmap;
        if (bitmap != null) {
            if (m_bEPTZ) {
                canvas.translate(m_translateX, m_translateY);
                canvas.scale(m_scale, m_scale);
            }
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (m_listener != null) {
            m_listener.onViewMessage(event.getActionMasked(), this, event.getPointerCount());
        }
        return super.onTouchEvent(event);
    }

    public void startEPTZ()
    {
        m_bEPTZ = true;
        postInvalidate();
    }

    public void stopEPTZ()
    {
        m_bEPTZ = false;
        postInvalidate();
    }

    public void scale(float scale)
    {
        m_scale *= scale;
        postInvalidate();
    }

    public void translate(float x, float y)
    {
        m_translateX += x;
        m_translateY += y;
        postInvalidate();
    }

    public void setIdentity()
    {
        m_scale = 1;
        m_translateX = 0;
        m_translateY = 0;
        postInvalidate();
    }

    public float getScale()
    {
        return m_scale;
    }

    public float getTranslateX()
    {
        return m_translateX;
    }

    public float getTranslateY()
    {
        return m_translateY;
    }
}
