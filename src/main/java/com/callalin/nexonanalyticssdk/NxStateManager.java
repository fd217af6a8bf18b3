package com.callalin.nexonanalyticssdk;

/** The module state: 0 stopped, 1 starting, 2 initialized. Logs are taken only while it is above 0. */
public class NxStateManager {
    static final int STATE_STOPPED = 0;
    static final int STATE_INITIALIZED = 2;

    private static final NxStateManager INSTANCE = new NxStateManager();
    private volatile int currentState = STATE_STOPPED;

    public static NxStateManager getInstance() { return INSTANCE; }

    boolean isValidModule() { return currentState > STATE_STOPPED; }

    public int getCurrentState() { return currentState; }

    void setCurrentState(int currentState) { this.currentState = currentState; }
}
