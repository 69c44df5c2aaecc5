/*
 * Pairs one channel number with the OpenGLSurfaceView it draws on. SCDevice's addPlayVideoData
 * adds an entry only when none exists for that channel on the device, and lookups and removal
 * match by channel.
 */
package com.bridanix.merchant.wrappers.raysharp.data;

import com.bridanix.merchant.wrappers.raysharp.widget.OpenGLSurfaceView;

public class PlayVideoData {

    private int channel;
    private OpenGLSurfaceView openGLSurfaceView;

    public PlayVideoData(int channel, OpenGLSurfaceView openGLSurfaceView) {
        super();
        this.channel = channel;
        this.openGLSurfaceView = openGLSurfaceView;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public OpenGLSurfaceView getOpenGLSurfaceView() {
        return openGLSurfaceView;
    }

    public void setOpenGLSurfaceView(OpenGLSurfaceView openGLSurfaceView) {
        this.openGLSurfaceView = openGLSurfaceView;
    }

}
