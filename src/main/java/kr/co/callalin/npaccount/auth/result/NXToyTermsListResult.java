/*
 * An NXToyResult for the current terms list; result is created with the object, while result.terms
 * stays null until filled.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;
/**
 * The current terms (getTermsList).
 */
public class NXToyTermsListResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * Null, not empty, until the list is set.
         */
        public List<NXToyTerm> terms;
    }
}
