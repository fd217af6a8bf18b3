package com.callalin.platform.ui.base;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * The platform UI's name for NXClickListener: repeated clicks within the interval are swallowed.
 */
public abstract class NUIClickListener extends NXClickListener {
}
