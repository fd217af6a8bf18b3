package kr.co.callalin.npaccount.board.result.model;

/**
 * A banner of the community home; osType is "AOS", "IOS" or "ALL". A click follows linkType with
 * linkValue (a URL, a thread or board id, a tab's board id or the game's meta). A banner with no image
 * stands in for a missing one.
 */
public class NXToyCommunityBanner {
    public String osType;
    public String title;
    public String linkType;
    public String linkValue;
    public String verticalImageUrl;
    public String horizontalImageUrl;

    public boolean isEmptyBanner() {
        return (verticalImageUrl == null || verticalImageUrl.isEmpty())
                && (horizontalImageUrl == null || horizontalImageUrl.isEmpty());
    }

    public enum NXToyCommunityBannerLinkType {
        WEB_LINK, THREAD, BOARD, CUSTOM_VIEW, TAB, META;

        /** The link type of the server's value (its name), or null for none or an unknown one. */
        public static NXToyCommunityBannerLinkType valueOrNullOf(String linkType) {
            for (NXToyCommunityBannerLinkType type : values()) {
                if (type.getValue().equals(linkType)) {
                    return type;
                }
            }
            return null;
        }

        public String getValue() {
            return name();
        }
    }
}
