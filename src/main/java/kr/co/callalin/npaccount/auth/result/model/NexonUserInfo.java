package kr.co.callalin.npaccount.auth.result.model;

/** The signed-in user's Nexon membership (SN, authentication level, nickname). */
public class NexonUserInfo {
    public long NexonSN;
    public int MainAuthLevel;
    public String NickName;
}
