package kr.co.callalin.npaccount.board.result.model;

/**
 * A thread of the community home, as the legacy community screens open it.
 */
public class NXToyCommunityThread {
    public long threadId;
    public String threadType;
    public String title;

    public enum NXToyCommunityThreadType {
        NORMAL, NOTICE, SURVEY
    }
}
