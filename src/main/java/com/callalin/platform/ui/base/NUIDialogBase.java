package com.callalin.platform.ui.base;

import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The platform UI's dialog base: the same hosting as NPDialogBase.
 */
public abstract class NUIDialogBase extends NPDialogBase {
}
