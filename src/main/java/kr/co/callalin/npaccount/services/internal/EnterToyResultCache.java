package kr.co.callalin.npaccount.services.internal;

/**
 * A maintenance or too-busy enterToy answer kept so that it is replayed, not asked again, until
 * its next sending time.
 */
public class EnterToyResultCache {
    /** How long an answer is replayed. */
    public static final long CACHE_DURATION_MILLIS = 60_000L;

    private final long nextSendingTime;
    private final String enterToyResultJsonString;

    /** savedTime: when the answer came; it is replayed for CACHE_DURATION_MILLIS from then. */
    public EnterToyResultCache(long savedTime, String enterToyResultJsonString) {
        this.nextSendingTime = savedTime + CACHE_DURATION_MILLIS;
        this.enterToyResultJsonString = enterToyResultJsonString;
    }

    public long getNextSendingTime() {
        return nextSendingTime;
    }

    public String getEnterToyResultJsonString() {
        return enterToyResultJsonString;
    }
}
