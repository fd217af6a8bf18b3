/*
 * histories holds untyped entries and starts empty, so an answer without it still iterates.
 */
package kr.co.callalin.npaccount.eventkeys.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of /sdk/getPurchaseHistories.nx: {"histories": [...]}.
 */
public class NXPEventKeysPurchaseHistoriesResult extends NXToyResult {
    public List<Object> histories = new ArrayList<>();
}
