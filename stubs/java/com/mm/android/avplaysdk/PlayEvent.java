// Stand-in for the vendor SDK's PlayEvent: the status flags a player reports.
package com.mm.android.avplaysdk;

public class PlayEvent {
    public boolean SDCardFull;
    public boolean NoRight;
    public boolean NotSupportAudioFormat;
}
