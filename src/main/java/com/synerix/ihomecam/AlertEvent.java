package com.synerix.ihomecam;

import com.mars.cloud.P2PCommand;

/**
 * One recorded event as the event list reads it from the device. channel is the 0-based index,
 * channelDisplay the 1-based number shown.
 */
public class AlertEvent {
    public String title = "";
    public int channel;
    public int channelDisplay;
    public int event;
    public int status;
    public int timeOffset;
    public P2PCommand.STimeDay eventTime;
    public long eventUTCTime;
    public long eventLocalTime;
    public boolean hadPlayed = false;
}
