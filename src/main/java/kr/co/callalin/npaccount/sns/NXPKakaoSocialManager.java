package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.core.utils.NXPToastUtil;
import com.callalin.core_ktx.core.utils.ExcludeFromDocs;
import com.callalin.platform.stat.NXPNXLog;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.provider.NXPProviderManager;
import com.callalin.platform.ui.auth.provider.kakao.NXPKakao;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.store.NUIStore;
import com.callalin.platform.ui.store.model.NUIVendorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetNPSNsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLinkKakaoIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyUnlinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateLinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateNPSNtoLinkMemIDRequest;
import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult;
import kr.co.callalin.npaccount.games.NXPGames;
import kr.co.callalin.npaccount.games.result.model.NXPGameMetaInfo;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener;
import kr.co.callalin.npaccount.listener.NXPKakaoFriendsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoMessageSettingsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoUserInfoListener;
import kr.co.callalin.npaccount.sns.request.NXPCreateKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPDeleteKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPJoinKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPKickFromKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPLeaveKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPSendFeedMessageToKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPSendTemplateMessageToKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPUpdateKakaoGuildChatProfileRequest;
import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPDeleteKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPJoinKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoMessageSettingsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoUserInfoResult;
import kr.co.callalin.npaccount.sns.result.NXPLeaveKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPRemoveKakaoGuildChatUserResult;
import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatFeedMessageResult;
import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatTemplateMessageResult;
import kr.co.callalin.npaccount.sns.result.NXPUpdateKakaoGuildChatProfileResult;
import kr.co.callalin.npaccount.sns.result.model.NXPKakaoFriendInfo;
import kr.co.callalin.npaccount.sns.result.model.NXPKakaoUserInfo;
import kr.co.callalin.toy.listener.NPListener;

/**
 * KAKAO 소셜 관리자
 *
 * 카카오 소셜 연동을 처리하는 클래스.
 */
@ExcludeFromDocs
public class NXPKakaoSocialManager {
    //NX Log Key
    private final String NXLOG_KEY_KAKAO_INVITE = "TOY_KakaoInvite";
    /**
     * Field names inside the JSON payload of the invite log event. sendInviteLog always fills the
     * receiver member key, sender member key and sender player id entries, and adds the market id
     * entry only when getMarketId returns a non-null code.
     */
    private final String NXLOG_SENDER_MEMBER_KEY = "senderkakaomemberkey";
    private final String NXLOG_RECEIVER_MEMBER_KEY = "receiverkakaomemberkey";
    private final String NXLOG_SENDER_PLAYER_ID = "senderkakaoplayerid";
    private final String NXLOG_MARKET_ID = "marketid";

    /**
     * Short market codes stored under the market id field of the invite log. getMarketId picks one
     * of them from the store vendor type and returns null for any other vendor, in which case the
     * field is left out of the log.
     */
    private final String NXLOG_STORE_TYPE_GOOGLE = "gps";
    private final String NXLOG_STORE_TYPE_ONE = "one";
    private final String NXLOG_STORE_TYPE_SAMSUNG = "sgs";

    //Options
    private NXPKakaoOptions options;

    /**
     * Runs once, through the Singleton holder, on the first getInstance call. It starts from
     * default options and replaces them with the JSON that setOptions saved earlier, if any was
     * saved. If parsing fails, the exception is only printed and the defaults created on the first
     * line stay in use, so a corrupt saved value never leaves options null.
     */
    private NXPKakaoSocialManager() {
        options = new NXPKakaoOptions();
        String strOptions = NXToyCommonPreferenceController.getInstance().getKakaoOptions();
        if(NXStringUtil.isNotEmpty(strOptions)) {
            try {
                // Parsing overwrites the defaults only on success, because the assignment happens
                // after fromObject returns.
                options = NXJsonUtil.fromObject(strOptions, NXPKakaoOptions.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 객체 생성
     *
     * @return 자신의 객체
     */
    public static NXPKakaoSocialManager getInstance() {
        // The nested holder class is initialised on first access, so the manager and its
        // preference read are created lazily, and Java class initialisation runs the constructor
        // exactly once even when several threads call this at the same time.
        return Singleton.instance;
    }

    /**
     * 카카오 초기화
     *
     * 카카오 초기화를 진행한다.
     *
     * @param activity Activity
     */
    public void startKakao(Activity activity) {
        // Without a provider there is nothing to initialise, so the method only logs and returns.
        // Unlike the other entry points, there is no listener to notify here.
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if(isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            return;
        }
        // The initialise callback ignores its own error arguments and always runs a validation
        // without refresh and with a null listener. The only visible effect is therefore the side
        // effect inside validateKakaoConnection: when the backend answers INVALID_NPSN for the
        // cached player id, the provider is logged out. When no player id is cached, validation
        // stops at KAKAO_NOT_CONNECTED and nothing happens.
        kakaoProvider.initialize(activity, (errorCode, errorDetail, msg) -> {
            validateKakaoConnection(activity.getApplicationContext(), kakaoProvider, false, null);
        });
    }

    /**
     * 옵션을 반환한다.
     *
     * 카카오 연결/연결해제 설정값을 반환한다.
     *
     * @return 옵션
     */
    public NXPKakaoOptions getOptions() {
        // Returns the held object itself, not a copy. Changing its fields affects the next connect
        // or disconnect popup in this process, but is not saved to preferences until setOptions is
        // called with it.
        return options;
    }

    /**
     * 옵션을 설정한다.
     *
     * 카카오 연결/연결해제 시 나타나는 팝업과 관련된 다양한 기능들을 설정한다.
     *
     * @param options 옵션
     */
    public void setOptions(NXPKakaoOptions options) {
        // The field is replaced before serialisation, so popups use the new options even if JSON
        // conversion fails. In that case json stays empty, and that empty value is logged and
        // written to preferences in place of the previous options.
        this.options = options;

        String json = "";
        try {
            json = NXJsonUtil.toJsonString(options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ToyLog.dd("setKakaoOptions options:" + json);
        // Saving here is what lets the constructor restore the same options on the next process
        // start.
        NXToyCommonPreferenceController.getInstance().setKakaoOptions(json);
    }

    /**
     * 플랫폼이 카카오 연동을 지원하는지 확인한다.
     *
     * 사용중인 플랫폼이 카카오 연동을 지원하는지 여부를 반환한다.
     *
     * @return boolean <br>
     *     true 지원하는 경우 <br>
     *     false 지원하지 않는 경우
     */
    public boolean isConnectionSupported() {
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        // Reports false both when no provider exists and when the provider lacks connection
        // support. This is the same pair of checks the other public methods make before doing any
        // work.
        return kakaoProvider != null && kakaoProvider.isConnectionSupported();
    }

    /**
     * 카카오 연결
     *
     * 플랫폼 로그인 계정과 카카오 계정을 연결한다.
     *
     * @param activity Activity
     * @param listener 응답을 수신하는 리스터. {@link NXPKakaoConnectionListener}
     */
    public void connect(Activity activity, NXPKakaoConnectionListener listener) {
        // Passes null for all four meta arguments, so baseListener in the full overload skips the
        // meta-info step and only the connection result is reported.
        connect(activity, null, null, null, null, listener);
    }

    /**
     * 카카오 연결
     *
     * 플랫폼 로그인 계정과 카카오 계정을 연결한다.
     * 연결에 성공하고 메타 정보 파라미터가 하나라도 있으면 메타 정보를 설정한다.
     *
     * @param activity Activity
     * @param key 메타 정보 키
     * @param value 메타 정보 Value
     * @param publicFlagList 메타 정보 공개 설정
     * @param metaListener 메타 정보 설정 결과를 수신하는 리스너. {@link NXPGameMetaInfoListener}
     * @param listener 응답을 수신하는 리스터. {@link NXPKakaoConnectionListener}
     */
    public void connect(final Activity activity, final String key, final String value, final Map<String, String> publicFlagList, final NXPGameMetaInfoListener metaListener, final NXPKakaoConnectionListener listener) {
        // Preconditions are checked in a fixed order, and each failure reports and returns before
        // any Kakao or backend call: provider present, connection supported, a valid session login
        // type, and a main-provider login type, so guests are rejected. After that, the method
        // validates with a refresh. An already linked account succeeds at once. Otherwise the flow
        // runs: connect popup, then Kakao login, then a backend check of the player id, an
        // optional reconnect popup, and finally the link request.
        final Context context = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPKakaoConnectionResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPKakaoConnectionResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // The login type is read once from the current session at call time. Later session changes
        // during the asynchronous flow do not re-trigger these checks.
        final int loginType = NXToySessionManager.getInstance().getSession().getType();
        if (!NXToyLoginType.isValidLoginType(loginType)) {
            if (listener != null) {
                listener.onResult(new NXPKakaoConnectionResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), localeManager.getString(R.string.npres_kakao_connect_failed)));
            }
            return;
        }

        // Built field by field rather than through a constructor so that a fixed English
        // errorDetail can be attached alongside the localised errorText.
        if (!NXToyLoginType.isMainProviderType(loginType)) {
            if (listener != null) {
                NXPKakaoConnectionResult result = new NXPKakaoConnectionResult();
                result.errorCode = NXToyErrorCode.SNS_DONT_CONNECT_WITH_GUEST.getCode();
                result.errorText = localeManager.getString(R.string.npres_dont_connect_with_guest);
                result.errorDetail = "The guest account cannot use the SNS connection.";
                listener.onResult(result);
            }
            return;
        }

        // Every path after the precondition checks ends here. The caller's listener is notified
        // first. Meta info is set only on SUCCESS and only when at least one of key, value,
        // publicFlagList or metaListener is non-null, and its outcome goes to metaListener rather
        // than listener. Example: connect(activity, "lv", null, null, null, l) reports success to
        // l and then calls setMetaInfo with key "lv".
        final NXPKakaoConnectionListener baseListener = response -> {
            if (listener != null) {
                listener.onResult(response);
            }
            if(response.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                return;
            }
            if(key == null && value == null && publicFlagList == null && metaListener == null) {
                return;
            }
            NXPGames.getInstance().setMetaInfo(activity, key, value, publicFlagList, metaListener);
        };

        // Handles the result of the Kakao login started after the connect popup. A
        // KAKAO_LOGIN_CANCELED code gets the canceled text and any other failure gets the failed
        // text; both keep the provider's errorDetail and pass through baseListener.
        final NPAuthListener providerListener = (errorCode, errorDetail, data) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (errorCode == NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode()) {
                    baseListener.onResult(new NXPKakaoConnectionResult(errorCode, localeManager.getString(R.string.npres_kakao_connect_canceled), errorDetail));
                } else {
                    baseListener.onResult(new NXPKakaoConnectionResult(errorCode, localeManager.getString(R.string.npres_kakao_connect_failed), errorDetail));
                }
                return;
            }

            // These three bundle values from the login are carried unchanged into
            // linkKakaoIDtoNPSN, where the member key goes into the link request and all three
            // fill the success result.
            final String playerID = data.getString("KEY_ID");
            final String kakaoMemberKey = data.getString("KEY_MEMBER_KEY");
            final String token = data.getString("KEY_ACCESSTOKEN");

            int snsType = NXToyLoginType.LoginTypeKakao.getValue();
            // The backend reply decides the path. INVALID_NPSN asks the user to confirm through
            // the reconnect popup before linking. Any other failure logs the provider out and
            // reports the backend error. SUCCESS links directly.
            final NXToyValidateLinkMemIDtoNPSNRequest npsnRequest = new NXToyValidateLinkMemIDtoNPSNRequest(snsType, playerID);

            NXToyRequestPostman.getInstance().postRequest(npsnRequest, result -> {
                if (result.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                    showReconnectPopup(activity, result1 -> {
                        if(result1.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            // Declining the reconnect popup logs Kakao out before reporting, so
                            // the provider is not left signed in to an account that was never
                            // linked. The null listener means the logout outcome is ignored.
                            kakaoProvider.logout(activity, null);

                            NXPKakaoConnectionResult resultError = new NXPKakaoConnectionResult();
                            resultError.errorCode = result1.errorCode;
                            resultError.errorText = result1.errorText;
                            resultError.errorDetail = result1.errorDetail;

                            baseListener.onResult(resultError);
                            return;
                        }

                        linkKakaoIDtoNPSN(activity, kakaoProvider, playerID, kakaoMemberKey, token, baseListener);
                    });
                    return;
                }

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // Same cleanup as the declined reconnect: the Kakao login just made is undone
                    // before the backend error is reported through baseListener.
                    kakaoProvider.logout(activity, null);

                    NXPKakaoConnectionResult resultError = new NXPKakaoConnectionResult();
                    resultError.errorCode = result.errorCode;
                    resultError.errorText = result.errorText;
                    resultError.errorDetail = result.errorDetail;

                    baseListener.onResult(resultError);
                    return;
                }

                linkKakaoIDtoNPSN(activity, kakaoProvider, playerID, kakaoMemberKey, token, baseListener);
            });
        };

        // The refresh makes the provider reload its local player before the backend check. SUCCESS
        // here means the current Kakao player is already linked, so neither popup nor login is
        // needed, and the result still passes through baseListener, so meta info is set as well.
        validateKakaoConnection(context, kakaoProvider, true, result -> {
            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                baseListener.onResult(result);
                return;
            }

            // Any validation failure leads here, whether the code is KAKAO_NOT_CONNECTED,
            // INVALID_NPSN or another backend error, so the user is always offered a fresh login
            // in those cases.
            showConnectPopup(activity, response -> {

                // A cancel in the connect popup arrives as KAKAO_LOGIN_CANCELED with the canceled
                // text and is forwarded unchanged.
                if (response.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPKakaoConnectionResult resultError = new NXPKakaoConnectionResult();
                    resultError.errorCode = response.errorCode;
                    resultError.errorText = response.errorText;
                    resultError.errorDetail = response.errorDetail;

                    baseListener.onResult(resultError);
                    return;
                }

                // Login starts only after the popup is confirmed, or at once when the popup is
                // disabled in the options, because showConnectPopup then reports SUCCESS without
                // showing a dialog.
                kakaoProvider.login(activity, providerListener);
            });
        });
    }

    /**
     * Posts the link request for the Kakao player id and member key. On failure it logs Kakao out
     * and copies the backend error code, text and detail. On success it shows a toast even when
     * listener is null, then builds the result from the session user id and the values captured at
     * login.
     */
    private void linkKakaoIDtoNPSN(Activity activity, NXPKakao kakao, String playerId, String kakaoMemberKey,String token, NXPKakaoConnectionListener listener) {
        int snsType = NXToyLoginType.LoginTypeKakao.getValue();
        final NXToyLinkKakaoIDtoNPSNRequest linkRequest = new NXToyLinkKakaoIDtoNPSNRequest(snsType, playerId,kakaoMemberKey);

        NXToyRequestPostman.getInstance().postRequest(linkRequest, result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                kakao.logout(activity, null);

                if (listener != null) {
                    NXPKakaoConnectionResult resultError = new NXPKakaoConnectionResult();
                    resultError.errorCode = result.errorCode;
                    resultError.errorText = result.errorText;
                    resultError.errorDetail = result.errorDetail;

                    listener.onResult(resultError);
                }
                return;
            }

            // The success toast is shown before the listener runs, so it appears whatever the
            // caller does with the result.
            Context context = activity.getApplicationContext();
            NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
            NXPToastUtil.show(context, localeManager.getString(R.string.npres_kakao_connect_success), Toast.LENGTH_SHORT);

            if (listener != null) {
                NXPKakaoConnectionResult connectResult = new NXPKakaoConnectionResult();

                String userId = NXToySessionManager.getInstance().getSession().getUserId();
                // npsn is the session user id parsed as a number, and guid is the same id as text.
                // Example: userId "1234" gives npsn 1234 and guid "1234"; a null or empty userId
                // gives npsn 0 and guid left as that null or empty value.
                connectResult.result.npsn = NXStringUtil.isNullOrEmpty(userId) ? 0 : Long.parseLong(userId);
                connectResult.result.guid = userId;
                connectResult.result.playerId = playerId;
                connectResult.result.memberKey = kakaoMemberKey;
                connectResult.result.accessToken = token;

                listener.onResult(connectResult);
            }
        });
    }

    /**
     * Runs on the UI thread because it builds a dialog and its callers may be on any thread. When
     * the connect popup is disabled in the options, it reports SUCCESS immediately with no dialog.
     * Otherwise the listener is called only from the dialog's cancel or confirm button handlers.
     */
    private void showConnectPopup(Activity activity, NPListener listener) {
        activity.runOnUiThread(()-> {
            NXPKakaoOptions.PopupOptions popupOptions = options.getConnectPopupOptions();
            final boolean isEnabled = popupOptions.isEnabled();
            if (!isEnabled) {
                NXToyResult result = new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "");
                listener.onResult(result);
                return;
            }

            final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
            final String getTitle = popupOptions.getTitle();
            final String getMessage = popupOptions.getMessage();

            // A custom title or message that is null or blank falls back to the localised default.
            // Example: a title of "   " shows the default connect title, while "Link now" is shown
            // as given.
            final String title = NXStringUtil.isNullOrBlank(getTitle) ? localeManager.getString(R.string.npres_kakao_connect_popup_title) : getTitle;
            final String message = NXStringUtil.isNullOrBlank(getMessage) ? localeManager.getString(R.string.npres_kakao_connect_popup_message) : getMessage;
            // Cancel reports KAKAO_LOGIN_CANCELED with the canceled text, which connect then
            // forwards to its caller as the final result.
            NUIClickListener cancelListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    NXToyResult result = new NXToyResult(NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(), localeManager.getString(R.string.npres_kakao_connect_canceled));
                    listener.onResult(result);
                }
            };
            NUIClickListener confirmListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    NXToyResult result = new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "");
                    listener.onResult(result);
                }
            };

            // The negative button maps to cancel and the positive button to confirm. Both labels
            // come from localised resources regardless of the popup options.
            NUIAlertDialog dialog = new NUIAlertDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setNegativeButton(localeManager.getString(R.string.npres_cancel), cancelListener);
            dialog.setPositiveButton(localeManager.getString(R.string.confirm), confirmListener);
            dialog.show();
        });
    }

    /**
     * Unlike the connect popup, this one ignores the options and always appears, with fixed
     * localised texts. It reuses the connect popup title with a reconnect message, and its results
     * use the same codes as the connect popup, so connect treats both alike.
     */
    private void showReconnectPopup(Activity activity, NPListener listener) {
        activity.runOnUiThread(() -> {
            final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
            final String title = localeManager.getString(R.string.npres_kakao_connect_popup_title);
            final String message = localeManager.getString(R.string.npres_kakao_reconnect_popup_message);

            NUIClickListener cancelListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    NXToyResult result = new NXToyResult(NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(), localeManager.getString(R.string.npres_kakao_connect_canceled));
                    listener.onResult(result);
                }
            };

            NUIClickListener confirmListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    NXToyResult result = new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "");
                    listener.onResult(result);
                }
            };

            NUIAlertDialog dialog = new NUIAlertDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setNegativeButton(localeManager.getString(R.string.npres_cancel), cancelListener);
            dialog.setPositiveButton(localeManager.getString(R.string.confirm), confirmListener);
            dialog.show();
        });
    }

    /**
     * 카카오 연결해제
     *
     * 플랫폼 로그인 계정과 카카오 계정의 연결을 해제한다.
     *
     * @param activity Activity
     * @param listener 응답을 수신하는 리스터. {@link NPListener}
     */
    public void disconnect(Activity activity, NPListener listener) {
        // Checks provider presence and connection support first. When the provider reports no
        // Kakao connection, the method returns SUCCESS at once with no popup or backend call.
        // Otherwise it confirms through the disconnect popup, logs Kakao out, then sends the
        // unlink request. Every result it builds carries the DisconnectKakao request tag.
        final Context context = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error), "", NXToyRequestTag.DisconnectKakao.getValue()));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error), "", NXToyRequestTag.DisconnectKakao.getValue()));
            }
            return;
        }

        // Treating an unconnected provider as success means calling disconnect twice reports
        // success both times instead of an error.
        if (!kakaoProvider.isConnected()) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.DisconnectKakao.getValue()));
            }
            return;
        }

        // A cancel from the popup arrives as KAKAO_LOGOUT_CANCELED and is forwarded as-is, without
        // logging out or contacting the backend.
        showDisconnectPopup(activity, result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(result);
                }
                return;
            }

            // The member key is read before logout, so the unlink request carries the key from
            // before the logout.
            final String kakaoMemberKey = kakaoProvider.getCurrentMemberKey();
            // The logout callback ignores its error arguments: the unlink request is posted
            // whatever the logout outcome was.
            kakaoProvider.logout(context, (errorCode, errorDetail, data) -> {
                int snsType = NXToyLoginType.LoginTypeKakao.getValue();
                // Unlink is keyed by the Kakao member key, whereas link and validation use the
                // player id.
                NXToyUnlinkMemIDtoNPSNRequest unlinkRequest = new NXToyUnlinkMemIDtoNPSNRequest(snsType, kakaoMemberKey);
                NXToyRequestPostman.getInstance().postRequest(unlinkRequest, result1 -> {
                    if (result1.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        if (listener != null) {
                            listener.onResult(new NXToyResult(result1.errorCode, result1.errorText, result1.errorDetail, NXToyRequestTag.DisconnectKakao.getValue()));
                        }
                        return;
                    }
                    // Success shows a toast even when the listener is null, and only then reports
                    // a tagged SUCCESS result. Backend failures keep the server's code, text and
                    // detail but replace the request tag with DisconnectKakao.
                    NXPToastUtil.show(context, localeManager.getString(R.string.npres_kakao_disconnect_success), Toast.LENGTH_SHORT);
                    if (listener != null) {
                        NXToyResult finalResult = new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.DisconnectKakao.getValue());
                        listener.onResult(finalResult);
                    }
                });
            });
        });
    }

    /**
     * Same shape as showConnectPopup but driven by the disconnect options and disconnect texts,
     * and it runs on the UI thread for the same reason. When disabled it reports SUCCESS with no
     * dialog; cancel reports KAKAO_LOGOUT_CANCELED with the DisconnectKakao tag.
     */
    private void showDisconnectPopup(Activity activity, NPListener listener) {
        activity.runOnUiThread(() -> {
            NXPKakaoOptions.PopupOptions popupOptions = options.getDisconnectPopupOptions();
            final boolean isEnabled = popupOptions.isEnabled();
            if (!isEnabled) {
                NXToyResult result = new NXToyResult(NXToyErrorCode.SUCCESS.getCode(),"");
                listener.onResult(result);
                return;
            }

            final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
            final String getTitle = popupOptions.getTitle();
            final String getMessage = popupOptions.getMessage();

            // Null or blank custom texts fall back to the localised disconnect defaults, with the
            // same rule as the connect popup.
            final String title = NXStringUtil.isNullOrBlank(getTitle) ? localeManager.getString(R.string.npres_kakao_disconnect_popup_title) : getTitle;
            final String message = NXStringUtil.isNullOrBlank(getMessage) ? localeManager.getString(R.string.npres_kakao_disconnect_popup_message) : getMessage;

            NUIClickListener cancelListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    NXToyResult result = new NXToyResult(NXToyErrorCode.KAKAO_LOGOUT_CANCELED.getCode(), localeManager.getString(R.string.npres_kakao_disconnect_canceled), "", NXToyRequestTag.DisconnectKakao.getValue());
                    listener.onResult(result);
                }
            };

            NUIClickListener confirmListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    NXToyResult result = new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.DisconnectKakao.getValue());
                    listener.onResult(result);
                }
            };

            NUIAlertDialog dialog = new NUIAlertDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setNegativeButton(localeManager.getString(R.string.npres_cancel), cancelListener);
            dialog.setPositiveButton(localeManager.getString(R.string.confirm), confirmListener);
            dialog.show();
        });
    }

    /**
     * 카카오 연결 상태 조회
     *
     * 현재 플랫폼 로그인 중인 계정의 카카오 연결상태를 알려준다.
     *
     * @param context Context
     * @param listener 응답을 수신하는 리스터. {@link NXPKakaoConnectionStatusListener} (필수)
     */
    public void getConnectionStatus(Context context, NXPKakaoConnectionStatusListener listener) {
        // The listener is called without null checks on every path, so it must be non-null. The
        // method refreshes the local Kakao player and then validates the link with the backend.
        // Only unexpected errors are reported as failures; the absence of a link is reported as
        // success with isConnected left at its default.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            listener.onResult(new NXPKakaoConnectionStatusResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            listener.onResult(new NXPKakaoConnectionStatusResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        // A refresh failure with KAKAO_NOT_CONNECTED means no Kakao login exists, which is a
        // normal "not connected" answer rather than an error. Any other refresh failure is
        // reported with the user-info failure text.
        kakaoProvider.refreshLocalPlayer(applicationContext, (errorCode, errorDetail, data) -> {
            if(errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if(errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()) {
                    //카카오를 연동한적이 없으므로 빈 성공을 반환한다.
                    listener.onResult(new NXPKakaoConnectionStatusResult());
                } else {
                    listener.onResult(new NXPKakaoConnectionStatusResult(errorCode, localeManager.getString(R.string.npres_get_userinfo_fail), errorDetail));
                }
                return;
            }

            // Validation runs without another refresh because the refresh just completed, so it
            // uses the provider's current cached player id.
            validateKakaoConnection(applicationContext, kakaoProvider, false, result -> {
                NXPKakaoConnectionStatusResult connResult = new NXPKakaoConnectionStatusResult();
                final NXToyErrorCode errCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode);

                // SUCCESS sets isConnected to true. KAKAO_NOT_CONNECTED and INVALID_NPSN yield a
                // plain success result with isConnected at its default; for INVALID_NPSN,
                // validateKakaoConnection has already logged Kakao out. All other codes copy the
                // error code, text and detail.
                switch (errCode) {
                    case SUCCESS:
                        connResult.result.isConnected = true;
                        break;
                    case KAKAO_NOT_CONNECTED:
                    case INVALID_NPSN:
                        break;
                    default:
                        connResult.errorCode = result.errorCode;
                        connResult.errorText = result.errorText;
                        connResult.errorDetail = result.errorDetail;
                        break;
                }

                listener.onResult(connResult);
            });
        });
    }

    /**
     * 사용자 정보 조회
     *
     * 카카오 플랫폼에 등록된 사용자 정보를 조회한다.
     * 플랫폼 로그인 계정과 카카오 계정이 연결되어 있지 않으면 오류가 발생하는 경우
     * 먼저 {@link #connect(Activity, NXPKakaoConnectionListener)} 를 병행 호출해 주시기 바랍니다.
     *
     * @param activity Activity
     * @param listener 응답을 수신하는 리스터. {@link NXPKakaoUserInfoListener} (필수)
     */
    public void getUserInfo(Activity activity, NXPKakaoUserInfoListener listener) {
        // The listener is called without null checks, so it must be non-null. The user info bundle
        // comes from the provider call, but it is returned only after a backend validation without
        // refresh succeeds; a validation failure is reported with the validation's own code, text
        // and detail.
        final Context context = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            listener.onResult(new NXPKakaoUserInfoResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            listener.onResult(new NXPKakaoUserInfoResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        kakaoProvider.getUserInfo(context, (errorCode, errorDetail, data) -> {
            if(errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                listener.onResult(new NXPKakaoUserInfoResult(errorCode, localeManager.getString(R.string.npres_get_userinfo_fail), errorDetail));
                return;
            }

            validateKakaoConnection(context, kakaoProvider, false, result -> {
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPKakaoUserInfoResult invalidResult = new NXPKakaoUserInfoResult();
                    invalidResult.errorCode = result.errorCode;
                    invalidResult.errorText = result.errorText;
                    invalidResult.errorDetail = result.errorDetail;

                    listener.onResult(invalidResult);
                    return;
                }

                NXPKakaoUserInfoResult userInfoResult = new NXPKakaoUserInfoResult();
                // The session user id supplies npsn and guid, while all other fields come from the
                // provider bundle captured before validation.
                userInfoResult.result = makeKakaoUserInfo(data, NXToySessionManager.getInstance().getSession().getUserId());

                listener.onResult(userInfoResult);
            });
        });
    }

    /**
     * 친구 목록 조회
     *
     * 카카오 친구 목록 중 서비스에 연동된 친구들의 목록을 조회한다.
     * 플랫폼 로그인 계정과 카카오 계정이 연결되어 있지 않으면 오류가 발생하는 경우
     * 먼저 {@link #connect(Activity, NXPKakaoConnectionListener)} 를 병행 호출해 주시기 바랍니다.
     *
     * @param context Context(autoLink)
     * @param listener 응답을 수신하는 리스터. {@link NXPKakaoFriendsListener} (필수)
     */
    public void getFriends(Context context, NXPKakaoFriendsListener listener) {
        // The listener is called without null checks, so it must be non-null. The flow runs:
        // provider friend list, then backend link validation, then a request mapping friend Kakao
        // ids to account numbers, then processFriendsResult to filter and enrich the list. Every
        // result carries the GetKakaoFriends request tag.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            listener.onResult(new NXPKakaoFriendsResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error), "", NXToyRequestTag.GetKakaoFriends.getValue()));
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            listener.onResult(new NXPKakaoFriendsResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error), "", NXToyRequestTag.GetKakaoFriends.getValue()));
            return;
        }

        NPAuthListener authListener = (errorCode, errorDetail, providerData) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                int code = NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode();
                // KAKAO_NOT_KAKAOTALK_USER gets its own message; every other provider error gets
                // the generic friend-list failure text, while the provider's detail is kept in
                // both cases.
                String errMsg = errorCode == code
                        ? localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error)
                        : localeManager.getString(R.string.npres_get_friend_failed);
                listener.onResult(new NXPKakaoFriendsResult(errorCode, errMsg, errorDetail, NXToyRequestTag.GetKakaoFriends.getValue()));
                return;
            }

            //NEXON 계정이 있는지 validation
            validateKakaoConnection(applicationContext, kakaoProvider, false, result -> {
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPKakaoFriendsResult invalidResult = new NXPKakaoFriendsResult();
                    invalidResult.errorCode = result.errorCode;
                    invalidResult.errorDetail = result.errorDetail;
                    invalidResult.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();

                    if(result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()) {
                        invalidResult.errorText = localeManager.getString(R.string.npres_get_friend_failed);
                    } else {
                        invalidResult.errorText = result.errorText;
                    }
                    listener.onResult(invalidResult);
                    return;
                }

                ArrayList<Bundle> bundleFriendList = providerData.getParcelableArrayList("KEY_FRIEND_LIST");

                // A missing or empty friend list ends with success and an empty list, without the
                // backend mapping request. totalCount and hasNext are left at their defaults on
                // this path.
                if(bundleFriendList == null || bundleFriendList.isEmpty()) {
                    NXPKakaoFriendsResult friendsResult = new NXPKakaoFriendsResult();
                    friendsResult.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();
                    friendsResult.result.friends = new ArrayList<>();
                    listener.onResult(friendsResult);
                    return;
                }

                // Ids are collected in friend-list order. A bundle without KEY_ID contributes
                // null, so the request always has one entry per friend.
                List<String> npsns = new ArrayList<>();
                for(Bundle bundle : bundleFriendList) {
                    npsns.add(bundle.getString("KEY_ID"));
                }

                // One request resolves all friend ids at once rather than one request per friend.
                final NXToyGetNPSNsRequest npsnRequest = new NXToyGetNPSNsRequest(NXToyLoginType.LoginTypeKakao.getValue(), npsns);
                NXToyRequestPostman.getInstance().postRequest(npsnRequest, result1 -> {
                    if (result1.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        listener.onResult(new NXPKakaoFriendsResult(result1.errorCode, result1.errorText, result1.errorDetail, NXToyRequestTag.GetKakaoFriends.getValue()));
                        return;
                    }

                    // On SUCCESS the postman's result for this request is cast to the NPSNs result
                    // type so its maps can be read.
                    NXToyNPSNsResult mapResult = (NXToyNPSNsResult) result1;
                    processFriendsResult(applicationContext, bundleFriendList, mapResult, listener);
                });
            });
        };

        kakaoProvider.getFriends(applicationContext, authListener);
    }

    /**
     * Checks the response shape first. Both linkWithSNS and npSNs must be present, and npSNs must
     * have exactly one entry per friend. Otherwise the result is KAKAO_GET_FRIENDS_FAILED with the
     * size-mismatch text and no detail. Example: three friends but two npSNs entries gives that
     * error without any meta request.
     */
    private void processFriendsResult(Context context, final List<Bundle> friendList, NXToyNPSNsResult result, NXPKakaoFriendsListener listener) {
        Map<String, List<Long>> linkWithSNSList = result.result.linkWithSNS;
        List<Long> npsns = result.result.npSNs;

        NXPKakaoFriendsResult finalResult = new NXPKakaoFriendsResult();
        finalResult.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();

        if(linkWithSNSList == null || npsns == null || npsns.size() != friendList.size()) {
            final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
            finalResult.errorCode = NXToyErrorCode.KAKAO_GET_FRIENDS_FAILED.getCode();
            finalResult.errorText = localeManager.getString(R.string.npres_mismatch_friend_size);

            listener.onResult(finalResult);
            return;
        }

        ArrayList<NXPKakaoFriendInfo> friends = new ArrayList<>();
        ArrayList<String> friendNPSNs = new ArrayList<>();
        // Friends are matched by their KEY_ID in linkWithSNS. Friends with no entry, or an empty
        // list, are skipped. When several numbers are linked, only the first is used. Example: "a"
        // mapped to [11, 12] yields a friend with npsn "11".
        for (Bundle bundle : friendList) {
            List<Long> npsnList = linkWithSNSList.get(bundle.getString("KEY_ID"));
            if(npsnList == null || npsnList.isEmpty()) {
                continue;
            }

            String npsnStr = String.valueOf(npsnList.get(0));
            friends.add(makeKakaoFriendInfo(bundle, npsnStr));
            friendNPSNs.add(npsnStr);
        }

        // When no friend is linked, the result is an immediate success with an empty list,
        // totalCount 0 and hasNext false, and the meta request is skipped.
        if(friends.isEmpty()) {
            finalResult.result.friends = friends;
            finalResult.result.totalCount = 0;
            finalResult.result.hasNext = false;
            listener.onResult(finalResult);
            return;
        }

        //넥슨 게임 친구들의 메타 데이터를 받아온다.
        NXPGames.getInstance().getMetaInfoListByNpsns(context, friendNPSNs, metaListResult -> {
            if(metaListResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                finalResult.errorCode = metaListResult.errorCode;
                finalResult.errorText = metaListResult.errorText;
                finalResult.errorDetail = metaListResult.errorDetail;

                listener.onResult(finalResult);
                return;
            }

            finalResult.result.friends = friends;
            //넥슨 게임 친구의 카카오 연동 친구 수
            finalResult.result.totalCount = friends.size();
            finalResult.result.hasNext = false;

            Map<String, List<NXPGameMetaInfo>> map = metaListResult.result.contents;
            // A null contents map is not an error: the friends are returned with their metaList
            // left unset.
            if(map == null) {
                listener.onResult(finalResult);
                return;
            }

            // Keys are looked up by String.valueOf of the numeric npsn. This matches the request
            // strings as long as they round-trip through parsing. Example: "11" becomes 11 and
            // then "11". A friend with no entry gets a null metaList.
            for (NXPKakaoFriendInfo friend : finalResult.result.friends) {
                List<NXPGameMetaInfo> getMeta = map.get(String.valueOf(friend.npsn));
                friend.metaList = getMeta;
            }

            listener.onResult(finalResult);
        });
    }

    /**
     * 메시지 수신 설정
     *
     * 카카오 메시지 수신 설정 페이지를 호출한다.
     * 플랫폼 로그인 계정과 카카오 계정이 연결되어 있지 않으면 오류가 발생하는 경우
     * 먼저 {@link #connect(Activity, NXPKakaoConnectionListener)}  를 병행 호출해 주시기 바랍니다.
     *
     * @param activity Activity
     * @param listener 응답을 수신하는 리스터. {@link NXPKakaoMessageSettingsListener}
     */
    public void showKakaoMessageSettings(Activity activity, NXPKakaoMessageSettingsListener listener) {
        // Validates with a refresh before opening the Kakao message settings screen. With a null
        // listener, validation and the screen still run and only the results are dropped.
        // KAKAO_NOT_CONNECTED and KAKAO_GET_USERINFO_FAILED get the settings-failure text; any
        // other validation error keeps the backend's text.
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPKakaoMessageSettingsResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPKakaoMessageSettingsResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        validateKakaoConnection(applicationContext, kakaoProvider, true , result -> {
            if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if(listener == null) {
                    return;
                }

                String errMsg = result.errorText;
                if(result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode() || result.errorCode == NXToyErrorCode.KAKAO_GET_USERINFO_FAILED.getCode()) {
                    errMsg = localeManager.getString(R.string.npres_kakao_message_settings_failed);
                }

                NXPKakaoMessageSettingsResult invalidResult = new NXPKakaoMessageSettingsResult();
                invalidResult.errorCode = result.errorCode;
                invalidResult.errorText = errMsg;
                invalidResult.errorDetail = result.errorDetail;

                listener.onResult(invalidResult);
                return;
            }

            // Opened only after validation succeeds. A failure gets the settings-failure text, or
            // the not-KakaoTalk-user text for that specific code. Success reports the
            // allowed-message flag from the returned bundle; a missing key reads as false.
            kakaoProvider.showKakaoMessageSettings(activity, (errorCode, errorDetail, data) -> {
                if (listener == null) {
                    return;
                }
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    String errMsg = localeManager.getString(R.string.npres_kakao_message_settings_failed);
                    if (errorCode == NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode()) {
                        errMsg = localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
                    }
                    listener.onResult(new NXPKakaoMessageSettingsResult(errorCode, errMsg, errorDetail));
                } else {
                    NXPKakaoMessageSettingsResult msgResult = new NXPKakaoMessageSettingsResult();
                    msgResult.result.isAllowedMessage = data.getBoolean("KEY_IS_ALLOWED_MESSAGE");
                    listener.onResult(msgResult);
                }
            });
        });
    }

    /**
     * 초대 메시지 전송
     *
     * 등록 및 승인받은 템플릿 id를 이용하여 친구 초대 메시지를 전송합니다.
     * 플랫폼 로그인 계정과 카카오 계정이 연결되어 있지 않으면 오류가 발생하는 경우
     * 먼저 {@link #connect(Activity, NXPKakaoConnectionListener)}  를 병행 호출해 주시기 바랍니다.
     *
     * @param activity Activity
     * @param templateId 등록 및 승인받은 친구 초대 메시지 템플릿 id
     * @param args 만일 템플릿 세부 구성 내용에 치환자가 있을 경우 대치할 문자열
     * @param listener 응답을 수신하는 리스터. {@link NPListener}
     */
    public void sendInviteMessage(Activity activity, String templateId, Map<String, String> args, NPListener listener) {
        // Validates with a refresh, then sends the template invite through the provider. Every
        // result carries the SendKakaoInviteMessage request tag. With a null listener, validation
        // and sending still run, but no result is delivered.
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error), "", NXToyRequestTag.SendKakaoInviteMessage.getValue()));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error), "", NXToyRequestTag.SendKakaoInviteMessage.getValue()));
            }
            return;
        }

        validateKakaoConnection(applicationContext, kakaoProvider, true, result ->{
            if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if(listener == null) {
                    return;
                }

                String errMsg = result.errorText;
                int errorCode = result.errorCode;
                // Not-connected and user-info failures produce a new result with the
                // invite-failure text and an empty detail. Other validation errors reuse the
                // validation result object, with only its request tag overwritten before
                // forwarding.
                if(result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode() || result.errorCode == NXToyErrorCode.KAKAO_GET_USERINFO_FAILED.getCode()) {
                    errMsg = localeManager.getString(R.string.npres_kakao_send_invite_message_failed);
                    listener.onResult(new NXToyResult(errorCode, errMsg, "", NXToyRequestTag.SendKakaoInviteMessage.getValue()));
                } else {
                    result.requestTag = NXToyRequestTag.SendKakaoInviteMessage.getValue();
                    listener.onResult(result);
                }

                return;
            }

            // On success the receiver key under "uuid" is logged and the success toast is shown
            // before the listener check, so both happen even when no listener was given.
            kakaoProvider.sendInviteMessage(activity, templateId, args, (errorCode, errorDetail, data) -> {
                String errMsg = localeManager.getString(R.string.npres_kakao_send_invite_message_failed);
                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    String receiverMemberKey = data.getString("uuid");
                    sendInviteLog(kakaoProvider, receiverMemberKey);

                    errMsg = localeManager.getString(R.string.npres_kakao_send_invite_message_success);
                    NXPToastUtil.show(applicationContext, errMsg, Toast.LENGTH_SHORT);

                    if (listener == null) {
                        return;
                    }

                    listener.onResult(new NXToyResult(errorCode, "", "", NXToyRequestTag.SendKakaoInviteMessage.getValue()));
                    return;
                }

                // Known provider errors get a specific localised text; every other code keeps the
                // generic invite-failure text. Example: KAKAO_EXCEED_MONTHLY_USAGE and
                // KAKAO_EXCEED_DAILY_USAGE both show the exceeded-usage text, and the provider's
                // detail is always passed through.
                switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode)){
                    case KAKAO_MESSAGE_SETTING_DISABLE:
                        errMsg = localeManager.getString(R.string.npres_kakao_message_setting_disable);
                        break;
                    case KAKAO_EXCEED_DAILY_USAGE:
                    case KAKAO_EXCEED_MONTHLY_USAGE:
                        errMsg = localeManager.getString(R.string.npres_kakao_exceed_invite_usage);
                        break;
                    case KAKAO_NOT_KAKAOTALK_USER:
                        errMsg = localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
                        break;
                    case KAKAO_SEND_INVITE_MESSAGE_CANCELED:
                        errMsg = localeManager.getString(R.string.npres_kakao_user_canceled);
                        break;
                }

                if (listener != null) {
                    listener.onResult(new NXToyResult(errorCode, errMsg, errorDetail, NXToyRequestTag.SendKakaoInviteMessage.getValue()));
                }
            });
        });

    }

    /**
     * Builds the invite log from the provider's current player id and member key plus the receiver
     * key, then sends it as a JSON string under the invite log key. Null values are stored in the
     * map as given.
     */
    private void sendInviteLog(NXPKakao kakaoProvider, String receiverKakaoMemberKey) {
        String currKakaoPlayerId = kakaoProvider.getCurrentPlayerId();
        String currKakaoMemberKey = kakaoProvider.getCurrentMemberKey();

        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put(NXLOG_RECEIVER_MEMBER_KEY, receiverKakaoMemberKey);
        dataMap.put(NXLOG_SENDER_MEMBER_KEY, currKakaoMemberKey);
        dataMap.put(NXLOG_SENDER_PLAYER_ID, currKakaoPlayerId);

        final String getMarketId = getMarketId();
        if(getMarketId != null) {
            dataMap.put(NXLOG_MARKET_ID, getMarketId);
        }

        NXPNXLog.INSTANCE.sendNXLog(NXLOG_KEY_KAKAO_INVITE, NXJsonUtil.toJsonString(dataMap));
    }

    /**
     * Maps the store vendor type to one of the short market codes. A null vendor type or any
     * vendor without a code returns null, which makes sendInviteLog omit the market id field.
     */
    private String getMarketId() {
        NUIVendorType vendorType = NUIStore.Companion.getVendorType();
        if(vendorType == null) {
            return null;
        }

        switch (vendorType) {
            case GOOGLE:
                return NXLOG_STORE_TYPE_GOOGLE;
            case SAMSUNG:
                return NXLOG_STORE_TYPE_SAMSUNG;
            case ONE:
                return NXLOG_STORE_TYPE_ONE;
            default:
                return null;
        }
    }

    /**
     * Shows an error dialog with one confirm button on the UI thread. Confirm always reports
     * SUCCESS, which callers use only as a signal before forwarding their own earlier error
     * result.
     */
    private void showAlertDialog(Activity activity, String strErrorMessage, String strErrorDetail, NPListener listener) {
        activity.runOnUiThread(() -> {
            final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
            NUIClickListener confirmListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    NXToyResult result = new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "");
                    listener.onResult(result);
                }
            };

            NUIAlertDialog dialog = new NUIAlertDialog(activity);
            dialog.setTitle(strErrorMessage);
            dialog.setMessage(strErrorDetail);
            dialog.setPositiveButton(localeManager.getString(R.string.confirm), confirmListener);
            dialog.show();
        });
    }

    /**
     * Skips the dialog when the provider already records agreement for this session user id and
     * Kakao player id pair. In that case the listener is called at once on the calling thread;
     * otherwise it is called later from a dialog button on the UI thread. The listener is never
     * passed a bundle.
     */
    private void showNicknameAgreementPopup(Activity activity, NXPKakao kakaoProvider, String userPlayerId, NPAuthListener listener) {
        final String userNpsn = NXToySessionManager.getInstance().getSession().getUserId();
        // Agreement is tracked per account and Kakao player pair, so switching either one brings
        // the popup back.
        if(kakaoProvider.isNicknameUsageAgreed(userNpsn, userPlayerId)) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
            return;
        }

        activity.runOnUiThread(()-> {
            final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
            String title = localeManager.getString(R.string.npres_kakao_nickname_agreement_title);
            String message = localeManager.getString(R.string.npres_kakao_nickname_agreement_message);

            NUIClickListener cancelListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    // Cancel reports KAKAO_NICKNAME_AGREEMENT_CANCELED, which the guild chat
                    // callers turn into their nickname-canceled message.
                    listener.onResult(NXToyErrorCode.KAKAO_NICKNAME_AGREEMENT_CANCELED.getCode(), "", null);
                }
            };

            NUIClickListener confirmListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    // Agreement is recorded before the listener runs, so any later call for the
                    // same pair skips the popup even if the guild request itself fails.
                    kakaoProvider.setNicknameUsageAgreed(userNpsn, userPlayerId);
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
                }
            };

            NUIAlertDialog dialog = new NUIAlertDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setNegativeButton(localeManager.getString(R.string.npres_cancel), cancelListener);
            dialog.setPositiveButton(localeManager.getString(R.string.npres_kakao_nickname_agreement_confirm), confirmListener);
            dialog.show();
        });
    }

    /**
     * Refreshes the local Kakao player to get the current player id, requires the nickname
     * agreement, then calls the private overload with retry true. With a null listener the work
     * still runs but no result is delivered.
     */
    public void createGuildChat(final Activity activity, final String title, final String textPlayerId, final String description, final String profileName,
                                final String profileImageUrl, final String profileImageLink, final String profileDescription,
                                final NXPCreateKakaoGuildChatListener listener) {
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPCreateKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPCreateKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, (errCode, errMsg, data) -> {
            if (errCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPCreateKakaoGuildChatResult(errCode, localeManager.getString(R.string.npres_kakao_create_guild_chat_failed), errMsg));
                }
                return;
            }

            // The creator's player id comes from the fresh refresh bundle, not from the provider's
            // cached id.
            String playerId = data.getString("KEY_ID");

            // 플랫폼에서 닉네임 수집 동의 팝업 노출
            showNicknameAgreementPopup(activity, kakaoProvider, playerId, (errBinding, errMsgBinding, bundle) -> {
                if (errBinding != NXToyErrorCode.SUCCESS.getCode()) {
                    if(listener != null) {
                        listener.onResult(new NXPCreateKakaoGuildChatResult(errBinding, localeManager.getString(R.string.npres_kakao_nickname_agreement_canceled), errMsgBinding));
                    }
                    return;
                }
                createGuildChat(activity, kakaoProvider, title, playerId, textPlayerId, description, profileName, profileImageUrl, profileImageLink, profileDescription, true, listener);
            });
        });
    }

    /**
     * 길드 채팅방 생성 요청
     *
     * retry 가 true 이고 서버가 권한 없음을 반환하면 길드 채팅 동의 화면을 띄운 뒤 한 번 더 요청한다.
     */
    private void createGuildChat(final Activity activity, final NXPKakao kakaoProvider,
                                 final String title, final String playerId, final String textPlayerId, final String description, final String profileName,
                                 final String profileImageUrl, final String profileImageLink, final String profileDescription, final boolean retry,
                                 final NXPCreateKakaoGuildChatListener listener) {
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        NXPCreateKakaoGuildChatRequest request = new NXPCreateKakaoGuildChatRequest(title, textPlayerId, playerId, description,
                profileName, profileImageUrl, profileImageLink, profileDescription);

        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            // Worked trace: the first call has retry true; NO_PERMISSION opens the guild chat
            // agreement; once it is accepted, the overload runs again with retry false. If the
            // server again returns NO_PERMISSION, it falls through to the generic error dialog
            // instead of looping. An agreement failure or cancel gets the create-failure or
            // agreement-canceled text, with the provider's message as detail.
            if (retry && result.errorCode == NXToyErrorCode.KAKAO_SERVER_NO_PERMISSION.getCode()) {
                kakaoProvider.showGuildChatAgreement(activity, (errCode, errMsg, data) -> {
                    if (errCode != NXToyErrorCode.SUCCESS.getCode()) {
                        if (listener == null) {
                            return;
                        }

                        String errorMsg = localeManager.getString(R.string.npres_kakao_create_guild_chat_failed);
                        if (errCode == NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode()) {
                            errorMsg = localeManager.getString(R.string.npres_kakao_guildchat_agreement_canceled);
                        }

                        NXPCreateKakaoGuildChatResult resultError = new NXPCreateKakaoGuildChatResult();
                        resultError.errorCode = errCode;
                        resultError.errorText = errorMsg;
                        resultError.errorDetail = errMsg;

                        listener.onResult(resultError);
                        return;
                    }

                    createGuildChat(activity, kakaoProvider, title, playerId, textPlayerId, description,
                            profileName, profileImageUrl, profileImageLink, profileDescription, false, listener);
                });

                return;
            }

            // INVALID_NPSN is forwarded raw, without the error dialog. Any other failure shows the
            // common error dialog with the server's errorText, and the listener receives the
            // server result only after confirm. Success clears errorText and errorDetail, so
            // callers see empty strings.
            final NXPCreateKakaoGuildChatResult mResult = (NXPCreateKakaoGuildChatResult) result;
            if (result.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                if (listener != null) {
                    listener.onResult(mResult);
                }
                return;
            }

            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                String errMsg = localeManager.getString(R.string.npres_kakao_common_error_popup_title);
                // The listener is called from the dialog's confirm handler, so the caller gets the
                // original failure only once the user acknowledges it.
                showAlertDialog(activity, errMsg, result.errorText, confirmResult -> {
                    if (listener != null) {
                        listener.onResult(mResult);
                    }
                });
                return;
            }

            if (listener != null) {
                mResult.errorText = "";
                mResult.errorDetail = "";
                listener.onResult(mResult);
            }
        });
    }

    /**
     * 카카오톡 채팅방에 참여한다.
     *
     * 플랫폼 사용자를 카카오톡 길드 채팅방에 참여시킵니다.
     * 성공 시 errorCode 값은 {@link NXToyErrorCode#SUCCESS} 가 됩니다.
     * 플랫폼 로그인 계정과 카카오 계정이 연결되어 있지 않으면 오류가 발생하는 경우
     * 먼저 {@link #connect(Activity, NXPKakaoConnectionListener)}  를 병행 호출해 주시기 바랍니다.
     *
     * @param activity Activity
     * @param guildTitle 길드 이름
     * @param guildTextPlayerID 길드 ID
     * @param guildDescription 길드 설명 텍스트
     * @param userProfileName 길드 내 플랫폼 유저 프로필 이름
     * @param listener 응답을 수신하는 리스터. {@link NPListener}
     */
    public void joinGuildChat(Activity activity, String guildTitle, String guildTextPlayerID, String guildDescription, String userProfileName, NPListener listener) {
        // Same flow as createGuildChat: refresh the local player for its id, require the nickname
        // agreement, then run the join request with one agreement-and-retry round allowed.
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPJoinKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPJoinKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, (errCode, errMsg, data) -> {
            if (errCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPJoinKakaoGuildChatResult(errCode, localeManager.getString(R.string.npres_kakao_join_guild_chat_failed), errMsg));
                }
                return;
            }

            String playerId = data.getString("KEY_ID");

            // 플랫폼에서 닉네임 수집 동의 팝업 노출
            showNicknameAgreementPopup(activity, kakaoProvider, playerId, (errBinding, errMsgBinding, bundle) -> {
                if (errBinding != NXToyErrorCode.SUCCESS.getCode()) {
                    if(listener != null) {
                        listener.onResult(new NXPJoinKakaoGuildChatResult(errBinding, localeManager.getString(R.string.npres_kakao_nickname_agreement_canceled), errMsgBinding));
                    }
                    return;
                }

                joinGuildChat(activity, kakaoProvider, guildTitle, playerId, guildTextPlayerID, guildDescription, userProfileName, true, listener);
            });
        });
    }

    /**
     * mustAgreeGuildService limits the agreement retry to one round: the first call passes true
     * and the retry after agreement passes false. A second NO_PERMISSION therefore reaches the
     * error dialog. Results are forwarded as the postman delivered them, without casting.
     */
    private void joinGuildChat(Activity activity, NXPKakao kakaoProvider, String guildTitle, String userPlayerId, String guildTextPlayerID, String guildDescription, String userProfileName, boolean mustAgreeGuildService, NPListener listener) {
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
        NXPJoinKakaoGuildChatRequest kakaoRequest = new NXPJoinKakaoGuildChatRequest(userPlayerId, guildTitle, guildTextPlayerID, guildDescription, userProfileName);

        NXToyRequestPostman.getInstance().postRequest(kakaoRequest, result -> {
            if (mustAgreeGuildService && result.errorCode == NXToyErrorCode.KAKAO_SERVER_NO_PERMISSION.getCode()) {
                kakaoProvider.showGuildChatAgreement(activity, (errCode, errMsg, data) -> {
                    if (errCode != NXToyErrorCode.SUCCESS.getCode()) {
                        if (listener == null) {
                            return;
                        }

                        String errorMsg = localeManager.getString(R.string.npres_kakao_join_guild_chat_failed);
                        if (errCode == NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode()) {
                            errorMsg = localeManager.getString(R.string.npres_kakao_guildchat_agreement_canceled);
                        }

                        NXPJoinKakaoGuildChatResult resultError = new NXPJoinKakaoGuildChatResult();
                        resultError.errorCode = errCode;
                        resultError.errorText = errorMsg;
                        resultError.errorDetail = errMsg;

                        listener.onResult(resultError);
                        return;
                    }

                    joinGuildChat(activity, kakaoProvider, guildTitle, userPlayerId, guildTextPlayerID, guildDescription, userProfileName, false, listener);
                });

                return;
            }

            // INVALID_NPSN skips the error dialog so the caller can handle a broken link itself.
            // Other failures wait for the dialog's confirm before reaching the listener.
            if (result.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                if (listener != null) {
                    listener.onResult(result);
                }
                return;
            }

            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                String errMsg = localeManager.getString(R.string.npres_kakao_common_error_popup_title);
                showAlertDialog(activity, errMsg, result.errorText, confirmResult -> {
                    if (listener != null) {
                        listener.onResult(result);
                    }
                });
                return;
            }

            if (listener != null) {
                // On success the server text and detail are blanked before delivery.
                result.errorText = "";
                result.errorDetail = "";
                listener.onResult(result);
            }
        });
    }

    /**
     * 카카오톡 채팅방을 나간다.
     *
     * 지정한 사용자를 길드 채팅방에서 나가게 합니다.
     * 성공 시 errorCode 값은 {@link NXToyErrorCode#SUCCESS} 가 됩니다.
     * 플랫폼 로그인 계정과 카카오 계정이 연결되어 있지 않으면 오류가 발생하는 경우
     * 먼저 {@link #connect(Activity, NXPKakaoConnectionListener)}  를 병행 호출해 주시기 바랍니다.
     *
     * @param context Context(autoLink)
     * @param guildTextPlayerID 길드 ID
     * @param userKakaoMemberKey 플랫폼 유저 kakao member key
     * @param listener 응답을 수신하는 리스터. {@link NPListener}
     */
    public void leaveGuildChat(Context context, String guildTextPlayerID, String userKakaoMemberKey, NPListener listener) {
        // Refreshes the local Kakao player so the request carries the current player id, then
        // posts the leave request with the given guild id and member key. No dialogs are involved.
        // With a null listener the request still goes out and the result is dropped; success
        // blanks errorText and errorDetail.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPLeaveKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPLeaveKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, (errCode, errMsg, data) -> {
            if (errCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPLeaveKakaoGuildChatResult(errCode, localeManager.getString(R.string.npres_kakao_leave_guild_chat_failed), errMsg));
                }
                return;
            }

            String playerId = data.getString("KEY_ID");
            NXPLeaveKakaoGuildChatRequest kakaoRequest = new NXPLeaveKakaoGuildChatRequest(playerId, guildTextPlayerID, userKakaoMemberKey);

            NXToyRequestPostman.getInstance().postRequest(kakaoRequest, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }

                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * 카카오톡 채팅방을 삭제한다.
     *
     * 해당 길드 채팅방을 삭제합니다.
     * 성공 시 errorCode 값은 {@link NXToyErrorCode#SUCCESS} 가 됩니다.
     * 플랫폼 로그인 계정과 카카오 계정이 연결되어 있지 않으면 오류가 발생하는 경우
     * 먼저 {@link #connect(Activity, NXPKakaoConnectionListener)} 를 병행 호출해 주시기 바랍니다.
     *
     * @param context Context(autoLink)
     * @param guildTextPlayerID 길드 ID
     * @param userKakaoMemberKey 플랫폼 유저 kakao member key
     * @param listener 응답을 수신하는 리스터. {@link NPListener}
     */
    public void deleteGuildChat(Context context, String guildTextPlayerID, String userKakaoMemberKey, NPListener listener) {
        // Same shape as leaveGuildChat, with the delete request and a delete-specific failure text
        // when the refresh fails; the backend result is forwarded unchanged apart from blanked
        // texts on success.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPDeleteKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPDeleteKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, (errCode, errMsg, data) -> {
            if (errCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPDeleteKakaoGuildChatResult(errCode, localeManager.getString(R.string.npres_kakao_delete_guild_chat_failed), errMsg));
                }
                return;
            }

            String playerId = data.getString("KEY_ID");
            NXPDeleteKakaoGuildChatRequest kakaoRequest = new NXPDeleteKakaoGuildChatRequest(playerId, guildTextPlayerID, userKakaoMemberKey);

            NXToyRequestPostman.getInstance().postRequest(kakaoRequest, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }
                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * 카카오톡 채팅방을 프로필을 업데이트한다.
     *
     * 해당 길드 채팅방을 프로필을 업데이트합니다.
     * 성공 시 errorCode 값은 {@link NXToyErrorCode#SUCCESS} 가 됩니다.
     * 플랫폼 로그인 계정과 카카오 계정이 연결되어 있지 않으면 오류가 발생하는 경우
     * 먼저 {@link #connect(Activity, NXPKakaoConnectionListener)} 를 병행 호출해 주시기 바랍니다.
     *
     * @param context Context(autoLink)
     * @param guildTextPlayerID 길드 ID
     * @param userProfileName 길드 내 플랫폼 유저 프로필 이름
     * @param userProfileImageUrl 길드 내 플랫폼 유저 프로필 이미지 URL
     * @param userProfileDescription 길드 내 플랫폼 유저 프로필 설명
     * @param listener 응답을 수신하는 리스터. {@link NPListener}
     */
    public void updateGuildChatProfile(Context context, String guildTextPlayerID, String userProfileName, String userProfileImageUrl, String userProfileDescription, NPListener listener) {
        // Same refresh-then-request shape: the current player id plus the given guild id and
        // profile fields go into the update request. No agreement popup is shown here, unlike
        // create and join.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPUpdateKakaoGuildChatProfileResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPUpdateKakaoGuildChatProfileResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, (errCode, errMsg, data) -> {
            if (errCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPUpdateKakaoGuildChatProfileResult(errCode, localeManager.getString(R.string.npres_kakao_update_guild_chat_profile_failed), errMsg));
                }
                return;
            }

            String playerId = data.getString("KEY_ID");
            NXPUpdateKakaoGuildChatProfileRequest kakaoRequest = new NXPUpdateKakaoGuildChatProfileRequest(playerId, guildTextPlayerID, userProfileName, userProfileImageUrl, userProfileDescription);

            NXToyRequestPostman.getInstance().postRequest(kakaoRequest, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }

                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * 카카오톡 채팅방에 피드 메시지를 전송한다.
     *
     * 해당 길드 채팅방에 피드 메시지를 보냅니다.
     * 성공 시 errorCode 값은 {@link NXToyErrorCode#SUCCESS} 가 됩니다.
     * 플랫폼 로그인 계정과 카카오 계정이 연결되어 있지 않으면 오류가 발생하는 경우
     * 먼저 {@link #connect(Activity, NXPKakaoConnectionListener)} 를 병행 호출해 주시기 바랍니다.
     *
     * @param context Context(autoLink)
     * @param guildTextPlayerID 길드 ID
     * @param title 공유할 메시지 타이틀
     * @param imgUrl 공유할 메시지 이미지 URL
     * @param linkUrl 공유할 메시지 클릭 시 이동할 URL
     * @param listener 응답을 수신하는 리스터. {@link NPListener}
     */
    public void sendGuildChatFeedMessage(Context context, String guildTextPlayerID, String title, String imgUrl, String linkUrl, NPListener listener) {
        // Same refresh-then-request shape. A refresh failure is reported with the guild message
        // failure text, which the template message method shares.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPSendKakaoGuildChatFeedMessageResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPSendKakaoGuildChatFeedMessageResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, (errCode, errMsg, data) -> {
            if (errCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPSendKakaoGuildChatFeedMessageResult(errCode, localeManager.getString(R.string.npres_kakao_send_guild_chat_message_failed), errMsg));
                }
                return;
            }

            String playerId = data.getString("KEY_ID");
            NXPSendFeedMessageToKakaoGuildChatRequest kakaoRequest = new NXPSendFeedMessageToKakaoGuildChatRequest(playerId, guildTextPlayerID, title, imgUrl, linkUrl);

            NXToyRequestPostman.getInstance().postRequest(kakaoRequest, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }

                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * 카카오톡 채팅방에 템플릿 메시지를 전송한다.
     *
     * 해당 길드 채팅방에 템플릿 메시지를 보냅니다.
     * 성공 시 errorCode 값은 {@link NXToyErrorCode#SUCCESS} 가 됩니다.
     * 플랫폼 로그인 계정과 카카오 계정이 연결되어 있지 않으면 오류가 발생하는 경우
     * 먼저 {@link #connect(Activity, NXPKakaoConnectionListener)} 를 병행 호출해 주시기 바랍니다.
     *
     * @param context Context(autoLink)
     * @param guildTextPlayerID 길드 ID
     * @param templateId 등록 및 승인받은 템플릿 id
     * @param args 만일 템플릿 세부 구성 내용에 치환자가 있을 경우 대치할 문자열(변환텍스트/이미지URL/버튼URL)
     * @param httpHeaders 요청에 함께 전달할 값
     * @param listener 응답을 수신하는 리스터. {@link NPListener}
     */
    public void sendGuildChatTemplateMessage(Context context, String guildTextPlayerID, String templateId, Map<String, String> args, String httpHeaders, NPListener listener) {
        // Same refresh-then-request shape. args and httpHeaders are passed to the template request
        // exactly as given, including when they are null.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPSendKakaoGuildChatTemplateMessageResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPSendKakaoGuildChatTemplateMessageResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, (errCode, errMsg, data) -> {
            if (errCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPSendKakaoGuildChatTemplateMessageResult(errCode, localeManager.getString(R.string.npres_kakao_send_guild_chat_message_failed), errMsg));
                }
                return;
            }

            String playerId = data.getString("KEY_ID");
            NXPSendTemplateMessageToKakaoGuildChatRequest kakaoRequest = new NXPSendTemplateMessageToKakaoGuildChatRequest(playerId, guildTextPlayerID, templateId, args, httpHeaders);

            NXToyRequestPostman.getInstance().postRequest(kakaoRequest, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }

                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * 카카오톡 채팅방 사용자를 삭제한다.
     *
     * 지정한 사용자를 길드 채팅방에서 나가게 합니다.
     * 성공 시 errorCode 값은 {@link NXToyErrorCode#SUCCESS} 가 됩니다.
     * 플랫폼 로그인 계정과 카카오 계정이 연결되어 있지 않으면 오류가 발생하는 경우
     * 먼저 {@link #connect(Activity, NXPKakaoConnectionListener)}  를 병행 호출해 주시기 바랍니다.
     *
     * @param context Context(autoLink)
     * @param guildTextPlayerID 길드 ID
     * @param userKakaoMemberKey 플랫폼 유저 kakao member key
     * @param userProfileDescription 길드 내 플랫폼 유저 프로필 설명
     * @param listener 응답을 수신하는 리스터. {@link NPListener}
     */
    public void removeGuildChatUser(Context context, String guildTextPlayerID, String userKakaoMemberKey, String userProfileDescription, NPListener listener) {
        // Same refresh-then-request shape, using the kick request. The target member key and the
        // profile description are passed through unchanged.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPRemoveKakaoGuildChatUserResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPRemoveKakaoGuildChatUserResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, (errCode, errMsg, data) -> {
            if (errCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPRemoveKakaoGuildChatUserResult(errCode, localeManager.getString(R.string.npres_kakao_remove_guild_chat_user_failed), errMsg));
                }
                return;
            }

            String playerId = data.getString("KEY_ID");
            NXPKickFromKakaoGuildChatRequest kakaoRequest = new NXPKickFromKakaoGuildChatRequest(playerId, guildTextPlayerID, userKakaoMemberKey, userProfileDescription);

            NXToyRequestPostman.getInstance().postRequest(kakaoRequest, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }

                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * 카카오 채팅 탭 열기
     *
     * 카카오 채팅 탭을 연다.
     * 플랫폼 로그인 계정과 카카오 계정이 연결되어 있지 않으면 오류가 발생하는 경우
     * 먼저 {@link #connect(Activity, NXPKakaoConnectionListener)}  를 병행 호출해 주시기 바랍니다.
     * 
     * @param activity Activity(autoLink)
     * @param listener 응답을 수신하는 리스터. {@link NPListener}
     */
    public void openKakaoTalkChattingTab(Activity activity, NPListener listener) {
        // Uses only the provider's local isConnected state and never validates with the backend,
        // unlike most other operations. An unconnected provider reports KAKAO_NOT_CONNECTED with
        // the chatting-tab failure text, and every result carries the OpenKakaoTalkChattingTab
        // request tag.
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error), "", NXToyRequestTag.OpenKakaoTalkChattingTab.getValue()));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error), "", NXToyRequestTag.OpenKakaoTalkChattingTab.getValue()));
            }
            return;
        }

        if (!kakaoProvider.isConnected()) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), localeManager.getString(R.string.npres_kakao_open_chatting_tab_failed), "", NXToyRequestTag.OpenKakaoTalkChattingTab.getValue()));
            }
            return;
        }

        kakaoProvider.openKakaoTalkChattingTab(activity, (errCode, errMsg, data) -> {
            if (listener == null) {
                return;
            }

            // The provider's message goes into errorDetail. The localised failure text is set only
            // on failure, so a successful result keeps the errorText default of the no-argument
            // constructor.
            NXToyResult result = new NXToyResult();
            result.errorCode = errCode;
            result.errorDetail = errMsg;
            result.requestTag = NXToyRequestTag.OpenKakaoTalkChattingTab.getValue();
            if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                result.errorText = localeManager.getString(R.string.npres_kakao_open_chatting_tab_failed);
            }
            listener.onResult(result);
        });
    }

    /**
     * Central link check. With isNeedRefresh true, the provider reloads its local player first.
     * With false, the cached player id is used: an empty id becomes KAKAO_NOT_CONNECTED and a
     * present one goes on to the backend. Any non-success before the backend call is reported with
     * the user-info failure text but keeps its code, which callers branch on. A null listener is
     * allowed, and startKakao relies on that.
     */
    private void validateKakaoConnection(final Context context, final NXPKakao kakao, final boolean isNeedRefresh, final NXPKakaoConnectionListener listener) {
        NPAuthListener refreshListener = (errorCode, errorDetail, data) -> {
            if(errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if(listener != null) {
                    NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
                    listener.onResult(new NXPKakaoConnectionResult(errorCode, localeManager.getString(R.string.npres_get_userinfo_fail), errorDetail));
                }
                return;
            }

            // Player id and member key are read from the provider after any refresh, not from the
            // refresh bundle, so both the refresh and no-refresh paths read the same source.
            final String userKakaoPlayerId = kakao.getCurrentPlayerId();
            final String kakaoMemberKey = kakao.getCurrentMemberKey();
            final NXToyValidateNPSNtoLinkMemIDRequest npsnRequest = new NXToyValidateNPSNtoLinkMemIDRequest(NXToyLoginType.LoginTypeKakao.getValue(), userKakaoPlayerId);

            NXToyRequestPostman.getInstance().postRequest(npsnRequest, result -> {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // Only INVALID_NPSN logs Kakao out; other backend errors keep the Kakao
                    // session and only report the error.
                    if (result.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                        kakao.logout(context, null);
                    }

                    if(listener != null) {
                        NXPKakaoConnectionResult resultError = new NXPKakaoConnectionResult();
                        resultError.errorCode = result.errorCode;
                        resultError.errorText = result.errorText;
                        resultError.errorDetail = result.errorDetail;

                        listener.onResult(resultError);
                    }
                    return;
                }

                if(listener != null) {
                    NXPKakaoConnectionResult resultSuccess = new NXPKakaoConnectionResult();

                    String userId = NXToySessionManager.getInstance().getSession().getUserId();
                    // Same conversion as in linkKakaoIDtoNPSN: a numeric session user id becomes
                    // npsn and the text form becomes guid. The access token is taken from the
                    // provider at this moment.
                    resultSuccess.result.npsn = NXStringUtil.isNullOrEmpty(userId) ? 0 : Long.parseLong(userId);
                    resultSuccess.result.guid = userId;
                    resultSuccess.result.playerId = userKakaoPlayerId;
                    resultSuccess.result.memberKey = kakaoMemberKey;
                    resultSuccess.result.accessToken = kakao.getAccessToken();

                    listener.onResult(resultSuccess);
                }
            });
        };

        if (isNeedRefresh) {
            kakao.refreshLocalPlayer(context, refreshListener);
            return;
        }
        
        if (NXStringUtil.isNullOrEmpty(kakao.getCurrentPlayerId())) {
            // The synthesised calls pass null data, which is acceptable because refreshListener
            // never reads its bundle.
            refreshListener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "", null);
        } else {
            refreshListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    /**
     * Both factories share initKakaoUserInfo. The friend type is accepted there as a user info, so
     * both get the same field mapping.
     */
    private NXPKakaoUserInfo makeKakaoUserInfo(Bundle data, String npsn) {
        NXPKakaoUserInfo info = new NXPKakaoUserInfo();
        initKakaoUserInfo(info, data, npsn);
        return info;
    }

    private NXPKakaoFriendInfo makeKakaoFriendInfo(Bundle data, String npsn) {
        NXPKakaoFriendInfo info = new NXPKakaoFriendInfo();
        initKakaoUserInfo(info, data, npsn);
        return info;
    }

    /**
     * Copies bundle values by fixed keys. Missing keys give null strings, false and 0, following
     * the Android Bundle defaults. guid is the npsn text or an empty value, and the numeric npsn
     * is 0 when the text is empty. Example: "1234" gives npsn 1234 and guid "1234".
     */
    private void initKakaoUserInfo(NXPKakaoUserInfo info, Bundle data, String npsn) {
        info.guid = NXStringUtil.getOrEmpty(npsn);
        info.npsn = NXStringUtil.isNotEmpty(npsn) ? Long.parseLong(npsn) : 0;
        info.playerId = data.getString("KEY_ID");
        info.memberKey = data.getString("KEY_MEMBER_KEY");
        info.nickname = data.getString("KEY_PERSON_NAME");
        info.profileImageUrl = data.getString("KEY_PROFILE_IMAGE_URL");
        info.thumbnailImageUrl = data.getString("KEY_PICTURE_URL");
        info.isAllowedMessage = data.getBoolean("KEY_IS_ALLOWED_MESSAGE");
        info.remainingInviteCount = data.getInt("KEY_REMAINING_INVITE_COUNT");
        info.remainingGroupMessageCount = data.getInt("KEY_REMAINING_GROUP_MESSAGE_COUNT");
        info.accessToken = data.getString("KEY_ACCESSTOKEN");
    }

    /**
     * The only "not supported" test is a missing provider; connection support is checked
     * separately by each caller.
     */
    private boolean isKakaoNotSupported(NXPKakao kakao) {
        return kakao == null;
    }

    /**
     * Holder class whose static field is created on first access, which gives lazy, once-only
     * creation without explicit locking.
     */
    private static class Singleton {
        private static final NXPKakaoSocialManager instance = new NXPKakaoSocialManager();
    }
}
