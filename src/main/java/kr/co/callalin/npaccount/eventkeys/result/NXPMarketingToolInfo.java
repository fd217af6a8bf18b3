package kr.co.callalin.npaccount.eventkeys.result;

/**
 * The marketing tools' settings: Adjust's app token and, when given, its app secret.
 */
public class NXPMarketingToolInfo {
    public String adjustAppToken;
    public AppSecret appSecret;

    public static class AppSecret {
        public long secretId;
        public long info1;
        public long info2;
        public long info3;
        public long info4;
    }
}
