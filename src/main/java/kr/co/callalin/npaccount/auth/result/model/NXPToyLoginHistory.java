package kr.co.callalin.npaccount.auth.result.model;

import java.util.List;

/** A row of the login history as the list binds it: when, the account's e-mail and the login types used. */
public class NXPToyLoginHistory {
    public final String time;
    public final String email;
    public final List<Integer> memTypes;

    public NXPToyLoginHistory(String time, String email, List<Integer> memTypes) {
        this.time = time;
        this.email = email;
        this.memTypes = memTypes;
    }
}
