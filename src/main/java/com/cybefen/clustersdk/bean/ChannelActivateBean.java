package com.cybefen.clustersdk.bean;

/**
 * Whether the server lets the ad channels report for this install.
 */
public class ChannelActivateBean {
    private boolean state;

    public boolean isState() {
        return state;
    }
}
