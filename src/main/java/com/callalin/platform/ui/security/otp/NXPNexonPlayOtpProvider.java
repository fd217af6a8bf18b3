/*
 * Runs a one-at-a-time OTP step after login and reports one success or failure to the caller's
 * listener. It first asks the server for the user's security state through NXPAuth. Users with no
 * OTP, or with an already registered device, finish at once. Other users get a web dialog whose
 * custom-scheme URLs drive device registration, token validation and error reporting. Results from
 * the dialog pass through an NPAuthListener, and a queued lookup task rechecks the server when the
 * page gives no token. All dispatches share one lock and a listener field that is cleared on first
 * use.
 */
package com.callalin.platform.ui.security.otp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPProcessLifecycleCallbackManager;
import com.callalin.core.android.NXPProcessLifecycleObserver;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.auth.NXPAuth;
import com.callalin.core_ktx.service.NXPService;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPKrpcProviderAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.auth.model.NXPTurnstileProviderAuthenticationInfo;
import com.callalin.platform.auth.util.NXPIdentifierUtil;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.turnstile.NUITurnstile;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.platform.ui.web.NUIWebDialog;
import com.callalin.platform.ui.web.NUIWebInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.npaccount.auth.request.NXPGetUserSecurityInfoLookupRequest;
import kr.co.callalin.npaccount.auth.request.NXPRegisterMobileDeviceWithNexonOTP;
import kr.co.callalin.npaccount.auth.request.NXPValidateSecurityInfoWithNexonOtpRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetUserSecurityInfoLookupResponse;
import kr.co.callalin.npaccount.auth.result.NXPValidateNexonOtpSecurityInfoResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;

public class NXPNexonPlayOtpProvider implements OtpProvider {
    /**
     * Its scheme action reads a "redirect" query parameter and opens it as an external view intent
     * while the page is paused.
     */
    private static final String SCHEME_NEXONPLAY_EXECUTION_SCHEME = "nexonotp://opennexonplay";

    /**
     * A success URL carries a "token" query parameter that is checked on the server; a failure URL
     * carries a numeric "code" that OtpError maps to a toy error code.
     */
    private static final String SCHEME_NEXON_OTP_AUTHENTICATION_SUCCESS = "nexonotp://success";
    private static final String SCHEME_NEXON_OTP_AUTHENTICATION_FAILED = "nexonotp://failure";

    /**
     * Registered as a scheme action even though it is a web address; when the page navigates
     * there, the page opens outside the dialog and the run ends with
     * NEXON_OTP_SERIAL_CODE_CHANGED.
     */
    private static final String SCHEME_SERIAL_CODE_CHANGE =
            "https://security.platform.example/nexonotp/serialcodechange.aspx";

    /**
     * The three device-registration schemes: "generate" carries a registration token posted to the
     * server, "complete" reports success with no security token, and "failure" carries a numeric
     * code.
     */
    private static final String SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_SUCCESS = "registereddevice://complete";
    private static final String SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_FAILED = "registereddevice://failure";
    private static final String SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_TOKEN = "registereddevice://generate";

    /**
     * Header names sent with the security web page, plus the Bundle key under which
     * validateSecurityInfo hands back the validated token.
     */
    private static final String KEY_CLIENT_IDENTIFIER = "clientIdentifier";
    private static final String KEY_AUTH_REQUEST_TOKEN = "authRequestToken";
    private static final String KEY_SIMPLE_AUTH_CALLBACK = "simpleAuthCallBack";
    private static final String KEY_SECURITY_TOKEN = "securityToken";

    private static final String ERROR_TEXT_COMMON = "OTP authentication failed";

    /**
     * Holds the follow-up server lookup for the current run. clearLogicFlag empties it at the
     * start of each run, and poll removes the task before it runs, so a later cancel or
     * empty-token result finds nothing and does nothing.
     */
    private final BlockingQueue<Runnable> runnableBlockingQueue = new LinkedBlockingQueue<>();
    /**
     * Forwards process foreground and background changes to the page as resume() and pause()
     * script calls. It is added only while the dialog is shown.
     */
    private final NXPProcessLifecycleObserver processLifecycleObserver = new NXPProcessLifecycleObserver() {
        @Override
        public void onResume() {
            otpWebDialog.evaluateJavascript("javascript:resume()");
        }

        @Override
        public void onPause() {
            otpWebDialog.evaluateJavascript("javascript:pause()");
        }
    };

    /**
     * Non-null only while a run is in progress. The dispatch methods read and clear it under lock,
     * so the caller hears at most one result per run.
     */
    private NXPProviderAuthenticationListener authenticateWithOtpListener;

    /**
     * Set by the first success scheme the page fires, so repeated success URLs in one run are
     * ignored. Reset by clearLogicFlag.
     */
    private boolean isCalledSuccessScheme = false;

    /**
     * The dialog currently shown. It is cleared by the close listener or by
     * dismissSecurityWebDialog, so a second dismiss finds null and skips dismiss().
     */
    private NUIWebDialog otpWebDialog;
    /**
     * Guards the result listener and the dialog field across the server, web and dialog callbacks.
     */
    private final Object lock = new Object();

    @Override
    public void authenticateWithOtp(Activity activity,
                                    NXPProviderAuthenticationInfo providerAuthenticationInfo,
                                    NXPProviderAuthenticationListener authenticateWithOtpListener) {
        // A run is still in progress, so the new caller fails with
        // ALREADY_RUNNING_IN_ANOTHER_PROCESS and the running one is left untouched.
        if (this.authenticateWithOtpListener != null) {
            authenticateWithOtpListener.onFailure(
                    new NXPAuthError(NXToyErrorCode.ALREADY_RUNNING_IN_ANOTHER_PROCESS.getCode(),
                            "", ""));
            return;
        }

        this.authenticateWithOtpListener = authenticateWithOtpListener;

        // Resets per-run state left by an earlier run, such as a success flag still true or an
        // unrun lookup task.
        clearLogicFlag();

        // When the service has OTP turned off, a non-null info passes straight through as success.
        // A null info fails, because there is then nothing to return.
        if (!NXPService.INSTANCE.useNexonOTP()) {
            if (providerAuthenticationInfo == null) {
                dispatchFailedResult(NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode(),
                        ERROR_TEXT_COMMON, "");
            } else {
                dispatchSuccessResult(providerAuthenticationInfo);
            }

            return;
        }

        // Only main provider login types go through OTP; any other non-null login type succeeds
        // unchanged. A null info falls through and uses the stored OTP user session.
        if (providerAuthenticationInfo != null
                && !NXToyLoginType.isMainProviderType(providerAuthenticationInfo.getLoginType())) {
            dispatchSuccessResult(providerAuthenticationInfo);
            return;
        }

        // A fresh client identifier is made for each run. It is reused for every request and
        // header in that run, including the retry after a turnstile check.
        authenticateOtp(activity, NXPIdentifierUtil.generateOtpAuthIdentifier(),
                providerAuthenticationInfo);
    }

    private void authenticateOtp(Activity activity, String clientIdentifier,
                                 NXPProviderAuthenticationInfo providerAuthenticationInfo) {
        // Holds the login type to put in the result. getAndSet(null) hands it to the first success
        // result built and leaves null for any later one.
        AtomicReference<Integer> providerType = new AtomicReference<>();

        // Handles the security-info response. It picks, in order: turnstile retry, failure, no-OTP
        // success, registered-device success, and otherwise the OTP web page.
        Function1<NXToyResult, Unit> fetchSecurityInfoCallback = nxToyResult -> {
            // The server wants a turnstile check. On success, the original info is wrapped with
            // the token and the whole lookup repeats under the same client identifier. On failure,
            // the run ends with the turnstile's error.
            if (nxToyResult.errorCode == AuthErrorCode.NeedTurnstileVerification.value) {
                NUITurnstile turnstile = new NUITurnstile();

                NUITurnstile.SuccessCallback turnstileSuccess = token -> {
                    NXPTurnstileProviderAuthenticationInfo authenticationInfo =
                            new NXPTurnstileProviderAuthenticationInfo(providerAuthenticationInfo,
                                    token, null);
                    authenticateOtp(activity, clientIdentifier, authenticationInfo);
                };

                NUITurnstile.FailureCallback turnstileFailure = (errorCode, errorText) ->
                        dispatchFailedResult(errorCode, errorText, "");

                turnstile.showTurnstileDialog(activity, turnstileSuccess, turnstileFailure);

                return null;
            }

            if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                dispatchFailedResult(nxToyResult.errorCode, nxToyResult.errorText, "");

                return null;
            }

            // Past the success check, the result is cast to the security-info type that
            // getUserSecurityInfo returns for this request.
            NXToyGetUserSecurityInfoResult result = (NXToyGetUserSecurityInfoResult) nxToyResult;
            int securityState = result.result.securityState;

            int notOtpUserSecurityState =
                    NXToyGetUserSecurityInfoResult.SecurityState.NOT_OTP_USER.getValue();
            // A user without OTP succeeds with the raw securityId as the token and no member
            // serial number, before any decoding happens.
            if (securityState == notOtpUserSecurityState) {
                String securityId = result.result.securityId;
                dispatchSuccessResult(
                        new NXPKrpcProviderAuthenticationInfo(providerType.getAndSet(null),
                                providerAuthenticationInfo, securityId, null));
                return null;
            }

            String securityId = result.result.securityId;
            // The securityId is Base64 text that decodes to "serial|token". For example, a decoded
            // "123|abc" gives memberSN 123 and authRequestToken "abc". Fewer than two parts, or a
            // non-numeric first part, throws here.
            String[] splitData = NXStringUtil.base64DecodeStr(securityId).split("[|]");
            String authRequestToken = splitData[1];
            long memberSN = Long.parseLong(splitData[0]);

            int registeredDeviceUserSecurityState =
                    NXToyGetUserSecurityInfoResult.SecurityState.REGISTERED_DEVICE_USER.getValue();
            // The device is already registered, so no web page is needed; the decoded token and
            // serial number are returned directly.
            if (securityState == registeredDeviceUserSecurityState) {
                dispatchSuccessResult(
                        new NXPKrpcProviderAuthenticationInfo(
                                providerType.getAndSet(null),
                                providerAuthenticationInfo,
                                authRequestToken,
                                memberSN)
                );
                return null;
            }

            // Queued, not run. It fires only when the page ends without a security token: on
            // cancel or close, or on the registration "complete" scheme, which sends an empty
            // Bundle. It then asks the server whether the device is now registered.
            runnableBlockingQueue.add(() -> {
                ToyLog.dd("Handle Security Web Result Task Run.");
                handleSecurityWebResult(activity, clientIdentifier, securityId, securityState,
                        (String securityToken, Long memberSerialNumber) ->
                                dispatchSuccessResult(
                                        new NXPKrpcProviderAuthenticationInfo(
                                                providerType.getAndSet(null),
                                                providerAuthenticationInfo,
                                                securityToken,
                                                memberSerialNumber)
                                )
                );
            });

            // Auth Listener 작성
            NPAuthListener authListener = new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorText, Bundle bundle) {
                    // A cancel or dialog close runs the queued lookup instead of failing at once,
                    // so a device registered just before closing still counts as success.
                    if (errorCode == NXToyErrorCode.LOGIN_USER_CANCELED.getCode()) {
                        Runnable task = runnableBlockingQueue.poll();
                        if (task != null) {
                            task.run();
                        }
                        return;
                    }

                    // Any other error code, such as a mapped OtpError code or a server validation
                    // error, ends the run with that code.
                    if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        dispatchFailedResult(errorCode, errorText, "");
                        return;
                    }


                    if (bundle == null) {
                        dispatchFailedResult(
                                NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode(),
                                ERROR_TEXT_COMMON, "");
                        return;
                    }

                    // An empty token means the page reported device registration success rather
                    // than OTP validation, so the queued lookup fetches the new token and serial
                    // number.
                    String securityToken = bundle.getString(KEY_SECURITY_TOKEN, "");
                    if (NXStringUtil.isNullOrEmpty(securityToken)) {
                        Runnable task = runnableBlockingQueue.poll();
                        if (task != null) {
                            task.run();
                        }
                        return;
                    }

                    // The token came from validateSecurityInfo. It is paired with the serial
                    // number decoded above from the original securityId.
                    dispatchSuccessResult(
                            new NXPKrpcProviderAuthenticationInfo(providerType.getAndSet(null),
                                    providerAuthenticationInfo,
                                    securityToken,
                                    memberSN));
                }
            };

            showSecurityWeb(activity, authRequestToken, clientIdentifier, memberSN, authListener);

            return null;
        };

        // Read here for the first lookup; handleSecurityWebResult and the registration scheme read
        // it again from the activity.
        String otpDeviceIdentifier = NXPIdentifierUtil.getOtpDeviceIdentifier(activity);

        // With no info, the stored OTP user session supplies both the login type and the member
        // serial number for the lookup.
        if (providerAuthenticationInfo == null) {
            NXToySession toySession = NXToySessionManager.getInstance().getOtpUserSession();
            providerType.set(toySession.getType());
            NXPAuth.INSTANCE.getUserSecurityInfo(clientIdentifier,
                    toySession.getMemberSNForAutoSignIn(), otpDeviceIdentifier,
                    fetchSecurityInfoCallback);
        } else {
            providerType.set(providerAuthenticationInfo.getLoginType());
            NXPAuth.INSTANCE.getUserSecurityInfo(providerAuthenticationInfo, clientIdentifier,
                    otpDeviceIdentifier, fetchSecurityInfoCallback);
        }
    }

    private void showSecurityWeb(Activity activity, String authRequestToken,
                                 String clientIdentifier, long memberSN,
                                 NPAuthListener authListener) {
        // The web page gets the decoded request token, this run's client identifier and the app's
        // package name as the callback target.
        Map<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTH_REQUEST_TOKEN, authRequestToken);
        headers.put(KEY_CLIENT_IDENTIFIER, clientIdentifier);
        headers.put(KEY_SIMPLE_AUTH_CALLBACK, activity.getPackageName());

        // The game code comes from the app's configured service id.
        String url = String.format(
                "https://security.platform.example/auth/nexonotp/toy?reqType=8&gameCode=%s",
                NXPApplicationConfigManager.getInstance().getServiceId());
        NUIWebInfo webInfo = new NUIWebInfo(url);
        webInfo.setHeaders(headers);
        webInfo.setHasTitleBar(false);
        webInfo.setCompletionUrl("https://security.platform.example/registered/device/mobile/regist/complete");
        // Registration-token scheme: with a valid token, the device is registered on the server
        // and the page stays open. The request result is only logged, and the outcome reaches the
        // run through the "complete" or "failure" scheme.
        webInfo.addSchemeAction(SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_TOKEN, (schemeUrl, queryString) -> {
            Map<String, String> params = NXStringUtil.parseQueryString(queryString);
            String registrationToken = params.get("token");

            // A missing token ends the run as a scheme parsing failure and closes the dialog.
            if (NXStringUtil.isNullOrEmpty(registrationToken)) {
                ToyLog.e("[registerDeviceTokenScheme] registrationToken is null or empty");

                authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(),
                        ERROR_TEXT_COMMON, new Bundle());
                dismissSecurityWebDialog();
                return;
            }

            String otpDeviceIdentifier =
                    NXPIdentifierUtil.getOtpDeviceIdentifier(activity);
            // The last argument is the fourth colon-separated field of the device identifier. For
            // example, "a:b:c:d" gives "d"; fewer than four fields throws.
            NXPRegisterMobileDeviceWithNexonOTP request =
                    new NXPRegisterMobileDeviceWithNexonOTP(memberSN, registrationToken,
                            otpDeviceIdentifier, clientIdentifier,
                            otpDeviceIdentifier.split(":")[3]);
            NXToyRequestPostman.getInstance()
                    .postRequest(request, new NXToyRequestListener() {
                        @Override
                        public void onComplete(NXToyResult nxToyResult) {

                            ToyLog.d(String.format(
                                    "registerMobileDeviceForNexonOtpWithMemberSN result : %s",
                                    nxToyResult.toString()));
                        }
                    });
        });
        // Registration "complete" reports success with an empty Bundle, which makes the listener
        // run the queued lookup for the new token. It shares the success flag with the OTP success
        // scheme.
        webInfo.addSchemeAction(SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_SUCCESS, (schemeUrl, queryString) -> {
            if (isCalledSuccessScheme) {
                return;
            }

            isCalledSuccessScheme = true;
            authListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", new Bundle());
            dismissSecurityWebDialog();
        });
        // Registration "failure" maps the numeric "code" through OtpError; a missing or
        // non-numeric code becomes a scheme parsing failure. The dialog closes in every case.
        webInfo.addSchemeAction(SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_FAILED, (schemeUrl, queryString) -> {
            Map<String, String> params = NXStringUtil.parseQueryString(queryString);
            String param = params.get("code");

            if (NXStringUtil.isNullOrEmpty(param)) {
                ToyLog.e("[registerdDeviceFailureScheme] failure code is null or empty");

                authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(),
                        ERROR_TEXT_COMMON, new Bundle());
                dismissSecurityWebDialog();
                return;
            }

            try {
                // For example, code "41" maps to NEXON_OTP_DEVICE_ALREADY_REGISTERED_DEVICE, and
                // an unlisted code such as "5" maps to NEXON_OTP_INTERNAL_ERROR.
                OtpError otpError = new OtpError(Integer.parseInt(param));

                authListener.onResult(otpError.getErrorCode(), otpError.getErrorText(),
                        new Bundle());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ToyLog.e(String.format(
                        "[registerdDeviceFailureScheme] error code parsing failed, queryString : %s",
                        param));
                authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(),
                        ERROR_TEXT_COMMON, new Bundle());
            }

            dismissSecurityWebDialog();
        });
        // OTP success: the first call sets the flag, then the "token" parameter is validated on
        // the server, which closes the dialog when it answers.
        webInfo.addSchemeAction(SCHEME_NEXON_OTP_AUTHENTICATION_SUCCESS, (schemeUrl, queryString) -> {
            if (isCalledSuccessScheme) {
                return;
            }

            isCalledSuccessScheme = true;
            Map<String, String> params = NXStringUtil.parseQueryString(queryString);
            String token = params.get("token");

            if (NXStringUtil.isNullOrEmpty(token)) {
                ToyLog.e("[otpAuthCompletionScheme] complete auth token is null or empty");

                authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(),
                        ERROR_TEXT_COMMON, new Bundle());
                dismissSecurityWebDialog();
                return;
            }

            validateSecurityInfo(token, clientIdentifier, memberSN, authListener);
        });
        // OTP failure: handled like the registration failure scheme, so a missing or non-numeric
        // code becomes a parsing failure and the dialog always closes.
        webInfo.addSchemeAction(SCHEME_NEXON_OTP_AUTHENTICATION_FAILED, (schemeUrl, queryString) -> {
            Map<String, String> params = NXStringUtil.parseQueryString(queryString);
            String param = params.get("code");

            if (NXStringUtil.isNullOrEmpty(param)) {
                authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(),
                        ERROR_TEXT_COMMON, new Bundle());
                dismissSecurityWebDialog();
                return;
            }

            try {
                OtpError otpError = new OtpError(Integer.parseInt(param));

                authListener.onResult(otpError.getErrorCode(), otpError.getErrorText(),
                        new Bundle());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ToyLog.e(String.format(
                        "[otpAuthFailureScheme] registrationToken parsing failed, queryString : %s",
                        param));
                authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(),
                        ERROR_TEXT_COMMON, new Bundle());
            }

            dismissSecurityWebDialog();
        });
        // App-launch scheme: the run stays open while another app handles the redirect. Only a
        // missing "redirect" parameter ends the run.
        webInfo.addSchemeAction(SCHEME_NEXONPLAY_EXECUTION_SCHEME, (schemeUrl, queryString) -> {
            Map<String, String> params = NXStringUtil.parseQueryString(queryString);
            String param = params.get("redirect");

            if (NXStringUtil.isNullOrEmpty(param)) {
                authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(),
                        ERROR_TEXT_COMMON, new Bundle());
                dismissSecurityWebDialog();
                return;
            }

            Intent intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(param));
            // NEW_TASK lets the target start as its own task apart from the calling activity's
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // The page is paused before launching. If no app can handle the intent, it is
                // resumed and told through failNexonPlayOpen that the open failed.
                otpWebDialog.evaluateJavascript("javascript:pause()");
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                otpWebDialog.evaluateJavascript("javascript:resume()");
                otpWebDialog.evaluateJavascript("javascript:failNexonPlayOpen()");
            }
        });
        // Opens the same URL outside the dialog, ends the run with NEXON_OTP_SERIAL_CODE_CHANGED
        // and closes the dialog.
        webInfo.addSchemeAction(SCHEME_SERIAL_CODE_CHANGE, (schemeUrl, queryString) -> {
            Intent serialCodeChangeIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(schemeUrl));
            serialCodeChangeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(serialCodeChangeIntent);
            authListener.onResult(NXToyErrorCode.NEXON_OTP_SERIAL_CODE_CHANGED.getCode(),
                    ERROR_TEXT_COMMON, new Bundle());
            dismissSecurityWebDialog();
        });
        // The third argument and the dialog tag passed to showDialog are used by NUIWebDialog as
        // they stand.
        this.otpWebDialog = NUIWebDialog.newInstance(activity, webInfo, true);
        // On close, the observer is removed and the field cleared. If the run is still open, the
        // close counts as a cancel, which runs any queued lookup through the listener.
        this.otpWebDialog.setCloseListener((closeUrl, closeCode) -> {
            synchronized (lock) {
                NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(processLifecycleObserver);
                this.otpWebDialog = null;
                if (this.authenticateWithOtpListener != null) {
                    authListener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(),
                            ERROR_TEXT_COMMON, new Bundle());
                }
            }

            return null;
        });
        // The observer uses otpWebDialog, so it is registered just before showing and removed in
        // dismissSecurityWebDialog and when the dialog closes.
        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(processLifecycleObserver);
        this.otpWebDialog.showDialog(activity, "NUIWebDialog");
    }

    /**
     * Idempotent: the observer is always removed, but dismiss() only runs while a dialog is held.
     */
    private void dismissSecurityWebDialog() {
        synchronized (lock) {
            NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(processLifecycleObserver);
            if (this.otpWebDialog == null) {
                return;
            }

            // The field is cleared before dismiss() so that code run during dismissal sees no
            // dialog and does not dismiss it again.
            NUIWebDialog dialog = this.otpWebDialog;
            this.otpWebDialog = null;
            dialog.dismiss();
        }
    }

    /**
     * serviceKey receives the run's client identifier. The request pairs it with the member serial
     * number and the page's completion token.
     */
    private void validateSecurityInfo(String validationToken, String serviceKey, long memberSN,
                                      NPAuthListener authListener) {

        NXPValidateSecurityInfoWithNexonOtpRequest request =
                new NXPValidateSecurityInfoWithNexonOtpRequest(memberSN, serviceKey, validationToken);
        // On error, the server's errorDetail rather than errorText is passed on. Either way, the
        // dialog is dismissed after the listener has the result.
        NXToyRequestPostman.getInstance().postRequest(request, result -> {

            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                authListener.onResult(result.errorCode, result.errorDetail, new Bundle());
                dismissSecurityWebDialog();
                return;
            }

            NXPValidateNexonOtpSecurityInfoResult response =
                    (NXPValidateNexonOtpSecurityInfoResult) result;

            // Handed back under KEY_SECURITY_TOKEN. A null or empty value makes the listener fall
            // back to the queued lookup.
            String securityToken = response.result.toySecurityToken;

            Bundle bundle = new Bundle();
            bundle.putString(KEY_SECURITY_TOKEN, securityToken);
            authListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            dismissSecurityWebDialog();
        });
    }

    /**
     * Runs after the page ends without a token. It succeeds only if the server now reports the
     * device as registered, and the callback receives the decoded token and serial number.
     */
    private void handleSecurityWebResult(Activity activity,
                                         String clientIdentifier, String securityId,
                                         int securityState, SuccessCallback successCallback) {

        String otpDeviceIdentifier = NXPIdentifierUtil.getOtpDeviceIdentifier(activity);

        NXPGetUserSecurityInfoLookupRequest request =
                new NXPGetUserSecurityInfoLookupRequest(clientIdentifier, otpDeviceIdentifier,
                                                        securityId, securityState);
        // A lookup error ends the run with the server's code and text.
        NXToyRequestPostman.getInstance().postRequest(request, result -> {

            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                dispatchFailedResult(result.errorCode, result.errorText, "");
                return;
            }

            NXPGetUserSecurityInfoLookupResponse response =
                    (NXPGetUserSecurityInfoLookupResponse) result;
            // The same "serial|token" decoding as the first lookup: part 1 is the token and part 0
            // the serial number.
            if (response.getResult().getSecurityState()
                    == NXToyGetUserSecurityInfoResult.SecurityState.REGISTERED_DEVICE_USER
                    .getValue()) {
                String securityId1 = response.getResult().getSecurityId();
                String[] splitResult = NXStringUtil.base64DecodeStr(securityId1).split("[|]");
                successCallback.onSuccess(splitResult[1], Long.parseLong(splitResult[0]));
            } else {
                // Any other state means the user left without registering, so the run fails as
                // LOGIN_USER_CANCELED with localized cancel text.
                String cancelText = NUILocaleManager.localizedContext(
                        activity.getApplicationContext()).getString(R.string.npres_logincancel);
                dispatchFailedResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(),
                        cancelText, "");
            }
        });
    }

    /**
     * Delivers success once: the listener is taken and cleared under lock, so later calls in the
     * same run return without effect.
     */
    private void dispatchSuccessResult(NXPProviderAuthenticationInfo authenticationInfo) {
        synchronized (lock) {
            if (authenticateWithOtpListener == null) {
                return;
            }
            NXPProviderAuthenticationListener listener = authenticateWithOtpListener;
            authenticateWithOtpListener = null;
            listener.onSuccess(authenticationInfo);
        }
    }

    /**
     * Failure counterpart of dispatchSuccessResult, under the same single-delivery rule.
     */
    private void dispatchFailedResult(int errorCode, String errorText, String errorDetail) {
        synchronized (lock) {
            if (authenticateWithOtpListener == null) {
                return;
            }
            NXPProviderAuthenticationListener listener = authenticateWithOtpListener;
            authenticateWithOtpListener = null;
            listener.onFailure(new NXPAuthError(errorCode, errorText, errorDetail));
        }
    }

    /**
     * Under the same single-delivery rule, reports a fixed TOY_SDK_INTERNAL_LOGIC_ERROR with empty
     * text and detail; neither argument changes what is sent.
     */
    private void dispatchFailedResult(NXToyResult nxToyResult,
                                      NXPProviderAuthenticationInfo providerAuthenticationInfo) {
        synchronized (lock) {
            if (this.authenticateWithOtpListener == null) {
                return;
            }

            NXPProviderAuthenticationListener listener = this.authenticateWithOtpListener;
            this.authenticateWithOtpListener = null;

            listener.onFailure(
                    new NXPAuthError(NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR.getCode(),
                            "", ""));
        }
    }

    /**
     * Must run before a new run starts any request or dialog, so nothing from a previous run leaks
     * into it.
     */
    private void clearLogicFlag() {
        isCalledSuccessScheme = false;

        runnableBlockingQueue.clear();
    }

    /**
     * Receives the decoded token and serial number from handleSecurityWebResult.
     */
    interface SuccessCallback {
        void onSuccess(String securityToken, Long memberSerialNumber);
    }

    /**
     * Turns a numeric code from a failure scheme into a toy error code, paired with a fixed
     * message.
     */
    private static class OtpError {

        private int errorCode;

        public OtpError(int otpErrorCode) {
            wrappingToyErrorFromOtpError(otpErrorCode);
        }

        private void wrappingToyErrorFromOtpError(int otpErrorCode) {
            // Each listed code maps to one toy error code; any other value, including zero or a
            // negative number other than -999, becomes NEXON_OTP_INTERNAL_ERROR.
            switch (otpErrorCode) {
                case 1:
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_AUTH_TOKEN_TIMEOUT.getCode();
                    break;
                case 2:
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_REGISTRATION_TIMEOUT.getCode();
                    break;
                case 11:
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_EXCEED_AVAILABLE_DEVICE.getCode();
                    break;
                case 21:
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_AUTH_TOKEN_DECRYPTION_FAILED.getCode();
                    break;
                case 22:
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_PAGE_TOKEN_DECRYPTION_FAILED.getCode();
                    break;
                case 31:
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_AUTH_IDENTIFIER_MISMATCH.getCode();
                    break;
                case 32:
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_GAME_CODE_MISMATCH.getCode();
                    break;
                case 41:
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_ALREADY_REGISTERED_DEVICE.getCode();
                    break;
                case 1000:
                    errorCode = NXToyErrorCode.NEXON_OTP_INPUT_EXCEED.getCode();
                    break;
                case 1100:
                    errorCode = NXToyErrorCode.NEXON_OTP_EXCEED_THE_PERIOD.getCode();
                    break;
                case 3000:
                    errorCode = NXToyErrorCode.NEXON_OTP_SERIAL_CODE_CHANGED.getCode();
                    break;
                case 3001:
                    errorCode = NXToyErrorCode.NEXON_OTP_SERIAL_CODE_ALREADY_USING.getCode();
                    break;
                case 3002:
                    errorCode = NXToyErrorCode.NEXON_OTP_UNDER_MAINTENANCE.getCode();
                    break;
                case 3003:
                    errorCode = NXToyErrorCode.NEXON_OTP_SERIAL_NUMBER_NOT_FOUND.getCode();
                    break;
                case 4000:
                    errorCode = NXToyErrorCode.NEXON_OTP_REQUEST_TOKEN_DECRYPT_FAILED.getCode();
                    break;
                case 4001:
                    errorCode = NXToyErrorCode.NEXON_OTP_COMPLETION_TOKEN_DECRYPT_FAILED.getCode();
                    break;
                case 4003:
                    errorCode = NXToyErrorCode.NEXON_OTP_TOKEN_NOT_EXISTS.getCode();
                    break;
                case 9999:
                    errorCode = NXToyErrorCode.NEXON_OTP_UNKNOWN.getCode();
                    break;
                case -999:
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_UNKNOWN.getCode();
                    break;
                default:
                    errorCode = NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode();
                    break;
            }
        }

        public int getErrorCode() {
            return errorCode;
        }

        /**
         * Always the same text as ERROR_TEXT_COMMON, whatever the code.
         */
        public String getErrorText() {
            return "OTP authentication failed";
        }
    }
}
