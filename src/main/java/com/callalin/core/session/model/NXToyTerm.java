package com.callalin.core.session.model;

import java.util.List;
import java.util.Objects;

/**
 * One term or policy as the server lists it, with the user's answer (isAgree: 0 none, 1 agreed, 2 declined).
 * Equal by value, as the session that holds a list of them is (the in-app account cache finds a stored session
 * by equality).
 */
public class NXToyTerm {
    public int termID;
    public List<Integer> cTermsID;
    public String title;
    public List<String> type;
    public int optional;
    public int isAgree;

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NXToyTerm)) {
            return false;
        }
        NXToyTerm term = (NXToyTerm) other;
        return termID == term.termID && optional == term.optional && isAgree == term.isAgree
                && Objects.equals(cTermsID, term.cTermsID) && Objects.equals(title, term.title) && Objects.equals(type, term.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(termID, cTermsID, title, type, optional, isAgree);
    }
}
