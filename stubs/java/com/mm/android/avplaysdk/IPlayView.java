// Stand-in for the vendor SDK's IPlayView: a view that shows the frames of an AVPlayer.
package com.mm.android.avplaysdk;

public interface IPlayView {
    void setFrameMode(boolean byFrame);

    void render();

    void setPlayer(AVPlayer player);

    void start();

    void stop();

    boolean getEnableRender();

    void enableRender(boolean bRender);
}
