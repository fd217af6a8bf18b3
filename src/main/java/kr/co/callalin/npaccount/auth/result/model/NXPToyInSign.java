package kr.co.callalin.npaccount.auth.result.model;

/**
 * The service's sign-up options (1 = on).
 */
public class NXPToyInSign {
    public int useKrpcSimpleSignup;
    public int useArenaSimpleSignup;
}
