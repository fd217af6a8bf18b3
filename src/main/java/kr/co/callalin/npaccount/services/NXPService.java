/*
 * Runs the service's startup handshake and answers later questions about the loaded service
 * configuration. enterToy makes sure an advertising ID is cached, then either replays a stored
 * maintenance or busy response or sends a fresh enter request. The result is saved into the
 * singleton's fields and the common preferences, then passed through a chain of NPListener
 * decorators. Each decorator may add a step (an alarm-permission dialog, an account connection,
 * SDK initialisation, network sampling, an OTP check, a ban check, terms agreement) before the
 * caller's initialize listener gets one combined result. The query methods read the currentService
 * and inSign fields that this path fills in, so they return defaults until enterToy has delivered
 * a service.
 */
package kr.co.callalin.npaccount.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.callalin.core.android.NXPApplicationConfigManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.cache.NXPBoltRequestPostmanCache;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.core_ktx.service.INXPService;
import com.callalin.npaccount.R;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.push.NUIUserActivityDetection;
import com.callalin.platform.ui.push.NUIUserActivitySharedPreference;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.util.NXAdsUtil;
import com.callalin.core_ktx.core.utils.NXPTelephonyUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.request.NXPCheckMaintenanceRequest;
import kr.co.callalin.npaccount.auth.request.NXToyEnterToyRequest;
import kr.co.callalin.npaccount.auth.result.NXPCheckMaintenanceResult;
import kr.co.callalin.npaccount.auth.result.NXPToyInitialInfoResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;
import kr.co.callalin.npaccount.auth.result.internal.CheckMaintenanceResult;
import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult;
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLivestreamUsage;
import kr.co.callalin.npaccount.auth.result.internal.model.NXPMethinksUsage;
import kr.co.callalin.npaccount.auth.result.internal.model.ToyMaintenanceInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyInSign;
import kr.co.callalin.npaccount.auth.result.model.NXPToyNsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.model.NXToyService;
import com.callalin.platform.auth.util.NXPIdentifierUtil;
import kr.co.callalin.npaccount.games.NXPGames;
import kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.livestream.NXPLivestream;
import kr.co.callalin.npaccount.maintenance.NXPToyServiceMaintenanceData;
import kr.co.callalin.npaccount.ping.NXPToyPing;
import kr.co.callalin.npaccount.security.NXPNgsm;
import kr.co.callalin.npaccount.services.internal.EnterToyResultCache;
import kr.co.callalin.npaccount.sns.NXPGameCenterManager;
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 서비스 정보를 설정하고 초기화 하여 유효한 서비스인지 검증합니다.
 * 서비스에 대한 로그인 환경 등을 조회합니다.
 */
public class NXPService implements INXPService {

    /**
     * Clears the loaded service, context, auth manager and sign-in settings on the singleton, so
     * isLoaded and the flag queries fall back to false or UNKNOWN until enterToy runs again.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            NXPService tempService = getInstance();
            tempService.currentService = null;
            tempService.applicationContext = null;
            tempService.authManager = null;
            tempService.inSign = null;
        }
    };

    /**
     * Holds the application context, never the Activity, so the singleton does not keep a screen
     * alive.
     */
    private Context applicationContext;
    /**
     * Set by enterToy and cleared by handleInitializeInfoResult just before use, so each enterToy
     * call reports at most once.
     */
    private NXPToyInitializeListener initializeListener;
    private NXToyAuthManager authManager;
    private NXPToyInSign inSign;
    private NXToyLocaleManager localeManager;
    /**
     * The service block from the last enter response; null until one with a service arrives, and
     * every query method checks it first.
     */
    private NXToyService currentService;

    private NXPService() { }

    /**
     * Holder idiom: the JVM builds INSTANCE when getInstance first touches this class, and class
     * initialisation makes that creation thread-safe without locks.
     */
    private static class LazyHolder {
        private static final NXPService INSTANCE = new NXPService();
    }

    public static NXPService getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Last step of the enter flow, reached from both the cached and the network path once the
     * decorator chain finishes.
     */
    private void handleInitializeInfoResult(NXToyResult result) {
        // The field is copied and nulled first, so a late or repeated result finds no listener and
        // nothing is reported twice.
        NXPToyInitializeListener tempInitializeListener = initializeListener;
        initializeListener = null;

        /**
         * EnterToyResult를 조합해서 NXPToyInitialInfoResult를 만든다.
         */
        NXPToyInitialInfoResult initialInfoResult = new NXPToyInitialInfoResult();

        // Maintenance and penalty details are copied only from a failed EnterToyResult; a success,
        // or a result that the decorators replaced with another type, carries just the error
        // fields.
        if (result.errorCode != AuthErrorCode.Success.value
                && result instanceof EnterToyResult) {
            EnterToyResult enterToyResult = (EnterToyResult) result;
            EnterToyResult.ResultSet enterToyResultSet = enterToyResult.result;
            if (enterToyResultSet.maintenanceInfo != null) {
                ToyMaintenanceInfo maintenanceInfo = enterToyResultSet.maintenanceInfo;
                initialInfoResult.result.maintenanceData = new NXPToyServiceMaintenanceData(maintenanceInfo.category,
                        maintenanceInfo.detailType, maintenanceInfo.startTime, maintenanceInfo.finishTime);
            }
            // A penalty is attached only for the common-block error code and only when the server
            // sent penalty info.
            if (result.errorCode == AuthErrorCode.NsrrsCommonBlock.value
                    && enterToyResultSet.nsrrsPenaltyInfo != null) {
                initialInfoResult.result.nsrrsPenaltyInfo = new NXPToyNsrrsPenaltyInfo(enterToyResultSet.nsrrsPenaltyInfo.type);
            }
        }

        // Runs on every outcome, success or failure, before the listener is told.
        com.callalin.core_ktx.service.NXPService.INSTANCE.fetchGtable(null);

        initialInfoResult.errorCode = result.errorCode;
        initialInfoResult.errorDetail = result.errorDetail;
        initialInfoResult.errorText = result.errorText;
        // Tagged as an EnterToy request whatever decorator produced the result, so callers can
        // tell the callback apart.
        initialInfoResult.requestTag = NXToyRequestTag.EnterToy.getValue();

        if (tempInitializeListener != null) {
            ToyLog.it(NXToyIntegrationTestCode.InitializeCallback, "invoke initialize callback");
            tempInitializeListener.onResult(initialInfoResult);
        }
    }

    /**
     * 서비스 정보가 로드되었는지 여부를 반환한다.
     */
    public boolean isLoaded() {
        // True only after saveToyBaseInfo stored a response that had a service block.
        if(currentService == null) {
            return false;
        }

        return true;
    }

    /**
     * 통합로그인 서비스 정보를 받아온다.
     */
    public void enterToy(final Activity activity, final NXPToyInitializeListener initializeListener) {
        // These fields must be set before anything else, since saveToyBaseInfo,
        // getAuthenticationEnvironment and the decorators read applicationContext, authManager and
        // localeManager.
        this.initializeListener = initializeListener;
        applicationContext = activity.getApplicationContext();
        authManager = NXToyAuthManager.getInstance();
        com.callalin.core_ktx.service.NXPService.setService(this);
        localeManager = NXToyLocaleManager.getInstance(applicationContext);

        // When the app config asks for it, the stored user is dropped before the request, so the
        // handshake runs as not logged in.
        if (NXPApplicationConfigManager.getInstance().getDeleteUserOnInitialize()) {
            NXToySessionManager.getInstance().onUpdateUser(null);
        }

        // Both branches end in requestEnterToyCache; when no ID is cached yet, the request waits
        // until the lookup has cached one, whatever the lookup returned.
        if (NXStringUtil.isNotEmpty(NXAdsUtil.getCachedAdvertisingId())) {
            requestEnterToyCache(activity);
        } else {
            NXAdsUtil.getAdvertisingIdAfterCaching(applicationContext, result -> requestEnterToyCache(activity));
        }
    }

    /**
     * Decides whether to replay a stored response or call the server.
     */
    private void requestEnterToyCache(final Activity activity) {
        NXToyCommonPreferenceController instance = NXToyCommonPreferenceController.getInstance();
        String cacheEnterToyResultJsonString = instance.getCacheEnterToyResultJsonString();

        if (!NXStringUtil.isNullOrBlank(cacheEnterToyResultJsonString)) {
            EnterToyResultCache cache = NXJsonUtil.fromObject(cacheEnterToyResultJsonString, EnterToyResultCache.class);
            long nextSendingTime = cache.getNextSendingTime();

            // A cache written during maintenance is replayed while its next-sending time is still
            // ahead of now, so clients do not hit the server again before then.
            if (nextSendingTime > System.currentTimeMillis()) {
                ToyLog.it(NXToyIntegrationTestCode.Maintenance, "Maintenance. Remain response cache expire millisecond time is "
                        + (nextSendingTime - System.currentTimeMillis()) + ", country is " + NXToyCommonPreferenceController.getInstance().getCountry());

                String enterToyResultJson = cache.getEnterToyResultJsonString();
                EnterToyResult responseFromCache =
                        NXJsonUtil.fromObject(enterToyResultJson, EnterToyResult.class);

                // The replayed response goes through the same handler and decorator chain as a
                // live one.
                handleEnterToyResultResponse(activity, responseFromCache, result -> handleInitializeInfoResult(result));

                return;
            } else {
                // An expired entry is deleted before the live request, so it cannot be replayed
                // later.
                instance.removeCacheEnterToyResultJsonString();
            }
        }

        requestEnterToy(activity);

    }
    private void requestEnterToy(final Activity activity) {
        NXToyCommonPreferenceController instance = NXToyCommonPreferenceController.getInstance();
        // The raw strings are stored in preferences even when they fail to parse; only the request
        // gets the parsed integers.
        String mcc = NXPTelephonyUtil.getMcc(applicationContext);
        String mnc = NXPTelephonyUtil.getMnc(applicationContext);

        int mccInteger = 0;
        int mncInteger = 0;

        try {
            // both values stay 0 unless both parse
            int parsedMnc = mnc == null ? 0 : Integer.parseInt(mnc);
            mccInteger = mcc == null ? 0 : Integer.parseInt(mcc);
            mncInteger = parsedMnc;
        } catch (Exception e) {
        }

        instance.setMNC(mnc);
        instance.setMCC(mcc);
        // The social SDK is started before the request is sent, not after the response.
        NXPKakaoSocialManager.getInstance().startKakao(activity);
        NXToyEnterToyRequest request = new NXToyEnterToyRequest(mncInteger, mccInteger);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            EnterToyResult result1 = (EnterToyResult) result;

            // Only the console-maintenance and too-busy codes are cached, with the current time;
            // any other result leaves the cache as it is.
            switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result1.errorCode)) {
                case TOYSERVER_CONSOLE_MAINTENANCE:
                case TOYSERVER_TOO_BUSY:
                    instance.setCacheEnterToyResultJsonString(NXJsonUtil.toJsonString(new EnterToyResultCache(System.currentTimeMillis(), NXJsonUtil.toJsonString(result1))));
                    ToyLog.it(NXToyIntegrationTestCode.Maintenance, "Maintenance. Set expire millisecond time is " + System.currentTimeMillis()
                            + ", country is " + instance.getCountry());
                    break;
                default:
                    break;
            }
            handleEnterToyResultResponse(activity, result1, result2 -> handleInitializeInfoResult(result2));
        });
    }

    /**
     * Builds the post-response chain and fires it with the response. Each wrapper below wraps the
     * one before, so they run in reverse order of construction: exact-alarm, third-party
     * pre-process, Ngsm, livestream, network sampling, OTP, ban check, activity detection, result
     * handler, and finally the given listener.
     */
    private void handleEnterToyResultResponse(Activity activity, EnterToyResult enterToyResult, NPListener listener) {

        EnterToyResultHandler enterToyResultHandler = new EnterToyResultHandler(activity, listener);

        // Service data is saved before the chain runs, because decorators call useNexonOTP and
        // other queries that read currentService.
        if (enterToyResult.result != null) {
            saveToyBaseInfo(enterToyResult.result);

            if (currentService != null) {
                // With buildVer 2, upload follows the response's logging flag; any other buildVer
                // always uploads. For example, buildVer 2 with the flag false turns server logging
                // off in both logger classes.
                if (currentService.buildVer == 2) {
                    ToyLog.setSendToServer(enterToyResult.result.enablePlexLogging);
                } else {
                    ToyLog.setSendToServer(true);
                }

                com.callalin.core_ktx.core.log.ToyLog.INSTANCE.setSendToServer(currentService.buildVer != 2 ||
                        enterToyResult.result.enablePlexLogging);

            }
        }
        // Login type and session are read now, before any decorator signs the user out, so the
        // third-party step and the ban log see the type at response time.
        int currentLoginType = NXToySessionManager.getInstance().getSession().getType();
        NXToyCommonPreferenceController instance = NXToyCommonPreferenceController.getInstance();
        NXToySession session = NXToySessionManager.getInstance().getSession();

        String serviceIdString = NXPApplicationConfigManager.getInstance().getServiceId();

        final NPListener innerListener = enterToyResultHandler;
        // Runs just before the result handler; when the service asks to collect user activity, the
        // handler waits until detection calls back.
        NPListener decoratorListener = result -> {
            if (enterToyResult.result.service != null && enterToyResult.result.service.useCollectUserActivity == 1) {
                NUIUserActivityDetection nuiUserActivityDetection = new NUIUserActivityDetection();
                nuiUserActivityDetection.requestActivityDetection(activity, () -> {
                    innerListener.onResult(result);
                    return Unit.INSTANCE;
                });
            } else {
                innerListener.onResult(result);
            }
        };

        // The first check the result meets after the OTP step. A blocked user is signed out and
        // the flow goes on with an auth-not-valid EnterToyResult in place of the server response.
        NPListener banUserDecorator = new NXPBanUserHandler(activity, (isBlocked, result) -> {
            if (isBlocked) {
                NXToyAuthManager.getInstance().internalSignOut(logoutResult -> {
                    ToyLog.d("currentLoginType : " + currentLoginType + " , Result : " + logoutResult);
                    String errorDescription = localeManager.getString(R.string.npres_get_userinfo_fail);
                    int errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                    decoratorListener.onResult(new EnterToyResult(errorCode, errorDescription, errorDescription));
                });
            } else {
                decoratorListener.onResult(result);
            }
        });
        banUserDecorator = new NexonOTPDecorator(banUserDecorator, applicationContext, authManager);
        banUserDecorator = new UserNetworkQualityMeasurementDecorator(banUserDecorator, activity
                , serviceIdString, instance.getAdvertisingId(), session.getUserId());
        // A response without a service block gives the livestream step null usage.
        NXPLivestreamUsage livestreamUsage = enterToyResult.result.service == null ? null : enterToyResult.result.service.livestreamUsage;
        banUserDecorator = new LivestreamInitializationDecorator(activity.getApplicationContext(), livestreamUsage, banUserDecorator);
        banUserDecorator = new NgsmInitializationDecorator(activity, banUserDecorator);
        banUserDecorator = new ThirdPartyAccountPreProcess(activity, banUserDecorator, currentLoginType);
        banUserDecorator = new ExactAlarmActivateDecorator(activity, banUserDecorator);

        // Starts the chain; the caller's listener is reached only when every wrapper passes the
        // result on.
        banUserDecorator.onResult(enterToyResult);
    }

    /**
     * 넥슨 OTP 사용 가능 여부를 반환한다.
     */
    public boolean isAvailableNexonOTP() {
        // True only when the service flag is 1 and the environment is KRPC or TPA; for example,
        // flag 1 with ARENA gives false.
        if (currentService == null) {
            return false;
        }

        NXPAuthenticationEnvironment accountType = getAuthenticationEnvironment();
        if (currentService.useNexonOTP == 1 && (accountType == NXPAuthenticationEnvironment.KRPC
                || accountType == NXPAuthenticationEnvironment.TPA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads only the service flag, unlike isAvailableNexonOTP, which also needs a KRPC or TPA
     * environment.
     */
    public boolean useNexonOTP() {
        if (currentService == null) {
            return false;
        }

        if (currentService.useNexonOTP == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean shouldUseArena2FA() {
        return currentService != null && currentService.useArena2FA == 1;
    }

    @Override
    public boolean useArena2FA() {
        return shouldUseArena2FA();
    }

    /**
     * inSign comes from the enter response's insign block; without one, both simple-signup checks
     * return false.
     */
    public boolean useKrpcSimpleSignUp() {
        if (inSign == null) {
            return false;
        }

        if (inSign.useKrpcSimpleSignup == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean useArenaSimpleSignUp() {
        if (inSign == null) {
            return false;
        }

        if (inSign.useArenaSimpleSignup == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mirrors the response into memory and preferences. The server sends integer flags, which
     * become booleans by comparing with 1, so any value other than 1 counts as off.
     */
    private void saveToyBaseInfo(EnterToyResult.ResultSet enterToyResultSet) {
        ToyLog.d("Save enterToyResult.");
        // Overwritten even with null, so a response without a service makes isLoaded false again.
        currentService = enterToyResultSet.service;
        NXToyCommonPreferenceController instance = NXToyCommonPreferenceController.getInstance();

        if (currentService != null) {
            instance.setServiceTitle(currentService.title);
            instance.setLoginUIType(currentService.loginUIType);
            instance.setNxkATL(currentService.nxkATL);
            instance.setServiceClientId(currentService.clientId);
            instance.setUseMemberships(NXJsonUtil.toJsonString(currentService.useMemberships));
            instance.setPolicyApiVer(currentService.policyApiVer);
            instance.setTermsApiVer(currentService.termsApiVer);
            instance.setUseTPA(currentService.useTPA == 1);
            instance.setUseGbNpsn(currentService.useGbNpsn == 1);
            instance.setUseGbKrpc(currentService.useGbKrpc == 1);
            instance.setUseGbArena(currentService.useGbArena == 1);
            instance.setUseGbJppc(currentService.useGbJppc == 1);
            instance.setUseGamania(currentService.useGamania == 1);
            instance.setUseBanDialog(currentService.useToyBanDialog == 1);
            instance.setNkMemberAccessCode(currentService.nkMemberAccessCode);
            instance.setUseArenaCSByRegion(currentService.useArenaCSByRegion == 1);
            instance.setUsePlayNow(currentService.usePlayNow == 1);

            // Saves the activity-detection switch in its own preference store, separate from the
            // common controller.
            NUIUserActivitySharedPreference nuiUserActivitySharedPreference = new NUIUserActivitySharedPreference(applicationContext);
            nuiUserActivitySharedPreference.setEnableActivityDetection(currentService.useCollectUserActivity == 1);
        }

        inSign = enterToyResultSet.insign;

        // An ending banner is written only when present; a response without one keeps the banner
        // stored earlier.
        if(enterToyResultSet.endBanner != null) {
            instance.setEndingBanner(NXJsonUtil.toJsonString(enterToyResultSet.endBanner));
        }

        final String country = enterToyResultSet.country;
        // The working country is set only while the init flag is still empty, and the initial
        // country only while it is unset. Later responses just refresh the flag, so the first
        // country sticks: first response US sets all three, and a later JP changes only the flag.
        if (NXStringUtil.isNotEmpty(country)) {
            if ("".equals(instance.getInitCountryFlag())) {
                instance.setCountry(country);
            }
            if ("".equals(instance.getInitialCountry())) {
                instance.setInitialCountry(country);
            }
            instance.setInitCountryFlag(country);
        }

        instance.setUserArenaRegion(enterToyResultSet.userArenaRegion);
        // Both domain values are kept only when the response has that block; otherwise the earlier
        // values stay.
        if (enterToyResultSet.eve != null) {
            instance.setEveDomain(enterToyResultSet.eve.domain);
            instance.setEveGApi(enterToyResultSet.eve.gapi);
        }
    }

    /**
     * 게임 서버의 점검 여부 조회 요청 및 결과 반환
     */
    public void checkMaintenance(String gameServerCode, NXPCheckMaintenanceListener listener) {
        // Rejects the call before any network use when no valid login type is in the session, then
        // when the server code is null or empty, each with its own error code.
        final int currentLoginType = NXToySessionManager.getInstance().getSession().getType();
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        if (!NXToyLoginType.isValidLoginType(currentLoginType)) {
            String errorDescription = localeManager.getString(R.string.npres_get_userinfo_fail);
            int errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
            NXPCheckMaintenanceResult result = new NXPCheckMaintenanceResult(errorCode, errorDescription);
            listener.onResult(result);
            return;
        }
        if (NXStringUtil.isNullOrEmpty(gameServerCode)) {
            String errorDescription = localeManager.getString(R.string.npres_check_maintenance_invalid_game_server_code);
            int errorCode = NXToyErrorCode.CHECK_MAINTENANCE_INVALID_GAME_SERVER_CODE.getCode();
            NXPCheckMaintenanceResult result = new NXPCheckMaintenanceResult(errorCode, errorDescription);
            listener.onResult(result);
            return;
        }
        // The server code is stored before the request is posted.
        NXPGames.getInstance().setGameServerCode(gameServerCode);

		NXPCheckMaintenanceRequest request = new NXPCheckMaintenanceRequest();
        NXPBoltRequestPostmanCache.getInstance().postRequest(request, gameServerCode, checkMaintenanceResult -> {
            NXPCheckMaintenanceResult result = new NXPCheckMaintenanceResult(checkMaintenanceResult.errorCode, checkMaintenanceResult.errorText);
            // Maintenance details are attached only for the console-maintenance code; any other
            // result passes on its code and text alone.
            if (checkMaintenanceResult.errorCode == NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.getCode()) {
                CheckMaintenanceResult checkMaintenanceResultInternal = ((CheckMaintenanceResult) checkMaintenanceResult);
                ToyMaintenanceInfo maintenanceInfo = checkMaintenanceResultInternal.result.maintenanceInfo;
                result.result.maintenanceData = new NXPToyServiceMaintenanceData(maintenanceInfo.category,
                        maintenanceInfo.detailType, maintenanceInfo.startTime, maintenanceInfo.finishTime);
            }

            listener.onResult(result);
        });
    }

    /**
     * TPA follows the app's withdrawal setting, ARENA and KRPC always allow deletion, and every
     * other environment, UNKNOWN included, does not.
     */
    public boolean canDeleteAccount() {
        NXPService service = getInstance();
        switch (service.getAuthenticationEnvironment()) {
            case TPA:
                return NXPApplicationConfigManager.getInstance().getNexonAccountWithdrawalEnabled();
            case ARENA:
            case KRPC:
                return true;
            default:
                return false;
        }
    }

    /**
     * Same as canDeleteAccount except that ARENA is left out here.
     */
    public boolean canDeleteKRPCAccount() {
        NXPService service = getInstance();
        switch (service.getAuthenticationEnvironment()) {
            case TPA:
                return NXPApplicationConfigManager.getInstance().getNexonAccountWithdrawalEnabled();
            case KRPC:
                return true;
            default:
                return false;
        }
    }

    public boolean canDeleteGlobalAccount() {
        return getAuthenticationEnvironment() == NXPAuthenticationEnvironment.ARENA;
    }

    /**
     * 현재 서비스의 로그인 환경을 반환한다.
     */
    @Override
    public NXPAuthenticationEnvironment getAuthenticationEnvironment() {
        // Checks run in a fixed order and the first match wins. Trace: useGbNpsn 1, useGbKrpc 1,
        // useRegionLock 0, country Japan, useGbJppc 0, useGbArena 1 skips KRPC (not Korea, no
        // lock), skips JPPC (flag off) and returns ARENA.
        if (currentService == null) {
            ToyLog.e("service information not found");
            return NXPAuthenticationEnvironment.UNKNOWN;
        }

        // This flag is checked first and wins over every other setting.
        if (currentService.useGamania == 1) {
            return NXPAuthenticationEnvironment.GAMANIA;
        }

        // Without the NPSN flag, only the TPA flag matters: TPA when it is set, TOYNPSN otherwise.
        if (currentService.useGbNpsn != 1) {
            if (currentService.useTPA == 1) {
                return NXPAuthenticationEnvironment.TPA;
            }
            return NXPAuthenticationEnvironment.TOYNPSN;
        }

        NXLocale.COUNTRY country = localeManager.getCountry();

        // A region lock makes the KRPC flag win whatever the country; without one, the country
        // must be Korea.
        if (currentService.useGbKrpc == 1
                && (currentService.useRegionLock == 1
                || country == NXLocale.COUNTRY.Korea)) {
            return NXPAuthenticationEnvironment.KRPC;
        }

        if (currentService.useGbJppc == 1
                && (currentService.useRegionLock == 1
                || country == NXLocale.COUNTRY.Japan)) {
            return NXPAuthenticationEnvironment.JPPC;
        }

        if (currentService.useGbArena == 1) {
            return NXPAuthenticationEnvironment.ARENA;
        }

        // Reached only when NPSN is on but no regional flag matched; logs the flags and falls back
        // to TOYNPSN.
        ToyLog.d("enterToy server response, useGbKrpc:" + currentService.useGbKrpc
                + ", useGbJppc:" + currentService.useGbJppc
                + ", useGbArena:" + currentService.useGbArena
                + ", membershipList:" + currentService.useMemberships);

        return NXPAuthenticationEnvironment.TOYNPSN;
    }

    public NXPMethinksUsage getMethinksUsage() {
        if (currentService == null || currentService.methinksUsage == null) {
            // Gives a fresh all-zero usage instead of null, so callers can read fields without a
            // null check.
            return new NXPMethinksUsage(0, 0, 0);
        }

        return currentService.methinksUsage;
    }

    @Override
    public String getAppAppAuthLoginIconUrl() {
        // Missing service or URL gives an empty string rather than null.
        if (currentService == null || currentService.appAppAuthLoginIconUrl == null) {
            return "";
        }

        return currentService.appAppAuthLoginIconUrl;
    }

    /**
     * Asks once for permission to schedule exact alarms. The dialog appears only when the service
     * wants it, the OS is Android 12 or later, permission is missing and the dialog has not been
     * shown before.
     */
    private static class ExactAlarmActivateDecorator implements NPListener {

        private final WeakReference<Activity> activityWeakReference;
        private final NPListener listener;

        public ExactAlarmActivateDecorator(Activity activity, NPListener listener) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.listener = listener;
        }

        @Override
        public void onResult(NXToyResult result) {
            boolean useExactAlarmActivation = false;
            // A non-EnterToyResult skips the service check and leaves the flag false, so it is
            // forwarded unchanged; a null service is forwarded at once.
            if (result instanceof EnterToyResult) {
                EnterToyResult.ResultSet resultSet = ((EnterToyResult) result).result;
                NXToyService service = resultSet.service;
                if (service == null) {
                    listener.onResult(result);
                    return;
                } else {
                    if (service.useExactAlarmActivation == 1) {
                        useExactAlarmActivation = true;
                    }
                }
            }
            AlarmManager alarmManager = (AlarmManager) activityWeakReference.get().getSystemService(Context.ALARM_SERVICE);

            boolean requestedExactAlarm = NXToyCommonPreferenceController.getInstance().getExactAlarmChecked();

            if (useExactAlarmActivation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms() && !requestedExactAlarm) {
                NXToyLocaleManager innerLocaleManager = NXToyLocaleManager.getInstance(activityWeakReference.get().getApplicationContext());

                String contents = innerLocaleManager.getString(R.string.npres_exact_alarm_permission_desc);
                String extra = innerLocaleManager.getString(R.string.npres_exact_alarm_permission_desc_highlight);
                String noticeContents = "※ " + innerLocaleManager.getString(R.string.npres_exact_alarm_permission_desc_sub);

                // Message layout: main text, blank line, then the note, with a marker before the
                // note.
                String fullContents = contents + "\n\n" + noticeContents;

                SpannableStringBuilder fullSpannableStringBuilder = new SpannableStringBuilder(fullContents);

                RelativeSizeSpan noticeSpan = new RelativeSizeSpan(0.8f);

                // The note is shrunk to 80% size, found by searching the built text for it.
                int noticeIndex = fullSpannableStringBuilder.toString().indexOf(noticeContents);
                fullSpannableStringBuilder.setSpan(noticeSpan,
                        noticeIndex,
                        noticeIndex + noticeContents.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                UnderlineSpan underlineSpan = new UnderlineSpan();

                // The highlight phrase is underlined and bolded at its first occurrence in the
                // full text.
                int extraStartIndex = fullSpannableStringBuilder.toString().indexOf(extra);
                int extraEndIndex = extraStartIndex + extra.length();

                fullSpannableStringBuilder.setSpan(underlineSpan,
                        extraStartIndex,
                        extraEndIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                StyleSpan extraStyleSpan = new StyleSpan(Typeface.BOLD);
                fullSpannableStringBuilder.setSpan(extraStyleSpan,
                        extraStartIndex,
                        extraEndIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                NUIAlertDialog nuiAlertDialog = new NUIAlertDialog(activityWeakReference.get());
                nuiAlertDialog.setSpannable(fullSpannableStringBuilder);
                // Agree opens the system screen for this permission; disagree just closes the
                // dialog.
                nuiAlertDialog.setPositiveButton(innerLocaleManager.getString(R.string.npterms_agree_btn), new NUIClickListener() {
                    @Override
                    protected void onSwallowClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activityWeakReference.get().startActivity(intent);
                    }
                });
                nuiAlertDialog.setNegativeButton(innerLocaleManager.getString(R.string.npterms_disagree_btn), null);
                // Either button, or any other dismissal, marks the dialog as shown and passes the
                // result on, so the flow always continues and the dialog does not come back.
                nuiAlertDialog.setOnDismissListener(dialogInterface -> {
                    NXToyCommonPreferenceController.getInstance().setExactAlarmChecked(true);
                    listener.onResult(result);
                });
                nuiAlertDialog.create();
                nuiAlertDialog.show();
            } else {
                listener.onResult(result);
            }
        }
    }

    /**
     * Reports network condition for a sample of sessions before passing the result on unchanged.
     */
    private static class UserNetworkQualityMeasurementDecorator implements NPListener {

        private NPListener listener;
        private Activity activity;
        private String serviceId;
        private String advertisingId;
        private String npsn;

        private UserNetworkQualityMeasurementDecorator(NPListener listener, Activity activity, String serviceId, String advertisingId, String npsn) {
            this.listener = listener;
            this.activity = activity;
            this.serviceId = serviceId;
            this.advertisingId = advertisingId;
            this.npsn = npsn;
        }

        @Override
        public void onResult(NXToyResult result) {
            if (!(result instanceof EnterToyResult)) {
                listener.onResult(result);
                return;
            }

            EnterToyResult enterToyResult = (EnterToyResult) result;

            // Key is service ID, advertising ID and user ID joined by underscores, such as
            // "a_b_c".
            String sessionKey = serviceId + "_" + advertisingId + "_" + npsn;

            float enableProbability = 0f;
            // A forced-logging response sets 100; otherwise the service sample rate is used. With
            // rate 0 and no force, nothing is reported.
            if (enterToyResult.result.enableForcePingLogging) {
                enableProbability = 100f;
            } else if (enterToyResult.result.service != null) {
                enableProbability = enterToyResult.result.service.networkCheckSampleRate;
            }
            if (enableProbability > 0f) {
                NXPToyPing.reportNetworkCondition(activity, enableProbability, NXLocale.getCountryCode(enterToyResult.result.country), sessionKey);
            }
            listener.onResult(result);
        }
    }

    /**
     * For the one special login type or a fast-login type, connects that account provider first
     * and continues whatever the connection returns.
     */
    private static class ThirdPartyAccountPreProcess implements NPListener {

        private NPListener listener;
        private int currentLoginType;
        private Activity activity;
        private ThirdPartyAccountPreProcess(Activity activity, NPListener listener, int currentLoginType) {
            this.listener = listener;
            this.currentLoginType = currentLoginType;
            this.activity = activity;
        }

        @Override
        public void onResult(final NXToyResult enterToyResult) {
            if (currentLoginType == NXToyLoginType.LoginTypeGameCenter.getValue() || NXToyAuthManager.getInstance().isFastLogin(currentLoginType)) {
                NXPGameCenterManager.getInstance().connect(activity, result -> listener.onResult(enterToyResult));
            } else {
                listener.onResult(enterToyResult);
            }
        }
    }

    /**
     * Innermost step before the caller's listener; it checks the response and, on success, runs
     * the additional-terms step.
     */
    private static class EnterToyResultHandler implements NPListener {

        private Activity activity;
        private NPListener listener;

        private EnterToyResultHandler(Activity activity, NPListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onResult(NXToyResult result) {
            NXToyAuthManager authManager = NXToyAuthManager.getInstance();
            NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
            NXToyCommonPreferenceController instance = NXToyCommonPreferenceController.getInstance();
            NXToySession session = NXToySessionManager.getInstance().getSession();

            String serviceIdString = NXPApplicationConfigManager.getInstance().getServiceId();

            // For service IDs containing any of the three listed codes, the phone-number flag is
            // cleared once, and the initialised flag keeps it from being cleared again.
            if (serviceIdString != null
                    && (serviceIdString.contains("1492") ||
                    serviceIdString.contains("1430") ||
                    serviceIdString.contains("1431"))
                    && instance.getIsInitializedHasPhoneNumberFlag() == false) {
                instance.removePhoneNumberFlag();
                instance.setIsInitializedHasPhoneNumberFlag();
            }

            // Failures go straight to the listener, with no terms step.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                listener.onResult(result);
                return;
            }

            // A successful response with no logged-in user is rewritten in place as auth-not-valid
            // with a localised message.
            if (session.getType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
                ToyLog.d("Handle EnterToyResult. getLoginType() is LoginTypeNotLogined so set 5001 to errorCode.");
                String errorDescription = localeManager.getString(R.string.npres_get_userinfo_fail);
                result.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                result.errorDetail = errorDescription;
                result.errorText = errorDescription;
                listener.onResult(result);
                return;
            }
            EnterToyResult.ResultSet resultSet = ((EnterToyResult) result).result;
            authManager.agreeTermsIfHasAdditionalTerms(activity, resultSet.termsAgree, resultSet.isPrivacyConsigned,
                    agreeTermsResult -> {
                        // The listener gets a new EnterToyResult, not the server response, on both
                        // branches.
                        final EnterToyResult enterToyResult = new EnterToyResult();
                        if (agreeTermsResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            listener.onResult(enterToyResult);
                        } else {
                            NPListener signOutListener = signOutResult -> {
                                String errorDescription = localeManager.getString(R.string.npres_logincancel);
                                enterToyResult.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                                enterToyResult.errorText = errorDescription;
                                enterToyResult.errorDetail = errorDescription;
                                listener.onResult(enterToyResult);
                            };

                            // not agree case
                            if (session.getType() == NXToyLoginType.LoginTypePlayNow.getValue()) {
                                authManager.requestSignOut(null, signOutListener);
                            } else {
                                authManager.internalSignOut(signOutListener);
                            }
                        }
                    });
        }
    }

    /**
     * Checks whether an OTP-protected auto sign-in can go ahead, and only for a successful
     * response with no one logged in.
     */
    private static class NexonOTPDecorator implements NPListener {

        private NPListener listener;
        private Context context;
        private NXToyAuthManager authManager;

        private NexonOTPDecorator(NPListener listener, Context context, NXToyAuthManager authManager) {
            this.listener = listener;
            this.context = context;
            this.authManager = authManager;
        }

        @Override
        public void onResult(final NXToyResult toyResult) {
            NXToySessionManager sessionManager = NXToySessionManager.getInstance();

            if (toyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()
                    || sessionManager.getSession().getType() != NXToyLoginType.LoginTypeNotLogined.getValue()) {
                listener.onResult(toyResult);
                return;
            }

            // The member serial saved for auto sign-in; 0 means there is none, so the check is
            // skipped.
            long nexonSN = sessionManager.getOtpUserSession().getMemberSNForAutoSignIn();
            if (!NXPService.getInstance().useNexonOTP() || nexonSN == 0) {
                listener.onResult(toyResult);
                return;
            }

            authManager.getUserSecurityInfo(context, NXPIdentifierUtil.generateOtpAuthIdentifier(), nexonSN,
                    result -> {
                        result.requestTag = NXToyRequestTag.EnterToy.getValue();

                        // An inactive account becomes auth-not-valid; any other failure is passed
                        // on with the lookup's own code and texts.
                        if (result.errorCode == NXToyErrorCode.INACTIVE_ACCOUNT.getCode()) {
                            String errorDescription = NXToyLocaleManager.getInstance(context).getString(R.string.npres_get_userinfo_fail);
                            int errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                            listener.onResult(new EnterToyResult(errorCode, errorDescription, errorDescription));
                            return;
                        }

                        if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            listener.onResult(
                                    new EnterToyResult(result.errorCode, result.errorText, result.errorDetail));
                            return;
                        }

                        NXToyGetUserSecurityInfoResult getUserSecurityInfoResult = (NXToyGetUserSecurityInfoResult) result;

                        // Security state 0 means no OTP step is needed here: the session user is
                        // cleared, the provider logged out, and the original response passed on
                        // once logout calls back. Any other state gives NEED_OTP_AUTHENTICATION.
                        if (getUserSecurityInfoResult.result.securityState == 0) {
                            int currentLoginType = NXToySessionManager.getInstance().getOtpUserSession().getType();
                            NPAuthPlugin tempAuthPlugin = NXPProviderManager.getInstance().getProvider(currentLoginType);
                            NXToySessionManager.getInstance().onUpdateUser(null);

                            tempAuthPlugin.logout(context, new NPAuthListener() {
                                @Override
                                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                                    listener.onResult(toyResult);
                                }
                            });
                        } else {
                            listener.onResult(
                                    new EnterToyResult(NXToyErrorCode.NEED_OTP_AUTHENTICATION.getCode()
                                            , "Need to Nexon OTP Authentication", "Need to Nexon OTP Authentication"));
                        }
                    });
        }
    }

    /**
     * Holds the flow until livestream initialisation calls back; a null usage is handed on as is.
     */
    private static class LivestreamInitializationDecorator implements NPListener {
        private final Context context;
        private final NXPLivestreamUsage livestreamUsage;
        private final NPListener listener;

        private LivestreamInitializationDecorator(Context context, NXPLivestreamUsage livestreamUsage, NPListener listener) {
            this.context = context;
            this.livestreamUsage = livestreamUsage;
            this.listener = listener;
        }

        @Override
        public void onResult(final NXToyResult result) {
            NXPLivestream.INSTANCE.initialize(context, livestreamUsage, () -> {
                listener.onResult(result);
            });
        }
    }

    /**
     * The service ID must parse as an integer; when it does not, the error is logged and the flow
     * goes on without initialisation.
     */
    private static class NgsmInitializationDecorator implements NPListener {

        private final NPListener listener;
        private final Activity activity;

        private NgsmInitializationDecorator(Activity activity, NPListener listener) {
            this.listener = listener;
            this.activity = activity;
        }

        @Override
        public void onResult(final NXToyResult result) {
            int serviceId;
            try {
                serviceId = Integer.parseInt(NXPApplicationConfigManager.getInstance().getServiceId());
            } catch (NumberFormatException e){
                ToyLog.e("NgsmInitializationDecorator exception message:" + e.getMessage());
                listener.onResult(result);
                return;
            }

            // On success, the flow waits for the initialize callback before the next step.
            NXPNgsm.getInstance().initialize(activity, serviceId, () -> {
                listener.onResult(result);
            });
        }
    }
}
