package com.callalin.core.android;

/**
 * The name (so spelled) under which some modules reach NXPApplicationLifeCycleManager.
 */
public class NXPApplictaionLifeCycleManager extends NXPApplicationLifeCycleManager {
    private NXPApplictaionLifeCycleManager() {
    }
}
