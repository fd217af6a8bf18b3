package kr.co.callalin.npaccount.auth;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXPSignInResultType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXCollectionsUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.auth.NXPAuth;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.auth.util.NXPIdentifierUtil;
import com.callalin.platform.settings.NXPOptionManager;
import com.callalin.platform.ui.auth.NUIAuth;
import com.callalin.platform.ui.security.otp.NXPNexonPlayOtpProvider;
import com.callalin.platform.ui.security.otp.OtpProvider;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.auth.account.AccountDeletionAlertInfo;
import kr.co.callalin.npaccount.auth.request.NXPGetJoinServiceListByNpsnRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetArenaUserSecurityInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLoginRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLogoutSVCRequest;
import kr.co.callalin.npaccount.auth.request.model.NXPArenaUserSecurityInfoBody;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.auth.result.model.NXPUserServiceInfo;
import kr.co.callalin.npaccount.listener.AlertDialogCallback;
import kr.co.callalin.toy.android.ui.auth.otp.NXPArena2FAProvider;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Sign-in and sign-out: a provider (NXPProviderManager) signs its user in (an Arena user then passes Arena
 * 2FA, NXPArena2FAProvider, another Nexon OTP, NXPNexonPlayOtpProvider), the toy server signs that user in
 * (signIn.nx; on an account change the server answers Changed) and the session is stored (NXToySessionManager). The provider's credential of the last
 * sign-in is kept, so a sign-in the server held back (e.g. an inactive account) can be sent again.
 */
public class NXToyAuthManager {
    private static final NXToyAuthManager instance = new NXToyAuthManager();

    public static NXToyAuthManager getInstance() {
        return instance;
    }

    public void loginWithType(Activity activity, int loginType, NPListener listener) {
        signInWithProvider(activity, loginType, NXPSignInResultType.SignIn, listener);
    }

    /** Signs in with another account in place of the current one: the session says Changed. */
    public void changeAccount(Activity activity, int loginType, NPListener listener) {
        signInWithProvider(activity, loginType, NXPSignInResultType.Changed, listener);
    }

    public void signInWithPendingAuthenticationInfo(Activity activity, NPListener listener) {
        NXPProviderAuthenticationInfo info = NXToySessionManager.getInstance().getPendingAuthenticationInfo();
        if (info == null) {
            listener.onResult(new ToyLoginResult(NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR.getCode(),
                    "no pending sign-in", "no pending sign-in", NXToyRequestTag.Login.getValue()));
            return;
        }
        signIn(info, NXPSignInResultType.SignIn, listener);
    }

    /** Signs in with what a provider's sign-in (or a web sign-in) gave. */
    public void signInWithAuthInfo(Activity activity, NXPProviderAuthenticationInfo info, NPListener listener) {
        signIn(info, NXPSignInResultType.SignIn, listener);
    }

    private void signInWithProvider(Activity activity, int loginType, NXPSignInResultType resultType, NPListener listener) {
        NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(loginType);
        if (!(provider instanceof NXPSignIn)) {
            listener.onResult(new ToyLoginResult(NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR.getCode(),
                    "no provider for login type " + loginType, "", NXToyRequestTag.Login.getValue()));
            return;
        }
        NXPProviderAuthenticationListener toServer = new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(NXPProviderAuthenticationInfo info) {
                signIn(info, resultType, listener);
            }

            @Override
            public void onFailure(NXPAuthError error) {
                listener.onResult(new ToyLoginResult(error.errorCode, error.errorText, error.errorDetail,
                        NXToyRequestTag.Login.getValue()));
            }
        };
        // The user passes the second factor first: Arena 2FA for an Arena user, else Nexon OTP (each when the
        // service uses it; the Nexon OTP step passes on what is no main provider's).
        OtpProvider otpProvider = loginType == NXToyLoginType.LoginTypeNXArena.getValue()
                ? new NXPArena2FAProvider() : new NXPNexonPlayOtpProvider();
        ((NXPSignIn) provider).signIn(activity, new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(NXPProviderAuthenticationInfo info) {
                otpProvider.authenticateWithOtp(activity, info, toServer);
            }

            @Override
            public void onFailure(NXPAuthError error) {
                toServer.onFailure(error);
            }
        });
    }

    private void signIn(NXPProviderAuthenticationInfo info, NXPSignInResultType resultType, NPListener listener) {
        NXToySessionManager.getInstance().setPendingAuthenticationInfo(info);
        NXToyRequestPostman.getInstance().postRequest(new NXToyLoginRequest(info, resultType == NXPSignInResultType.Changed), result -> {
            result.requestTag = NXToyRequestTag.Login.getValue();
            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode() && result instanceof ToyLoginResult) {
                NXToySessionManager.getInstance().setPendingAuthenticationInfo(null);
                ToyLoginResult.ResultSet set = ((ToyLoginResult) result).result;
                NXToySessionManager.getInstance().onUpdateSession(new NXToySession(
                        info.getLoginType(), set.guid, NXStringUtil.getOrEmpty(set.token), info.getId(),
                        info.getEmail(), null, info.getId(),
                        set.nkUserInfo == null ? 0L : set.nkUserInfo.NexonSN,
                        set.nkUserInfo == null ? null : set.nkUserInfo.NickName,
                        set.nkUserInfo == null ? 0 : set.nkUserInfo.MainAuthLevel,
                        set.npaCode, set.umKey, signInResultTypeOf(set.loginResultType), set.sessionToken, set.termsAgree, null, 0L));
            }
            listener.onResult(result);
        });
    }

    private static NXPSignInResultType signInResultTypeOf(int value) {
        for (NXPSignInResultType type : NXPSignInResultType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NXPSignInResultType.SignIn;
    }

    /** A Google sign-in that stands for the game center's, by the application's option. */
    public boolean isFastLogin(int loginType) {
        return loginType == NXToyLoginType.LoginTypeGoogle.getValue()
                && NXPOptionManager.getInstance().getOptions().isGoogleSignInInsteadOfGcidLogin();
    }

    /** Signs the provider's user out, then the toy user (internalSignOut). */
    public void logout(Activity activity, NPListener listener) {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(session.getType());
        if (provider == null) {
            internalSignOut(listener);
            return;
        }
        provider.logout(activity.getApplicationContext(), (code, detail, data) -> internalSignOut(listener));
    }

    /** Signs the user out on the server and drops the session, whatever the server answers. */
    public void internalSignOut(NPListener listener) {
        requestSignOut(null, listener);
    }

    /** As internalSignOut, naming the device's local (PlayNow) credential to the server. */
    public void requestSignOut(String localCredential, NPListener listener) {
        if (NXToySessionManager.getInstance().getAuthRequestCredential() == null) {
            NXToySessionManager.getInstance().onUpdateUser(null);
            if (listener != null) {
                listener.onResult(new NXToyResult());
            }
            return;
        }
        NXToyRequestPostman.getInstance().postRequest(new NXToyLogoutSVCRequest(localCredential), result -> {
            NXToySessionManager.getInstance().onUpdateUser(null);
            if (listener != null) {
                listener.onResult(new NXToyResult());
            }
        });
    }

    /**
     * After enterToy: NUIAuth's step. The terms the user has not answered yet are shown; the listener gets
     * success when every term is answered (the session updated, the push-consent notice shown and the policies
     * stored first), else the dialog's cancel.
     */
    public void agreeTermsIfHasAdditionalTerms(Activity activity, List<NXToyTerm> termsAgree, boolean isPrivacyConsigned, NPListener listener) {
        NUIAuth.agreeTermsIfHasAdditionalTerms(activity, NXCollectionsUtil.getOrEmptyList(termsAgree), listener::onResult);
    }

    /** Deletes the signed-in user's account (NUIAuth.deleteAccount); the listener gets success or the error. */
    public void deleteAccount(Activity activity, NPListener listener) {
        NUIAuth.deleteAccount(activity, error -> {
            listener.onResult(error == null ? new NXToyResult(AuthErrorCode.Success.value, "", "")
                    : new NXToyResult(error.getCode(), error.getMessage(), error.getDetail()));
            return kotlin.Unit.INSTANCE;
        });
    }

    /** Forgets the PlayNow account kept on this device. */
    public void deleteLocalCredential(Context context) {
        NPAuthPlugin playNow = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypePlayNow.getValue());
        if (playNow != null) {
            playNow.getEditor().clear().commit();
        }
    }

    public void getServiceListByUser(int loginType, NXToyRequestListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXPGetJoinServiceListByNpsnRequest(loginType), listener);
    }

    /** Asks before an account is deleted: the texts of the account kind, and the games the user plays (NUIAuth's alert). */
    public void showAlertForAccountDeletion(Activity activity, List<String> mobileList, List<String> pcList,
                                            AccountDeletionAlertInfo alertInfo, AlertDialogCallback callback) {
        NUIAuth.INSTANCE.showAlertForAccountDeletion(activity, services(mobileList), services(pcList), alertInfo, callback);
    }

    private static List<NXPUserServiceInfo> services(List<String> titles) {
        List<NXPUserServiceInfo> services = new ArrayList<>();
        if (titles != null) {
            for (String title : titles) {
                services.add(new NXPUserServiceInfo(title));
            }
        }
        return services;
    }

    /** The Nexon OTP state of the member the device signs in automatically (core_ktx NXPAuth does the request). */
    public void getUserSecurityInfo(Context context, String clientIdentifier, long memberSN, NXToyRequestListener listener) {
        NXPAuth.INSTANCE.getUserSecurityInfo(clientIdentifier, memberSN, NXPIdentifierUtil.getOtpDeviceIdentifier(context), result -> {
            listener.onComplete(result);
            return kotlin.Unit.INSTANCE;
        });
    }

    /** The second-factor state of the Arena user signed in automatically (by platform user id). */
    public void getArenaUserSecurityInfo(Activity activity, String platformUserId, NXToyRequestListener listener) {
        NXPArenaUserSecurityInfoBody body = new NXPArenaUserSecurityInfoBody(NXPIdentifierUtil.getOtpDeviceIdentifier(activity), platformUserId);
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetArenaUserSecurityInfoRequest(body), listener);
    }

    /** The second-factor state of the Arena user the provider has just signed in. */
    public void getArenaUserSecurityInfo(Activity activity, NXPProviderAuthenticationInfo info, NXToyRequestListener listener) {
        NXPArenaUserSecurityInfoBody body = new NXPArenaUserSecurityInfoBody(info.getLoginType(), info.getId(),
                info.getPasswordChars(), info.getFbBizToken(), NXPIdentifierUtil.getOtpDeviceIdentifier(activity), info.getEmail());
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetArenaUserSecurityInfoRequest(body), listener);
    }
}
