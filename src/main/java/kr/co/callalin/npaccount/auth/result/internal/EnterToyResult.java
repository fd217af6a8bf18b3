/*
 * An NXToyResult holding the decoded enterToy answer; result is created eagerly and each of its
 * fields keeps its default (null, false or 0) until filled. The nested NsrrsPenaltyInfo and Eve
 * are plain holders for sub-objects of the answer.
 */
package kr.co.callalin.npaccount.auth.result.internal;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.internal.model.ToyMaintenanceInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyInSign;
import kr.co.callalin.npaccount.auth.result.model.NXToyService;

/**
 * The toy server's enterToy answer: the service's configuration, or why it cannot be entered.
 */
public class EnterToyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public EnterToyResult() {
    }

    /**
     * Error form whose code, text and detail go to the NXToyResult base, leaving every result
     * field at its default.
     */
    public EnterToyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public NXToyService service;
        public NXPToyInSign insign;
        /**
         * Typed as Object, so the banner is kept in whatever shape it arrives.
         */
        public Object endBanner;
        public String country;
        public String userArenaRegion;
        public boolean enablePlexLogging;
        public boolean enableForcePingLogging;
        /**
         * The terms tied to entering, as NXToyTerm entries; null when the answer has none.
         */
        public List<NXToyTerm> termsAgree;
        public boolean isPrivacyConsigned;
        public ToyMaintenanceInfo maintenanceInfo;
        public NsrrsPenaltyInfo nsrrsPenaltyInfo;
        public Eve eve;
    }

    /**
     * Holds only an int type, like NXPToyNsrrsPenaltyInfo in the result model package, but it is a
     * separate type.
     */
    public static class NsrrsPenaltyInfo {
        public int type;
    }

    public static class Eve {
        public String domain;
        public String gapi;
    }
}
