/*
 * The service configuration decoded from the enterToy answer. It bundles feature flags, the
 * versions of the API in use, the sign-in settings and the nested usage settings for livestream,
 * Methinks and user-activity push. All top-level fields are public and mutable.
 */
package kr.co.callalin.npaccount.auth.result.model;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.internal.model.NXPLivestreamUsage;
import kr.co.callalin.npaccount.auth.result.internal.model.NXPMethinksUsage;

/**
 * The service's configuration from enterToy; the int flags are 1 for on.
 */
public class NXToyService {
    public int buildVer;
    public String title;
    public int loginUIType;
    public String nxkATL;
    public String clientId;
    /**
     * Untyped list, so its entries keep whatever shape they arrive in.
     */
    public List<Object> useMemberships;
    public int policyApiVer;
    public int termsApiVer;
    public String nkMemberAccessCode;
    public String appAppAuthLoginIconUrl;
    /**
     * A fraction kept as a float rather than an int flag.
     */
    public float networkCheckSampleRate;
    public int useCollectUserActivity;
    public int useNexonOTP;
    public int useArena2FA;
    public int useTPA;
    public int useGbNpsn;
    public int useGbKrpc;
    public int useGbArena;
    public int useGbJppc;
    public int useGamania;
    public int useToyBanDialog;
    public int useArenaCSByRegion;
    public int usePlayNow;
    public int useExactAlarmActivation;
    public int useRegionLock;
    /**
     * Null when the answer has no livestream setting; read useIM through its getter.
     */
    public NXPLivestreamUsage livestreamUsage;
    /**
     * Null when absent; use its can methods, which treat only 1 as on.
     */
    public NXPMethinksUsage methinksUsage;
    public UserActivityDataPushNotification userActivityDataPushNotification;

    /** The push the service sends a user who has been away, and the points at which it is sent. */
    public static class UserActivityDataPushNotification {
        /**
         * Private, with getters only and no setters or constructor in this class.
         */
        private int notificationType;
        private List<Object> changePoints;

        public int getNotificationType() {
            return notificationType;
        }

        public List<Object> getChangePoints() {
            return changePoints;
        }
    }
}
