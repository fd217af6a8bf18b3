package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

/**
 * The today page of a plate group: an action the user picked in it, or its closing.
 */
public interface NPTodayListener {
    void onClick(String action);

    void onClose(NXToyCloseResult result);
}
