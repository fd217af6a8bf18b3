package com.lhcit.game.api.util;

/** Stand-in for the lhcit TianCity game SDK's LHCheckSupport (not served): this stand-in has no user center. */
public class LHCheckSupport {
    private static final LHCheckSupport instance = new LHCheckSupport();

    public static LHCheckSupport getCheckSupport() {
        return instance;
    }

    public boolean isSupportUserCenter() {
        return false;
    }
}
