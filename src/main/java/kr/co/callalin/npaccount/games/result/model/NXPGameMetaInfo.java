package kr.co.callalin.npaccount.games.result.model;

import java.util.Map;

/** One item of an account's game meta info: a key, its value and who may see it (publicFlags). */
public class NXPGameMetaInfo {
    public String key;
    public String value;
    public Map<String, String> publicFlags;
}
