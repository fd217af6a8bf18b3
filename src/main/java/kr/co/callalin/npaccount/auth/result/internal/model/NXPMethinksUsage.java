/*
 * Immutable holder of three Methinks feature flags, set once through the constructor. Each can
 * method turns its flag into a boolean.
 */
package kr.co.callalin.npaccount.auth.result.internal.model;

/**
 * The service's Methinks setting from enterToy: each feature is on when its flag is 1.
 */
public class NXPMethinksUsage {
    private final int streaming;
    private final int survey;
    private final int screenshot;

    public NXPMethinksUsage(int streaming, int survey, int screenshot) {
        this.streaming = streaming;
        this.survey = survey;
        this.screenshot = screenshot;
    }

    /**
     * True only for exactly 1: a flag of 1 reads as on, while 0, 2 or -1 all read as off.
     */
    public boolean canStreaming() {
        return streaming == 1;
    }

    public boolean canSurvey() {
        return survey == 1;
    }

    public boolean canScreenshot() {
        return screenshot == 1;
    }

    @Override
    public String toString() {
        // Prints the raw ints, not the derived booleans.
        return "NXPMethinksUsage{streaming=" + streaming + ", survey=" + survey + ", screenshot=" + screenshot + "}";
    }
}
