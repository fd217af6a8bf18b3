package kr.co.callalin.npaccount.auth.result.model;

/**
 * The kind of block put on the user's device.
 */
public class NXPToyNsrrsPenaltyInfo {
    public int type;

    public NXPToyNsrrsPenaltyInfo(int type) {
        this.type = type;
    }
}
