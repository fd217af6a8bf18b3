package com.lhcit.game.api.common;

/** Stand-in for the lhcit TianCity game SDK's LHChannelInfo (not served): the channel the game ships on. */
public class LHChannelInfo {
    private final String channelId;
    private final String tsiAppId;

    public LHChannelInfo(String channelId, String tsiAppId) {
        this.channelId = channelId;
        this.tsiAppId = tsiAppId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getTsiAppId() {
        return tsiAppId;
    }
}
