package kr.co.callalin.npaccount.auth.result.internal;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NexonUserInfo;

/**
 * The answer of a sign-in: the user (guid, token), the terms state, and, when the server asks for an
 * Arena migration, the previous account.
 */
public class ToyLoginResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public ToyLoginResult() {
    }

    public ToyLoginResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public ToyLoginResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }

    public static class ResultSet {
        public String guid;
        public String token;
        public String npToken;
        public String prevGuid;
        public String prevMemberId;
        public int prevMemberType;
        public List<NXToyTerm> termsAgree;
        public int loginResultType;
        public String sessionToken;
        public String npaCode;
        public String umKey;
        public NexonUserInfo nkUserInfo;
    }
}
