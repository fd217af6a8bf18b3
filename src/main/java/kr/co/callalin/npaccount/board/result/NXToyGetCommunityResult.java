package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;

/**
 * The community server's answer for a community (general, or the one of a board or thread): its id, home,
 * the regions it may change to and the user's title there.
 */
public class NXToyGetCommunityResult extends NXToyResult {
    public long communityId;
    public String alias;
    public NXToyCommunityHome communityHome;
    public List<NXPCommunityRegionChange> regionChangeList = new ArrayList<>();
    public String userTitle;

    /** A community of another region the user may move to. */
    public static class NXPCommunityRegionChange {
        public long communityId;
        public String regionName;
    }
}
