package kr.co.callalin.npaccount.board.result.model;

/**
 * A banner of the community home; osType is "AOS", "IOS" or "ALL".
 */
public class NXToyCommunityBanner {
    public String osType;
}
