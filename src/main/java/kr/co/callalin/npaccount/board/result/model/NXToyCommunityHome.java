package kr.co.callalin.npaccount.board.result.model;

import com.callalin.core_ktx.core.networking.rpcs.community.model.NXPCommunityThread;

import java.util.List;

/**
 * The community home: its type, the banner places and the place of threads.
 */
public class NXToyCommunityHome {
    public String communityHomeType;
    public NXToyCommunityHomePlace place1;
    public NXToyCommunityHomePlace place2;
    public NXToyCommunityHomePlace place3;

    public enum NXToyCommunityHomeType {
        TYPE1, TYPE2, TYPE3, TYPE4, TYPE5, TYPE6
    }

    public static class NXToyCommunityHomePlace {
        public List<NXToyCommunityBanner> banners;
        public List<NXPCommunityThread> threads;
    }
}
