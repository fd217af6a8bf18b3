package kr.co.callalin.npaccount.auth.result.model;

import java.util.Map;

/**
 * A recipe of a base plate: its code (notice, faq, url, ...), its title and its meta (url, query, labels...).
 */
public class NXToyPlateInfo {
    public String code;
    public String title;
    public Map<String, Object> meta;
}
