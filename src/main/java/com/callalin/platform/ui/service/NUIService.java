/*
 * Runs the startup handshake of a singleton service: enterToy waits until an advertising ID is
 * cached, then either replays a cached maintenance or busy response that has not expired or sends
 * a new request carrying the parsed MCC and MNC. Every response goes through
 * handleEnterToyResultResponse, which stores the service settings in currentService, inSign and
 * shared preferences. It then drives the result through a chain of listeners (exact-alarm prompt,
 * game-center connect, livestream setup, network sampling, OTP check, ban check, user-activity
 * detection, login and terms checks), each handing the result or a replacement error to the next.
 * The chain ends in handleEnterToyResult, which passes the result to the callback stored by
 * enterToy and clears it. The stored settings also back the getters for the authentication
 * environment, deletion rights and sign-up options, and checkMaintenance, which first requires a
 * valid session.
 */
package com.callalin.platform.ui.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.callalin.core.android.NXPApplicationConfigManager;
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
import com.callalin.core.util.NXCollectionsUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.auth.NXPAuth;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.core_ktx.core.android.NXPDevice;
import com.callalin.core_ktx.core.utils.NXPTelephonyUtil;
import com.callalin.core_ktx.localization.NXPLocale;
import com.callalin.core_ktx.service.INXPService;
import com.callalin.core_ktx.service.NXPService;
import com.callalin.core_ktx.service.internal.EnterToyResultCache;
import com.callalin.platform.auth.util.NXPIdentifierUtil;
import com.callalin.platform.games.Games;
import com.callalin.platform.settings.NXPOptionManager;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.analytics.livestream.NUILivestream;
import com.callalin.platform.ui.auth.NUIAuth;
import com.callalin.platform.ui.auth.sns.NXPGameCenterManager;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener;
import com.callalin.platform.ui.model.NUIError;
import com.callalin.platform.ui.push.NUIUserActivityDetection;
import com.callalin.platform.ui.push.NUIUserActivitySharedPreference;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kr.co.callalin.npaccount.services.NXPBanUserHandler;
import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.npaccount.auth.request.NXPCheckMaintenanceRequest;
import kr.co.callalin.npaccount.auth.request.NXToyEnterToyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;
import kr.co.callalin.npaccount.auth.result.internal.CheckMaintenanceResult;
import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult;
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLivestreamUsage;
import kr.co.callalin.npaccount.auth.result.internal.model.NXPMethinksUsage;
import kr.co.callalin.npaccount.auth.result.model.NXPToyInSign;
import kr.co.callalin.npaccount.auth.result.model.NXToyService;
import kr.co.callalin.npaccount.ping.NXPToyPing;

public class NUIService implements INXPService {
    /**
     * Service settings from the last enterToy response; null until a response with a service
     * arrives, and reset to null if a later response has none. Most getters return false, UNKNOWN
     * or an empty value while it is null.
     */
    private NXToyService currentService;
    /**
     * Sign-up options from the last response, read by the two simple-sign-up getters; null means
     * both report false.
     */
    private NXPToyInSign inSign;

    /**
     * Set from the activity at each enterToy call and used for telephony lookups and the
     * user-activity preference, so it must be assigned before any request path runs.
     */
    private Context applicationContext;

    /**
     * Pending callback for the running enterToy; a second enterToy before the first completes
     * replaces it, so only the latest caller is answered.
     */
    private EnterToyCallback enterToyCallback;


    private NUIService() {
    }

    /**
     * Final link of the listener chain: makes sure the callback always receives an EnterToyResult
     * by wrapping other result types with their error code, text and detail.
     */
    private void handleEnterToyResult(NXToyResult result) {
        EnterToyResult enterToyResult = null;
        if (result instanceof EnterToyResult) {
            enterToyResult = (EnterToyResult) result;
        } else {
            enterToyResult = new EnterToyResult(result.errorCode, result.errorText, result.errorDetail);
        }

        // Runs for every result, success or failure, before the caller is notified.
        NXPService.INSTANCE.fetchGtable(null);
        if (enterToyCallback != null) {
            // The field is cleared before the call, so a repeated delivery finds null and does
            // nothing, and a callback that starts another enterToy keeps its newly stored
            // callback.
            final EnterToyCallback callback = enterToyCallback;
            enterToyCallback = null;
            callback.onResult(enterToyResult);
        }
    }

    public boolean isLoaded() {
        return currentService != null;
    }

    public void enterToy(Activity activity, EnterToyCallback enterToyCallback) {
        this.enterToyCallback = enterToyCallback;

        // Only the application context is kept here, while the activity itself is passed down to
        // the request and dialog steps.
        applicationContext = activity.getApplicationContext();
        NXPService.setService(this);

        // When the config asks for it, the stored user is cleared before any request, so the
        // response is handled as if no one is signed in.
        if (NXPApplicationConfigManager.getInstance().getDeleteUserOnInitialize()) {
            NXToySessionManager.getInstance().onUpdateUser(null);
        }

        // The request path always runs with an advertising ID already cached, either at once or
        // from the caching callback; the network step later reads that ID to build its sample key.
        if (NXStringUtil.isNotEmpty(NXAdsUtil.getCachedAdvertisingId())) {
            requestEnterToyCache(activity);
        } else {
            NXAdsUtil.getAdvertisingIdAfterCaching(applicationContext, it -> {
                requestEnterToyCache(activity);
            });
        }
    }

    /**
     * A maintenance or busy response is stored together with a next-sending time. While that time
     * lies ahead, the stored response is replayed without contacting the server. For example, with
     * a time 30000 ms ahead, the log shows 30000 and the cached result goes through the same
     * handling as a live one.
     */
    private void requestEnterToyCache(Activity activity) {
        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        String cacheEnterToyResultJsonString = commonPreferenceController.getCacheEnterToyResultJsonString();

        if (!NXStringUtil.isNullOrBlank(cacheEnterToyResultJsonString)) {
            EnterToyResultCache enterToyResultCache = NXJsonUtil.fromObject(cacheEnterToyResultJsonString, EnterToyResultCache.class);
            long nextSendingTime = enterToyResultCache.getNextSendingTime();

            if (nextSendingTime > System.currentTimeMillis()) {
                ToyLog.it(NXToyIntegrationTestCode.Maintenance, "Maintenance. Remain response cache expire millisecond time is " + (enterToyResultCache.getNextSendingTime() - System.currentTimeMillis()) + ", country is " + NXToyCommonPreferenceController.getInstance().getCountry());
                handleEnterToyResultResponse(activity, NXJsonUtil.fromObject(enterToyResultCache.getEnterToyResultJsonString(), EnterToyResult.class), this::handleEnterToyResult);
                return;
            } else {
                // An expired cache entry is removed, so the request below refreshes the state from
                // the server.
                commonPreferenceController.removeCacheEnterToyResultJsonString();
            }
        }

        requestEnterToy(activity);
    }


    /**
     * Sends the request with numeric MCC and MNC but stores the raw strings in preferences. For
     * example, mcc "450" and mnc "05" send 450 and 5. An mnc of "abc" throws before MCC is
     * assigned, so both stay 0 while "abc" is still stored.
     */
    private void requestEnterToy(final Activity activity) {
        NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();

        String mnc = NXPTelephonyUtil.getMnc(applicationContext);
        String mcc = NXPTelephonyUtil.getMcc(applicationContext);
        int MCC = 0;
        int MNC = 0;

        // both values stay 0 unless both parse
        try {
            int parsedMnc = mnc == null ? 0 : Integer.parseInt(mnc);
            MCC = mcc == null ? 0 : Integer.parseInt(mcc);
            MNC = parsedMnc;
        } catch (Exception ignored) {
        }

        controller.setMNC(mnc);
        controller.setMCC(mcc);

        NXToyEnterToyRequest request = new NXToyEnterToyRequest(MNC, MCC);
        NXToyRequestPostman.getInstance().postRequest(request, (NXToyResult result) -> {
            EnterToyResult enterToyResult = (EnterToyResult) result;

            // Only the two server-side unavailability codes are cached. That lets the next
            // enterToy call within the cache window reuse this response instead of asking the
            // server again.
            switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(enterToyResult.errorCode)) {
                case TOYSERVER_CONSOLE_MAINTENANCE:
                case TOYSERVER_TOO_BUSY:
                    controller.setCacheEnterToyResultJsonString(NXJsonUtil.toJsonString(new EnterToyResultCache(System.currentTimeMillis(), NXJsonUtil.toJsonString(enterToyResult))));
                    ToyLog.it(NXToyIntegrationTestCode.Maintenance, "Maintenance. Set expire millisecond time is " + System.currentTimeMillis() + ", country is " + controller.getCountry());
                    break;

                default:
                    break;
            }

            handleEnterToyResultResponse(activity, enterToyResult, this::handleEnterToyResult);
        });
    }

    /**
     * Stores the response data, then builds the listener chain from the innermost step outward and
     * starts it at the outermost step. Listeners therefore run in the reverse of their
     * construction order: exact alarm, third-party pre-process, livestream, network quality, OTP,
     * ban, user activity, then EnterToyResultHandler and finally the given listener.
     */
    private void handleEnterToyResultResponse(Activity activity, EnterToyResult enterToyResult, NUILegacyListener listener) {
        // save data
        if (enterToyResult.result != null) {
            saveToyBaseInfo(enterToyResult.result);
            if(currentService != null){
                // With buildVer 2, server logging follows the response's enablePlexLogging; with
                // any other value it is always on.
                if(currentService.buildVer == 2) {
                    ToyLog.setSendToServer(enterToyResult.result.enablePlexLogging);
                } else {
                    ToyLog.setSendToServer(true);
                }

                // Applies the same rule to the second logger. For example, buildVer 2 with
                // enablePlexLogging false turns both off, while buildVer 1 turns both on whatever
                // the flag says.
                com.callalin.core_ktx.core.log.ToyLog.INSTANCE.setSendToServer(!(currentService.buildVer == 2) || enterToyResult.result.enablePlexLogging);
            }
        }

        // The login type is captured before the chain starts, so later steps that sign out still
        // see the type the session had when the response arrived.
        int currentLoginType = NXToySessionManager.getInstance().getSession().getType();
        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        NXToySession session = NXToySessionManager.getInstance().getSession();
        String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();

        // listener
        NUILegacyListener enterToyResultHandler = new EnterToyResultHandler(activity, listener);
        // Runs user-activity detection only when the service has useCollectUserActivity set to 1
        // and a push config, and continues to EnterToyResultHandler from the detection callback.
        // Its condition reads the original response rather than the result it is handed.
        NUILegacyListener userActivityDetectionHandler = it -> {
            if(enterToyResult.result.service != null && enterToyResult.result.service.useCollectUserActivity == 1 && enterToyResult.result.service.userActivityDataPushNotification != null) {
                new NUIUserActivityDetection().requestActivityDetection(activity, enterToyResult.result.service.userActivityDataPushNotification.getNotificationType(), NXJsonUtil.toJsonString(enterToyResult.result.service.userActivityDataPushNotification.getChangePoints()), () -> {
                    enterToyResultHandler.onResult(it);
                    return Unit.INSTANCE;
                });
            } else {
                enterToyResultHandler.onResult(it);
            }
        };

        // A banned user is signed out and the chain goes on with an auth-not-valid error and a
        // localized message. The sign-out error is only logged, so the outcome is the same whether
        // or not sign-out succeeds.
        NUILegacyListener banUserHandler = new NXPBanUserHandler(activity, (isBan, banResult) -> {
            if (isBan) {
                NUIAuth.internalSignOut((NUIError e) -> {
                    ToyLog.d("currentLoginType : " + currentLoginType + ", internalSignOut error: " + e);

                    Context context = NUILocaleManager.localizedContext(activity.getApplicationContext());
                    String errorStr = context.getString(R.string.npres_get_userinfo_fail);
                    int errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                    userActivityDetectionHandler.onResult(new EnterToyResult(errorCode, errorStr, errorStr));
                    return Unit.INSTANCE;
                });
            } else {
                userActivityDetectionHandler.onResult(banResult);
            }
        });

        NUILegacyListener otpHandler = new NexonOTPDecorator(banUserHandler, activity.getApplicationContext());
        NUILegacyListener userNetworkQualityMeasurementHandler = new UserNetworkQualityMeasurementDecorator(otpHandler, activity, serviceId, preferenceController.getAdvertisingId(), session.getUserId());
        // A null livestream usage makes the livestream step pass the result straight through.
        NXPLivestreamUsage livestreamUsage = enterToyResult.result.service == null ? null : enterToyResult.result.service.livestreamUsage;
        NUILegacyListener livestreamInitializationHandler = new LivestreamInitializationDecorator(activity.getApplicationContext(), livestreamUsage, userNetworkQualityMeasurementHandler);
        NUILegacyListener thirdPartyAccountPreProcess = new ThirdPartyAccountPreProcess(activity, livestreamInitializationHandler, currentLoginType);
        NUILegacyListener exactAlarmActivateDecorator = new ExactAlarmActivateDecorator(activity, thirdPartyAccountPreProcess);
        exactAlarmActivateDecorator.onResult(enterToyResult);
    }

    /**
     * True only when the OTP flag is set and the environment is KRPC or TPA, unlike useNexonOTP,
     * which checks the flag alone.
     */
    public boolean isAvailableNexonOTP() {
        if (currentService == null) {
            return false;
        }
        NXPAuthenticationEnvironment environment = getAuthenticationEnvironment();
        return currentService.useNexonOTP == 1 && (environment == NXPAuthenticationEnvironment.KRPC || environment == NXPAuthenticationEnvironment.TPA);
    }

    @Override
    public boolean useNexonOTP() {
        if (currentService == null) {
            return false;
        }
        return currentService.useNexonOTP == 1;
    }

    /**
     * Needs the 2FA flag and an ARENA environment; the OTP decorator uses this to choose the 2FA
     * lookup over the OTP lookup.
     */
    public boolean isAvailableArena2FA() {
        if (currentService == null) {
            return false;
        }
        NXPAuthenticationEnvironment environment = getAuthenticationEnvironment();
        return useArena2FA() && environment == NXPAuthenticationEnvironment.ARENA;
    }

    @Override
    public boolean useArena2FA() {
        if (currentService == null) {
            return false;
        }
        return currentService.useArena2FA == 1;
    }

    @Override
    public boolean useKrpcSimpleSignUp() {
        if (inSign == null) {
            return false;
        }
        return inSign.useKrpcSimpleSignup == 1;
    }

    @Override
    public boolean useArenaSimpleSignUp() {
        if (inSign == null) {
            return false;
        }
        return inSign.useArenaSimpleSignup == 1;
    }

    /**
     * Copies the service flags into preferences as booleans, where a value of 1 means true and
     * anything else means false, and stores the membership list and end banner as JSON strings. A
     * null service leaves the earlier preference values unchanged but still clears currentService.
     */
    private void saveToyBaseInfo(EnterToyResult.ResultSet resultSet) {
        ToyLog.d("Save enterToyResult.");

        currentService = resultSet.service;
        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();

        if (currentService != null) {
            commonPreferenceController.setServiceTitle(currentService.title);
            commonPreferenceController.setLoginUIType(currentService.loginUIType);
            commonPreferenceController.setNxkATL(currentService.nxkATL);
            commonPreferenceController.setServiceClientId(currentService.clientId);
            commonPreferenceController.setUseMemberships(NXJsonUtil.toJsonString(currentService.useMemberships));
            commonPreferenceController.setPolicyApiVer(currentService.policyApiVer);
            commonPreferenceController.setTermsApiVer(currentService.termsApiVer);
            commonPreferenceController.setUseTPA(currentService.useTPA == 1);
            commonPreferenceController.setUseGbNpsn(currentService.useGbNpsn == 1);
            commonPreferenceController.setUseGbKrpc(currentService.useGbKrpc == 1);
            commonPreferenceController.setUseGbArena(currentService.useGbArena == 1);
            commonPreferenceController.setUseGbJppc(currentService.useGbJppc == 1);
            commonPreferenceController.setUseGamania(currentService.useGamania == 1);
            commonPreferenceController.setUseBanDialog(currentService.useToyBanDialog == 1);
            commonPreferenceController.setNkMemberAccessCode(currentService.nkMemberAccessCode);
            commonPreferenceController.setUseArenaCSByRegion(currentService.useArenaCSByRegion == 1);
            commonPreferenceController.setUsePlayNow(currentService.usePlayNow == 1);

            NUIUserActivitySharedPreference userActivitySharedPreference = new NUIUserActivitySharedPreference(applicationContext);
            userActivitySharedPreference.setEnableActivityDetection(currentService.useCollectUserActivity == 1);
        }

        inSign = resultSet.insign;

        if (resultSet.endBanner != null) {
            String endBannerJsonString = NXJsonUtil.toJsonString(resultSet.endBanner);
            commonPreferenceController.setEndingBanner(endBannerJsonString);
        }

        // The stored country is set only while the init-country flag equals the empty string, and
        // the initial country only while it equals the empty string too; the flag then always
        // takes the newest code. For example, a first response with KR sets country, initial
        // country and flag to KR; a later US response changes only the flag to US.
        String countryCode = resultSet.country;

        if (NXStringUtil.isNotEmpty(countryCode)) {
            if ("".equals(commonPreferenceController.getInitCountryFlag())) {
                commonPreferenceController.setCountry(countryCode);
            }

            if ("".equals(commonPreferenceController.getInitialCountry())) {
                commonPreferenceController.setInitialCountry(countryCode);
            }

            commonPreferenceController.setInitCountryFlag(countryCode);
        }

        // Written on every response, even when the value is null.
        commonPreferenceController.setUserArenaRegion(resultSet.userArenaRegion);
    }

    // ============ check maintenance ============

    /**
     * Called when check maintenance process is finished.
     */
    public interface CheckMaintenanceCallback {
        void onResult(CheckMaintenanceResult result);
    }

    /**
     * Answers through the callback in every case. No request is sent without a valid session
     * (auth-not-valid error) or with a null or empty server code; otherwise the code is stored on
     * Games before the request is posted.
     */
    public void checkMaintenance(Context context, String gameServerCode, CheckMaintenanceCallback callback) {
        Context localizedContext = NUILocaleManager.localizedContext(context);

        // 유효하지 않은 세션
        if (NXToySessionManager.getInstance().getValidSession() == null) {
            callback.onResult(new CheckMaintenanceResult(
                    NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), // 5001
                    localizedContext.getString(R.string.npres_get_userinfo_fail)));
            return;
        }

        // 게임 서버 코드 검사: null 또는 빈 문자열
        if (NXStringUtil.isNullOrEmpty(gameServerCode)) {
            callback.onResult(new CheckMaintenanceResult(
                    NXToyErrorCode.CHECK_MAINTENANCE_INVALID_GAME_SERVER_CODE.getCode(),
                    localizedContext.getString(R.string.npres_check_maintenance_invalid_game_server_code)));
            return;
        }

        // gameServerCode 값 setting
        Games.getInstance().setGameServerCode(gameServerCode);

        NXPCheckMaintenanceRequest request = new NXPCheckMaintenanceRequest();
        // Any result that is not a CheckMaintenanceResult is rewrapped with its error code and
        // text, so the callback always receives that type.
        NXPBoltRequestPostmanCache.getInstance().postRequest(request, gameServerCode, result -> {
            if (result instanceof CheckMaintenanceResult) {
                callback.onResult((CheckMaintenanceResult) result);
            } else {
                callback.onResult(new CheckMaintenanceResult(result.errorCode, result.errorText));
            }
        });
    }

    // ============ getter ============

    public boolean canDeleteAccount() {
        // ARENA and KRPC always allow deletion and TPA follows the withdrawal config, while
        // GAMANIA, JPPC, TOYNPSN and UNKNOWN never do.
        switch (NUIService.getInstance().getAuthenticationEnvironment()) {
            case ARENA:
            case KRPC:
                return true;
            case TPA:
                return NXPApplicationConfigManager.getInstance().getNexonAccountWithdrawalEnabled();
            default: {
              return false;
            }
        }
    }

    @Override
    public boolean canDeleteKRPCAccount() {
        // Unlike canDeleteAccount, ARENA returns false here; that case is covered by
        // canDeleteGlobalAccount instead.
        switch (getAuthenticationEnvironment()) {
            case TPA: {
                return NXPApplicationConfigManager.getInstance().getNexonAccountWithdrawalEnabled();
            }
            case KRPC: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public boolean canDeleteGlobalAccount() {
        return getAuthenticationEnvironment() == NXPAuthenticationEnvironment.ARENA;
    }

    @Override
    public NXPAuthenticationEnvironment getAuthenticationEnvironment() {
        if (currentService == null) {
            ToyLog.e("service information not found");
            return NXPAuthenticationEnvironment.UNKNOWN;
        }

        // Precedence: GAMANIA first; then, without the global flag, TPA or TOYNPSN; with it, KRPC,
        // JPPC, ARENA, and TOYNPSN as the fallback. For example, useGbNpsn 1, useGbKrpc 1,
        // useRegionLock 0, device country Japan, useGbJppc 0 and useGbArena 1 give ARENA.
        if (currentService.useGamania == 1) {
            return NXPAuthenticationEnvironment.GAMANIA;
        } else if (currentService.useGbNpsn != 1) {
            if (currentService.useTPA == 1) {
                return NXPAuthenticationEnvironment.TPA;
            }
            
            return NXPAuthenticationEnvironment.TOYNPSN;
        } else {
            NXPLocale.COUNTRY ipCountry = NXPDevice.getCountry();

            // A region lock of 1 selects KRPC without checking the device country; otherwise the
            // device must report Korea.
            if (currentService.useGbKrpc == 1 && (currentService.useRegionLock == 1 || ipCountry == NXPLocale.COUNTRY.Korea)) {
                return NXPAuthenticationEnvironment.KRPC;
            } else if (currentService.useGbJppc == 1 && (currentService.useRegionLock == 1 || ipCountry == NXPLocale.COUNTRY.Japan)) {
                return NXPAuthenticationEnvironment.JPPC;
            } else if (currentService.useGbArena == 1) {
                return NXPAuthenticationEnvironment.ARENA;
            }

            ToyLog.d("enterToy server response, useGbKrpc:" + currentService.useGbKrpc + ", useGbJppc:" + currentService.useGbJppc + ", useGbArena:" + currentService.useGbArena + ", membershipList:" + currentService.useMemberships);
    
    
            return NXPAuthenticationEnvironment.TOYNPSN;
        }
        
    }

    /**
     * When usage data is missing, a new all-zero usage is created on each call, so callers never
     * receive null.
     */
    public NXPMethinksUsage getMethinksUsage(){
        if(currentService != null && currentService.methinksUsage != null){
            return currentService.methinksUsage;
        }

        // 빈 Usage 리턴
        return new NXPMethinksUsage(0,0,0);
    }

    @Override
    public String getAppAppAuthLoginIconUrl() {
        // Returns an empty string instead of null, both when no service is loaded and when the URL
        // is absent.
        if (currentService == null || currentService.appAppAuthLoginIconUrl == null) {
            return "";
        }
        return currentService.appAppAuthLoginIconUrl;
    }



    /**
     * Holder idiom: the single instance is created on the first getInstance call, and JVM class
     * initialization guards that creation across threads.
     */
    private static class LazyHolder {
        private static final NUIService INSTANCE = new NUIService();
    }

    @FunctionalInterface
    public interface EnterToyCallback {
        /**
         * Receives the outcome of enterToy, either the server result or an error created along the
         * listener chain.
         */
        void onResult(EnterToyResult result);
    }

    public static NUIService getInstance() {
        return LazyHolder.INSTANCE;
    }


    /**
     * Last step before the final listener: it passes failures on unchanged, turns a success
     * without a login into an auth-not-valid error, and asks for agreement to any additional terms
     * before continuing.
     */
    private static class EnterToyResultHandler implements NUILegacyListener {
        private Activity activity;
        private NUILegacyListener listener;

        private EnterToyResultHandler(Activity activity, NUILegacyListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onResult(NXToyResult result) {
            Context context = NUILocaleManager.localizedContext(activity.getApplicationContext());
            NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
            NXToySession session = NXToySessionManager.getInstance().getSession();

            String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();

            // For service IDs containing any of the three listed substrings, the phone-number flag
            // is removed only once, guarded by a stored initialized marker, whatever the result
            // code is.
            if (serviceId != null && (serviceId.contains("1492") || serviceId.contains("1430")|| serviceId.contains("1431"))) {
                if (!commonPreferenceController.getIsInitializedHasPhoneNumberFlag()) {
                    commonPreferenceController.removePhoneNumberFlag();
                    commonPreferenceController.setIsInitializedHasPhoneNumberFlag();
                }
            }

            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                listener.onResult(result);
                return;
            }

            if (session.getType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
                ToyLog.d("Handle EnterToyResult. getLoginType() is LoginTypeNotLogined so set 5001 to errorCode.");

                String errorStr = context.getString(R.string.npres_get_userinfo_fail);
                // The incoming result object itself is changed in place, so the original success
                // is reported as auth-not-valid with the localized message.
                result.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                result.errorDetail = errorStr;
                result.errorText = errorStr;
                listener.onResult(result);
                return;
            }

            EnterToyResult.ResultSet resultSet = ((EnterToyResult) result).result;
            // A null terms list becomes an empty list. On agreement, a new EnterToyResult is
            // passed on in place of the incoming one.
            NUIAuth.agreeTermsIfHasAdditionalTerms(activity, NXCollectionsUtil.getOrEmptyList(resultSet.termsAgree), agreeResult -> {
                EnterToyResult nextResult = new EnterToyResult();
                if (agreeResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

                    listener.onResult(nextResult);
                } else {
                    Function1<NUIError, Unit> callback = (NUIError e) -> {
                        String errorStr = context.getString(R.string.npres_logincancel);
                        nextResult.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                        nextResult.errorText = errorStr;
                        nextResult.errorDetail = errorStr;
                        listener.onResult(nextResult);
                        return null;
                    };

                    // PlayNow sessions are signed out through requestSignOut and all other
                    // sessions through internalSignOut; both then report the login-cancel message
                    // with the auth-not-valid code.
                    if (session.getType() == NXToyLoginType.LoginTypePlayNow.getValue()) {
                        NUIAuth.requestSignOut(null, callback);
                    } else {
                        NUIAuth.internalSignOut(callback);
                    }
                }
            });
        }
    }

    private static class NexonOTPDecorator implements NUILegacyListener {
        private NUILegacyListener listener;
        private Context context;

        private NexonOTPDecorator(NUILegacyListener listener, Context context) {
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void onResult(NXToyResult result) {
            NXToySessionManager sessionManager = NXToySessionManager.getInstance();
            // The OTP check runs only for a success that has no valid session yet; everything else
            // passes through unchanged.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode() || sessionManager.getValidSession() != null) {
                listener.onResult(result);
                return;
            }

            // Nexon OTP needed
            long memberSNForAutoSignIn = sessionManager.getOtpUserSession().getMemberSNForAutoSignIn();
            String playerIDForAutoSignIn = sessionManager.getOtpUserSession().getPlatformUserIdForAutoSignIn();

            // Only the two service flags are checked here, not the environment, so the security
            // lookup below can run even when the environment is neither KRPC, TPA nor ARENA.
            boolean isAvailable = NUIService.getInstance().useNexonOTP() || NUIService.getInstance().useArena2FA();
            // Treated as empty only when the member SN is 0 and the player ID is null or empty, so
            // either identifier alone is enough to go on.
            boolean isDataEmpty = memberSNForAutoSignIn == 0 && NXStringUtil.isNullOrEmpty(playerIDForAutoSignIn);

            if (!isAvailable || isDataEmpty) {
                listener.onResult(result);
                return;
            }

            Function1<NXToyResult, Unit> callback = (NXToyResult e) -> {
                // The lookup result is tagged as an EnterToy result before use.
                e.requestTag = NXToyRequestTag.EnterToy.getValue();

                if (e.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(new EnterToyResult(e.errorCode, e.errorText, e.errorDetail));
                    return Unit.INSTANCE;
                }

                int securityState = ((NXToyGetUserSecurityInfoResult) e).result.securityState;

                // Users the lookup reports as not using OTP, or as email users, have their stored
                // user cleared and get auth-not-valid; every other security state asks for OTP
                // authentication.
                if ((securityState == NXToyGetUserSecurityInfoResult.SecurityState.NOT_OTP_USER.getValue()) ||
                        (securityState == NXToyGetUserSecurityInfoResult.SecurityState.ARENA_EMAIL_USER.getValue())) {
                    NXToySessionManager.getInstance().onUpdateUser(null);

                    Context localizedContext = NUILocaleManager.localizedContext(context);
                    String errorStr = localizedContext.getString(R.string.npres_get_userinfo_fail);
                    listener.onResult(new EnterToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.value, errorStr, errorStr));
                    return Unit.INSTANCE;
                }

                listener.onResult(new EnterToyResult(NXToyErrorCode.NEED_OTP_AUTHENTICATION.value, "Need to Nexon OTP Authentication", "Need to Nexon OTP Authentication"));
                return Unit.INSTANCE;
            };

            String deviceIdentifier = NXPIdentifierUtil.getOtpDeviceIdentifier(context);
            // The 2FA lookup uses the player ID and the device identifier; the other path uses the
            // member SN and a freshly generated auth identifier.
            if (NUIService.getInstance().isAvailableArena2FA()) {
                NXPAuth.INSTANCE.getArenaUserSecurityInfo(playerIDForAutoSignIn, deviceIdentifier, callback);
            } else {
                String authIdentifier = NXPIdentifierUtil.generateOtpAuthIdentifier();
                NXPAuth.INSTANCE.getUserSecurityInfo(authIdentifier, memberSNForAutoSignIn, deviceIdentifier,callback);
            }
        }
    }

    /**
     * Samples network conditions without holding up the chain: the result is always passed on
     * right after the optional report.
     */
    private static class UserNetworkQualityMeasurementDecorator implements NUILegacyListener {
        private NUILegacyListener listener;
        private Activity activity;

        private String serviceId;
        private String advertisingId;
        private String npsn;

        private UserNetworkQualityMeasurementDecorator(NUILegacyListener listener, Activity activity, String serviceId, String advertisingId, String npsn) {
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
            // The parts were captured when the chain was built, so a change during the chain does
            // not affect the key. For example, service ID "100", ad ID "abc" and npsn "7" give
            // "100_abc_7"; a null part is written as "null".
            final String sampleKey = serviceId + "_" + advertisingId + "_" + npsn;

            // Forced ping logging uses a rate of 100; otherwise the service's rate is used, and
            // without a service the rate stays 0 and no report is sent.
            float sampleRate = 0.0f;
            if(enterToyResult.result.enableForcePingLogging) {
                sampleRate = 100.0f;
            } else if(enterToyResult.result.service != null) {
                sampleRate = enterToyResult.result.service.networkCheckSampleRate;
            }

            if(sampleRate > 0.0f) {
                NXPToyPing.reportNetworkCondition(activity, sampleRate, NXLocale.getCountryCode(enterToyResult.result.country), sampleKey);
            }
            listener.onResult(result);
        }
    }

    private static class LivestreamInitializationDecorator implements NUILegacyListener {
        private final Context context;
        private final NXPLivestreamUsage livestreamUsage;
        private final NUILegacyListener listener;

        private LivestreamInitializationDecorator(
            Context context,
            NXPLivestreamUsage livestreamUsage,
            NUILegacyListener listener
        ) {
            this.context = context;
            this.livestreamUsage = livestreamUsage;
            this.listener = listener;
        }

        @Override
        public void onResult(NXToyResult result) {
            if (livestreamUsage == null) {
                listener.onResult(result);
                return;
            }

            // The chain continues only from the initialization completion callback, so the next
            // step waits until that callback runs.
            NUILivestream.INSTANCE.initialize(
                    context,
                    livestreamUsage.getUseIM() == 1,
                    NXPDevice.getCountry().getCountryCode(),
                    NXPDevice.getLocale().getLocaleCode(),
                    () -> listener.onResult(result)
            );
        }
    }

    private static class ThirdPartyAccountPreProcess implements NUILegacyListener {
        private NUILegacyListener listener;
        private int currentLoginType;
        private Activity activity;

        private ThirdPartyAccountPreProcess(Activity activity, NUILegacyListener listener, int currentLoginType) {
            this.listener = listener;
            this.currentLoginType = currentLoginType;
            this.activity = activity;
        }

        @Override
        public void onResult(NXToyResult result) {
            // Game-center logins, and Google logins when the option replaces the GCID login,
            // connect first; the chain continues from the connect callback whatever isFinish
            // reports.
            if (currentLoginType == NXToyLoginType.LoginTypeGameCenter.getValue() || isFastLogin(currentLoginType)) {
                NXPGameCenterManager.getInstance().connect(activity, (isFinish) -> listener.onResult(result));
                return;
            }

            listener.onResult(result);
        }

        private boolean isFastLogin(int currentLoginType) {
            boolean isGoogleSignInInsteadOfGcidLogin = NXPOptionManager.getInstance().getOptions().isGoogleSignInInsteadOfGcidLogin();
            return currentLoginType == NXToyLoginType.LoginTypeGoogle.getValue() && isGoogleSignInInsteadOfGcidLogin;
        }
    }

    /**
     * Asks once for the exact-alarm permission. The activity is held weakly, and each early exit
     * passes the result on unchanged.
     */
    private static class ExactAlarmActivateDecorator implements NUILegacyListener {
        private final NUILegacyListener listener;
        private final WeakReference<Activity> activityWeakReference;

        public ExactAlarmActivateDecorator(Activity activity, NUILegacyListener listener) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.listener = listener;
        }

        @Override
        public void onResult(NXToyResult result) {
            boolean useExactAlarmActivation = false;

            // A result of any other type keeps the activation flag false and so passes through at
            // the version and flag check below.
            if (result instanceof EnterToyResult) {
                NXToyService currentService = ((EnterToyResult) result).result.service;
                if (currentService == null) {
                    listener.onResult(result);
                    return;
                }

                useExactAlarmActivation = currentService.useExactAlarmActivation == 1;
            }

            Activity activity = activityWeakReference.get();
            if (activity == null) {
                listener.onResult(result);
                return;
            }

            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
            boolean isChecked = controller.getExactAlarmChecked();

            // The permission check and prompt exist only on Android 12 (API level S) and later,
            // and only when the service enables them.
            if (!useExactAlarmActivation || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                listener.onResult(result);
                return;
            }

            boolean isPermitted = alarmManager.canScheduleExactAlarms();
            // The prompt is skipped once it has been dismissed before, because the stored checked
            // flag is then true, or when permission is already granted.
            if (isChecked || isPermitted) {
                listener.onResult(result);
                return;
            }

            Context context = NUILocaleManager.localizedContext(activity.getApplicationContext());

            String alarmDesc = context.getString(R.string.npres_exact_alarm_permission_desc);
            String alarmDescHighlight = context.getString(R.string.npres_exact_alarm_permission_desc_highlight);
            String alarmDescSub = "※ " + context.getString(R.string.npres_exact_alarm_permission_desc_sub);

            // The sub note is shrunk to 0.8 of the normal size, and the highlight is underlined
            // and bolded. Both are found by their first occurrence in the full text. For example,
            // with a 40-character description the sub note starts at index 42, right after the two
            // newlines, provided its text does not already appear earlier.
            String totalStr = alarmDesc + "\n\n" + alarmDescSub;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(totalStr);
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.8f);
            int descSubStartIndex = spannableStringBuilder.toString().indexOf(alarmDescSub);
            spannableStringBuilder.setSpan(relativeSizeSpan, descSubStartIndex, (descSubStartIndex + alarmDescSub.length()), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            UnderlineSpan underlineSpan = new UnderlineSpan();
            int highlightStartIndex = spannableStringBuilder.toString().indexOf(alarmDescHighlight);
            int highlightEndIndex = highlightStartIndex + alarmDescHighlight.length();
            spannableStringBuilder.setSpan(underlineSpan, highlightStartIndex, highlightEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableStringBuilder.setSpan(styleSpan, highlightStartIndex, highlightEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            NUIAlertDialog alertDialog = new NUIAlertDialog(activityWeakReference.get());
            alertDialog.setSpannable(spannableStringBuilder);

            alertDialog.setPositiveButton(context.getString(R.string.npterms_agree_btn), new NUIClickListener() {
                @Override
                protected void onSwallowClick(View view) {
                    // Opens the system screen where the user can grant exact alarms; the activity
                    // is read from the weak reference again at click time.
                    Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityWeakReference.get().startActivity(intent);
                }
            });

            alertDialog.setNegativeButton(context.getString(R.string.npterms_disagree_btn), null);

            // The chain continues only once the dialog is dismissed, and the checked flag set here
            // keeps the prompt from showing again.
            alertDialog.setOnDismissListener(dialog -> {
                NXToyCommonPreferenceController.getInstance().setExactAlarmChecked(true);
                listener.onResult(result);
            });

            alertDialog.create();
            alertDialog.show();
        }
    }
}
