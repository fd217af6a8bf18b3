package com.callalin.nexonanalyticssdk;

import android.content.Context;

/** Holds the application context the analytics SDK was started with. */
public class NxContextManager {
    private static final NxContextManager INSTANCE = new NxContextManager();
    private Context context;

    public static NxContextManager getInstance() { return INSTANCE; }

    public Context getContext() { return context; }

    void setContext(Context context) { this.context = context; }
}
