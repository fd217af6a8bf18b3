package kr.co.callalin.npaccount.board.result.model;

import java.util.List;

/**
 * The community home: its type and the banner places.
 */
public class NXToyCommunityHome {
    public String communityHomeType;
    public NXToyCommunityHomePlace place1;
    public NXToyCommunityHomePlace place2;

    public enum NXToyCommunityHomeType {
        TYPE1, TYPE2, TYPE3, TYPE4, TYPE5, TYPE6
    }

    public static class NXToyCommunityHomePlace {
        public List<NXToyCommunityBanner> banners;
    }
}
