package com.lhcit.game.api.common;

/** Stand-in for the lhcit TianCity game SDK's LHUser (not served): a signed-in user and its session key. */
public class LHUser {
    private String uid;
    private final String cityKey;

    public LHUser(String uid, String cityKey) {
        this.uid = uid;
        this.cityKey = cityKey;
    }

    public String getCityKey() {
        return cityKey;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
