package com.callalin.core.session.model;

import java.util.List;

/**
 * One term or policy as the server lists it, with the user's answer (isAgree: 0 none, 1 agreed, 2 declined).
 */
public class NXToyTerm {
    public int termID;
    public List<Integer> cTermsID;
    public String title;
    public List<String> type;
    public int optional;
    public int isAgree;
}
