/*
 * Holds the id SCDevice assigned to one device, its IP, and that device's channel views. The list
 * starts empty and the getter returns the field itself. SCDevice adds and removes entries in place
 * through it.
 */
package com.bridanix.merchant.wrappers.raysharp.data;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {

    private int dvrId;
    private String ip;
    private List<PlayVideoData> playVideoDataList;

    public DeviceInfo(int dvrId, String ip) {
        super();

        this.playVideoDataList = new ArrayList<PlayVideoData>();

        this.dvrId = dvrId;
        this.ip = ip;
    }

    public int getDvrId() {
        return dvrId;
    }

    public void setDvrId(int dvrId) {
        this.dvrId = dvrId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public List<PlayVideoData> getPlayVideoDataList() {
        return playVideoDataList;
    }

    public void setPlayVideoDataList(List<PlayVideoData> playVideoDataList) {
        this.playVideoDataList = playVideoDataList;
    }

}
