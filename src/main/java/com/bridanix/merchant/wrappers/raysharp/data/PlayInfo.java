/*
 * Enum that gives each named message or PTZ command a fixed int, read through getValue. Every
 * listed constant passes its code to the int constructor.
 */
package com.bridanix.merchant.wrappers.raysharp.data;

public enum PlayInfo {

    /**
     * The PTZ codes are small numbers, while the message codes run from hundreds to thousands.
     */
    NetMsgLoginSuccess(101), NetMsgLoginFail(105), NetMsgPreviewOpenStreamSuccess(
            202), NetMsgPreviewOpenStreamFail(203), NetMsgPTZUp(1), NetMsgPTZDown(
            2), NetMsgPTZLeft(3), NetMsgPTZRight(4), NetMsgPTZZoomIn(11), NetMsgPTZZoomOut(
            12),
    NetMsgPTZCallPreset(93), NetMsgRecordPlayOpenStreamSuccess(304), NetMsgRecordPlayOpenStreamFail(
            305), NetMsgSearchMonthDone(1001), NetMsgSearchDayDone(1002);

    int value;

    private PlayInfo() {

    }


    public int getValue() {
        return value;
    }

    PlayInfo(int value) {
        this.value = value;
    }
}
