package com.callalin.npaccount;

/** The data-binding variable ids of this module's bound layouts (normally generated). */
public class BR {
    public static final int _all = 0;
    public static final int viewModel = 1;
}
