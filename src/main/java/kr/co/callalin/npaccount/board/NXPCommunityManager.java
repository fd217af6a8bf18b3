/*
 * Opens the in-app community dialog and answers community-related queries for the current
 * session's country. The showCommunity calls check the session, build a home, board or thread
 * request and post it. The reply then goes through error remapping, a possible region-change
 * prompt and banner filtering before the dialog is shown on the UI thread. One shared instance
 * keeps three pieces of state used across calls: the latest failed listener, the open dialog
 * (which regionChange refreshes in place), and a per-country cache of community ids that the alarm
 * lookup reuses. The remaining methods post one-off requests for alarm counts, batch notices and
 * threads, and provide static popups and maintenance-text helpers.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.cache.NXPRequestPostmanCache;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXToyCommunityRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core_ktx.core.utils.NXPActivityUtil;
import com.callalin.core_ktx.core.utils.NXPCharUtil;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core_ktx.core.utils.NXPNetworkUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.community.NXPCommunity;
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse;
import com.callalin.core_ktx.core.utils.NXPJsonUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.request.NXToyBoaraGetNewRecordNumRequest;
import kr.co.callalin.npaccount.board.request.NXToyExistBatchNoticeRequest;
import kr.co.callalin.npaccount.board.request.NXToyGetCommunityInfoRequest;
import kr.co.callalin.npaccount.board.request.NXToyGetCommunityRequest;
import kr.co.callalin.npaccount.board.result.NXExistBatchNoticeResult;
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NXPCommunityAlarmInfoListener;
import kr.co.callalin.npaccount.listener.NXPGetCommunityIdListener;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 커뮤니티 API를 위한 Manager
 */
public class NXPCommunityManager {

    /**
     * Holder for the lazily created single instance; the JVM builds it once, when getInstance
     * first touches this class.
     */
    private static class Singleton {
        public static final NXPCommunityManager instance = new NXPCommunityManager();
    }

    /**
     * Every caller gets the same instance, so the failed listener, the open dialog and the cached
     * ids are shared by all callers.
     */
    public static NXPCommunityManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Metadata keys read by createCommunityRequest; a thread id takes priority over a board id
     * when both are present.
     */
    public static final String KEY_META_BOARD_ID = "boardId";
    public static final String KEY_META_THREAD_ID = "threadId";

    /**
     * The start, end and content keys are read from the maintenance error detail JSON. The date
     * and content keys name the entries of the map handed to the dialog, so the content key serves
     * as both input and output key.
     */
    public static final String KEY_MAINTENANCE_INFO_DATE = "date";
    public static final String KEY_MAINTENANCE_INFO_CONTENT = "content";
    public static final String KEY_MAINTENANCE_INFO_STARTDATE = "startDate";
    public static final String KEY_MAINTENANCE_INFO_ENDDATE = "endDate";

    /**
     * Maps a country code to the community id from the last successful community reply for that
     * country. getCommunityId treats only values above zero as a cache hit.
     */
    private final Map<String, Long> cachedCommunityIdMap = new HashMap<String, Long>();

    /**
     * Holds the failed listener from the most recent showCommunity call; regionChange reports
     * failures to it.
     */
    private NPListener failedListener;

    /**
     * Set on the UI thread when the dialog is created and cleared by its close listener. While it
     * is null, regionChange and pending region-change replies do nothing.
     */
    private NXPCommunityDialog communityDialog;

    /**
     * Passing null metadata makes createCommunityRequest build the plain community home request.
     */
    public void showCommunity(final Activity activity, final NPBannerClickListener bannerClickListener, final NPCloseListener closeListener, final NPListener failedListener) {
        showCommunity(activity, null, bannerClickListener, closeListener, failedListener);
    }

    public void showCommunity(final Activity activity, final Map<String, String> metaData, final NPBannerClickListener bannerClickListener, final NPCloseListener closeListener, final NPListener failedListener) {

        // The listener is stored before the session check, so it replaces the previous one even
        // when this call fails at once.
        this.failedListener = failedListener;

        Context context = activity.getApplicationContext();
        NXToySession session = NXToySessionManager.getInstance().getSession();

        // A missing session or an invalid login type ends the call. The failure is reported only
        // when a failed listener was given.
        if (session == null || !NXToyLoginType.isValidLoginType(session.getType())) {
            if (failedListener == null) {
                return;
            }
            NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
            failedListener.onResult(new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), localeManager.getString(R.string.npres_get_userinfo_fail), "", NXToyRequestTag.ShowCommunity.getValue()));
            return;
        }

        String country = NXToyLocaleManager.getInstance(context).getCountry().getCountryCode();
        // A positive stored id asks the server for the last visited community rather than the one
        // for the current country. It also enables the region-change prompt in
        // showCommunityResult.
        long lastAccessCommunityId = getLastAccessCommunityId();

        NXToyCommunityRequest request = createCommunityRequest(metaData, country, lastAccessCommunityId);

        // Null comes back only when metadata is non-empty but holds neither a thread id nor a
        // board id.
        if (request == null) {
            ToyLog.d("invalid request");
            if (failedListener != null) failedListener.onResult(new NXToyResult(NXToyErrorCode.COMMUNITY_INVALID_PARAMETER.getCode(), "invalid parameter", ""));
            return;
        }

        // The reply is cast to the community result type; both request types built by
        // createCommunityRequest are expected to answer with it.
        NXToyRequestPostman.getInstance().postRequest(request, nxToyResult -> {
            NXToyGetCommunityResult result = (NXToyGetCommunityResult)nxToyResult;
            showCommunityResult(activity, metaData, result, country, lastAccessCommunityId, bannerClickListener, closeListener, failedListener);
        });
    }

    /**
     * Shows the community of an answer that NUICommunity fetched already (a TYPE4 home), with the country and
     * last-access id of its request, without asking the server again.
     */
    public void showCommunity(final Activity activity, final Map<String, String> metaData, final NXToyGetCommunityResult result, final String country, final long lastAccessCommunityId, final NPBannerClickListener bannerClickListener, final NPCloseListener closeListener, final NPListener failedListener) {
        // Stored here as well, so region-change failures from a dialog opened by this overload
        // reach this listener.
        this.failedListener = failedListener;
        showCommunityResult(activity, metaData, result, country, lastAccessCommunityId, bannerClickListener, closeListener, failedListener);
    }

    /**
     * Turns a community reply into the dialog. Both SUCCESS and COMMUNITY_MAINTENANCE lead to the
     * dialog; any other code goes to the failed listener. Error handling runs first, because it
     * can remap the error code in place.
     */
    private void showCommunityResult(final Activity activity, final Map<String, String> metaData, final NXToyGetCommunityResult result, final String country, final long lastAccessCommunityId, final NPBannerClickListener bannerClickListener, final NPCloseListener closeListener, final NPListener failedListener) {

        // 공통 에러 처리
        Boolean isShowComingSoonPopup = handleRequestError(activity, result, this.failedListener);
        // When the coming-soon popup is shown, the failed listener is called only after that popup
        // is confirmed or cancelled.
        if (isShowComingSoonPopup) return;

        boolean isMaintenance = result.errorCode == NXToyErrorCode.COMMUNITY_MAINTENANCE.getCode();
        // Parsed even when the reply is not a maintenance reply; the result is null when the
        // detail lacks any of the required keys.
        HashMap<String, String> maintenanceInfo = getMaintenanceInfo(result.errorDetail);

        if (!isMaintenance && result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
            sendFailedResultToListener(result, this.failedListener);
            return;
        }

        // Checked after the error path, so failures are still reported when the activity is gone,
        // but no dialog is built for it.
        if (NXPActivityUtil.isNotRunningActivity(activity)) {
            ToyLog.d("Failed showCommunity. Activity is not running.");
            return;
        }

        // 전 지역으로 요청한 결과 데이터가 있는데 지역변경응답이 없으면서 해당 지역변경팝업이 보여진 적이 없다면 해당 팝업 보여줌 (해당 팝업이 보여진적이 있다면 후 작업은 다음 분기로 넘김)
        if (lastAccessCommunityId > 0 && result.regionChangeList.isEmpty() && !NXToyCommonPreferenceController.getInstance().isRegionChangeAlertShown()) {
            showRegionChangeAlertPopup(activity, result.userTitle,
                    view -> showCommunity(activity, metaData, bannerClickListener, closeListener, failedListener),
                    view -> {
                        NXToyCommonPreferenceController.getInstance().removeLastAccessCommunityId();
                        NXToyCommonPreferenceController.getInstance().removeRegionChangeAlertShown();
                        showCommunity(activity, metaData, bannerClickListener, closeListener, failedListener);
                    });
            return;
        }

        // Cached under the device's country even when the reply came from the last-access
        // community; getCommunityId later prefers the stored last-access id anyway.
        cachedCommunityIdMap.put(country, result.communityId);

        // Must run before the dialog is built, because it replaces the banner lists inside the
        // result that the dialog reads.
        filteringBanner(result.communityHome);

        activity.runOnUiThread(() -> {
            // A fragment with the dialog's tag means a community dialog is already open, so a
            // second one is not shown.
            if (activity.getFragmentManager().findFragmentByTag(NXPCommunityDialog.TAG) != null) {
                ToyLog.d("Failed showCommunity. Community has already been shown.");
                return;
            }
            communityDialog = NXPCommunityDialog.newInstance(result, metaData, maintenanceInfo);
            communityDialog.setBannerClickListener(bannerClickListener);
            // Clears the shared dialog reference before notifying the caller, so regionChange and
            // pending replies stop touching a closed dialog.
            communityDialog.setCloseListener(closeResult -> {
                if (communityDialog.isVisible()) {
                    communityDialog.dismiss();
                }
                communityDialog = null;

                if(closeListener != null) {
                    closeListener.onClose(closeResult);
                }
            });
            // Region selections made inside the dialog come back through regionChange, which
            // refreshes this same dialog.
            communityDialog.setRegionChangeListener((activity1, selectedCommunityId) -> NXPCommunityManager.this.regionChange(activity1, selectedCommunityId));
            communityDialog.showDialog(activity, NXPCommunityDialog.TAG);
        });
    }

    /**
     * Keeps only banners whose osType is "AOS" or "ALL", ignoring case; a null osType fails both
     * checks and is dropped. Example: place1 banners typed IOS, aos and ALL leave the aos and ALL
     * banners. When nothing survives and the home type is not TYPE4, place1 gets one empty banner
     * and place2 gets four.
     */
    private void filteringBanner(final NXToyCommunityHome communityHome) {

        if (communityHome == null) {
            return;
        }

        List<NXToyCommunityBanner> listBanner = new ArrayList<NXToyCommunityBanner>();
        NXToyCommunityHome.NXToyCommunityHomePlace place_1 = communityHome.place1;
        if (place_1 != null) {
            if (place_1.banners != null) {
                for(NXToyCommunityBanner banner : place_1.banners) {
                    if ("AOS".equalsIgnoreCase(banner.osType) || "ALL".equalsIgnoreCase(banner.osType)) {
                        listBanner.add(banner);
                    }
                }

                if (listBanner.size() == 0 && !NXToyCommunityHome.NXToyCommunityHomeType.TYPE4.toString().equals(communityHome.communityHomeType)) { // 표시할 배너가 없으면 빈 배너로 채움
                    listBanner.add(new NXToyCommunityBanner());
                }
            }

            // A place whose banner list was null ends with a new empty list, because the list
            // built above stays empty.
            place_1.banners = listBanner;
        }

        // A fresh list, so that place2's filtered banners do not share or mix with place1's.
        listBanner = new ArrayList<NXToyCommunityBanner>();
        NXToyCommunityHome.NXToyCommunityHomePlace place_2 = communityHome.place2;
        if (place_2 != null) {
            if (place_2.banners != null) {
                for(NXToyCommunityBanner banner : place_2.banners) {
                    if ("AOS".equalsIgnoreCase(banner.osType) || "ALL".equalsIgnoreCase(banner.osType)) {
                        listBanner.add(banner);
                    }
                }

                if (listBanner.size() == 0 && !NXToyCommunityHome.NXToyCommunityHomeType.TYPE4.toString().equals(communityHome.communityHomeType)) { // 표시할 배너가 없으면 빈 배너로 채움
                    for (int i = 0; i < 4; i++) {
                        listBanner.add(new NXToyCommunityBanner());
                    }
                }
            }

            place_2.banners = listBanner;
        }

    }

    /**
     * Reloads the open dialog for the community picked in it. The request carries no metadata, so
     * the result is always a community home request.
     */
    private void regionChange(final Activity activity, final long selectedCommunityId) {
        if (communityDialog == null) {
            return;
        }

        // A finishing or missing activity closes the dialog and reports
        // COMMUNITY_REGION_CHANGE_FAIL rather than loading.
        if (activity == null || activity.isFinishing()) {
            communityDialog.dismiss();
            sendRegionChangeFailedResultToListener(failedListener);
            return;
        }

        String country = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getCountry().getCountryCode();
        NXToyCommunityRequest request = createCommunityRequest(null, country, selectedCommunityId);

        communityDialog.showProgressDialog();
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            NXToyGetCommunityResult requestResult = (NXToyGetCommunityResult)result;
            // The dialog may have been closed while the request was in flight.
            if (communityDialog == null) {
                return;
            }

            // Same code remapping as the first load. Here both the coming-soon case and any code
            // other than SUCCESS or COMMUNITY_MAINTENANCE close the dialog and report a
            // region-change failure. The coming-soon popup's own handler still sends the remapped
            // result to the failed listener.
            Boolean isShowComingSoonPopup = handleRequestError(activity, requestResult, failedListener);
            if (isShowComingSoonPopup || (requestResult.errorCode != NXToyErrorCode.SUCCESS.getCode()
                    && requestResult.errorCode != NXToyErrorCode.COMMUNITY_MAINTENANCE.getCode())) {
                communityDialog.dismissProgressDialog();
                communityDialog.dismiss();
                sendRegionChangeFailedResultToListener(failedListener);
                return;
            }

            // Saved only after a usable reply, so a failed switch leaves the previous last-access
            // community in place.
            NXToyCommonPreferenceController.getInstance().setLastAccessCommunityId(selectedCommunityId);

            communityDialog.dismissProgressDialog();
            filteringBanner(requestResult.communityHome);
            // Clearing the flag lets the region-change prompt appear again on a later
            // showCommunity call that finds a stored id.
            NXToyCommonPreferenceController.getInstance().removeRegionChangeAlertShown();
            HashMap<String, String> maintenanceInfo = getMaintenanceInfo(requestResult.errorDetail);
            // The dialog is refreshed in place with the new result and maintenance info instead of
            // being recreated.
            activity.runOnUiThread(() -> {
                communityDialog.setCommunityInfo(requestResult);
                communityDialog.setMaintenanceInfo(maintenanceInfo);
                communityDialog.restartDialog();
            });
        });
    }

    /**
     * Reports the new-record count for the user's community. It resolves the community id through
     * the cache or a community request, then posts a record-count request under the sender-id
     * prefix plus that id.
     */
    public void getCommunityAlarmInfo(final NXPCommunityAlarmInfoListener listener) {
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        NXToySession session = NXToySessionManager.getInstance().getSession();

        if (session == null || !NXToyLoginType.isValidLoginType(session.getType())) {
            String error = localeManager.getString(R.string.npres_get_userinfo_fail);
            // The same localized message is used as both error text and detail.
            NXPCommunityAlarmInfoResult resultToyout = new NXPCommunityAlarmInfoResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), error, error);
            listener.onResult(resultToyout);
            return;
        }

        String country = localeManager.getCountry().getCountryCode();

        getCommunityId(country, new NXPGetCommunityIdListener() {

            @Override
            public void onSuccess(long communityId) {
                String senderId = NXPApplicationConfigManager.getInstance().getBoaraSenderIdPrefix() + communityId;

                NXToyRequestPostman.getInstance().postRequest(
                        new NXToyBoaraGetNewRecordNumRequest(senderId),
                        result -> {

                            NXPCommunityAlarmInfoResult requestResult = (NXPCommunityAlarmInfoResult) result;

                            if (NXToyErrorCode.SUCCESS.getCode() == requestResult.errorCode) {
                                // Success is reported as a fresh result with empty text that
                                // carries only the payload field.
                                NXPCommunityAlarmInfoResult _result = new NXPCommunityAlarmInfoResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
                                _result.result = requestResult.result;
                                listener.onResult(_result);
                                return;
                            }

                            // Network errors pass through with their original code; only server
                            // codes are remapped below.
                            if (NXPNetworkUtil.isNetworkError(result.errorCode)) {
                                listener.onResult(requestResult);
                                return;
                            }

                            // Known server codes become toolkit codes: -1 becomes BOARA_FAILED, -4
                            // becomes BOARA_INVALID_PARAMETER, -3 becomes
                            // BOARA_INVALID_AUTHORIZATION, 60002 becomes BOARA_NOT_FOUND_SENDER
                            // and 60001 becomes BOARA_NOT_FOUND_RECORD. Anything else is logged
                            // and becomes BOARA_UNKNOWN.
                            switch (requestResult.errorCode) {
                                case -1:
                                    requestResult.errorCode = NXToyErrorCode.BOARA_FAILED.getCode();
                                    break;
                                case -4:
                                    requestResult.errorCode = NXToyErrorCode.BOARA_INVALID_PARAMETER.getCode();
                                    break;
                                case -3:
                                    requestResult.errorCode = NXToyErrorCode.BOARA_INVALID_AUTHORIZATION.getCode();
                                    break;
                                case 60002:
                                    requestResult.errorCode = NXToyErrorCode.BOARA_NOT_FOUND_SENDER.getCode();
                                    break;
                                case 60001:
                                    requestResult.errorCode = NXToyErrorCode.BOARA_NOT_FOUND_RECORD.getCode();
                                    break;
                                default:
                                    ToyLog.d("NXToyBoaraGetNewRecordNumRequest original errorCode is '" + requestResult.errorCode + "'");
                                    requestResult.errorCode = NXToyErrorCode.BOARA_UNKNOWN.getCode();
                            }

                            listener.onResult(requestResult);
                        });
            }

            @Override
            public void onFailure(int errorCode, String errorText, String errorDetail) {
                NXPCommunityAlarmInfoResult nxToyResult = new NXPCommunityAlarmInfoResult(errorCode, errorText, errorDetail);

                // Codes below 100 are moved into the community range. For example, 14 becomes
                // COMMUNITY_NOT_AVAILABLE's code plus 14, matching what handleRequestError does
                // for the first load.
                if (nxToyResult.errorCode < 100) {
                    nxToyResult.errorCode += NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.getCode();
                }
                listener.onResult(nxToyResult);
            }
        });
    }

    /**
     * A cached id above zero answers without a request. Even then, a non-zero stored last-access
     * id wins over the cached country id.
     */
    private void getCommunityId(final String country, final NXPGetCommunityIdListener listener) {

        long cachedCommunityId = -1;
        if (cachedCommunityIdMap.containsKey(country)) {
            cachedCommunityId = cachedCommunityIdMap.get(country);
        }
        if (cachedCommunityId > 0) {
            long lastAccessCommunityId = getLastAccessCommunityId();
            long communityId = lastAccessCommunityId != 0 ? lastAccessCommunityId : cachedCommunityId;
            listener.onSuccess(communityId);
            return;
        }

        // Last-access id zero asks for the current country's community, whose id is then cached.
        NXToyCommunityRequest request = createCommunityRequest(null, country, 0);
        NXToyRequestPostman.getInstance().postRequest(request, nxToyResult -> {
            NXToyGetCommunityResult result = (NXToyGetCommunityResult)nxToyResult;
            // Only positive error codes count as failure here; zero or negative codes fall through
            // to caching the returned id.
            if (result.errorCode > 0) {
                listener.onFailure(result.errorCode, result.errorText, result.errorDetail);
                return;
            }

            cachedCommunityIdMap.put(country, result.communityId);
            listener.onSuccess(result.communityId);
        });
    }

    private long getLastAccessCommunityId() {
        return NXToyCommonPreferenceController.getInstance().getLastAccessCommunityId();
    }

    /**
     * Empty or null metadata gives a home request with the service client id. Otherwise a thread
     * id builds a "thread" info request, or else a board id builds a "board" info request.
     * Metadata with neither is logged and gives null.
     */
    private NXToyCommunityRequest createCommunityRequest(final Map<String, String> metaData, final String country, long lastAccessCommunityId) {
        String clientId = NXToyCommonPreferenceController.getInstance().getServiceClientId();
        NXToyCommunityRequest request = null;

        if (metaData == null || metaData.isEmpty()) {
            request = new NXToyGetCommunityRequest(clientId, country, lastAccessCommunityId);
        } else {
            String boardId = metaData.get(KEY_META_BOARD_ID);
            String threadId = metaData.get(KEY_META_THREAD_ID);

            if (NXStringUtil.isNotEmpty(threadId)) {
                request = new NXToyGetCommunityInfoRequest("thread", threadId, country, lastAccessCommunityId);
            } else if (NXStringUtil.isNotEmpty(boardId)) {
                request = new NXToyGetCommunityInfoRequest("board", boardId, country, lastAccessCommunityId);
            } else {
                ToyLog.i("Unsupported community meta spec : \n" + NXPJsonUtil.INSTANCE.toJsonString(metaData));
            }
        }
        return request;
    }

    /**
     * Changes the result's error code in place and returns true only for 33920, after starting the
     * coming-soon popup. Codes 1, 4, 7, 8, 14 and 99 are shifted by COMMUNITY_NOT_AVAILABLE's
     * code; for example, 8 becomes that code plus 8. All other codes are left unchanged.
     */
    private Boolean handleRequestError(final Activity activity, final NXToyGetCommunityResult communityResult, final NPListener failedListener) {
        switch (communityResult.errorCode) {
            case 14:
            case 99:
            case 4:
            case 1:
                communityResult.errorCode += NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.getCode();
                break;

            case 33920:
                showComingSoonPopup(activity, view -> {
                    sendFailedResultToListener(communityResult, failedListener);
                });
                return true;

            case 7:
            case 8:
                communityResult.errorCode += NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.getCode();
                break;
        }

        return false;
    }

    /**
     * Returns null unless the detail parses as JSON holding startDate, endDate and content. Any
     * exception while reading them also gives null, so a malformed detail never stops the dialog.
     */
    private HashMap<String, String> getMaintenanceInfo(final String errorDetail) {
        try {
            HashMap<String, String> maintenanceInfoMap = new HashMap<>();

            JsonObject errorDetailJson = NXJsonUtil.fromJsonString(errorDetail);

            if (errorDetailJson != null && errorDetailJson.has(KEY_MAINTENANCE_INFO_STARTDATE)
                    && errorDetailJson.has(KEY_MAINTENANCE_INFO_ENDDATE) && errorDetailJson.has(KEY_MAINTENANCE_INFO_CONTENT)) {

                String startDate = errorDetailJson.get(KEY_MAINTENANCE_INFO_STARTDATE).getAsString();
                String endDate = errorDetailJson.get(KEY_MAINTENANCE_INFO_ENDDATE).getAsString();
                String content = errorDetailJson.get(KEY_MAINTENANCE_INFO_CONTENT).getAsString();

                // 보여줘야 하는 내용은
                // [KST] 시작일시 ~ 종료일시 \n [PST] 시작일시 ~ 종료일시 \n [EST] 시작일시 ~ 종료일시 로 보여줘야 함.

                String kstDateString = String.format("[KST] %s - %s", startDate, endDate);
                // PST and EST times are made by passing -17 and -14 hours to NXDateUtil.changeHour
                // with the pattern yyyy.MM.dd HH:mm. The input is expected in that pattern.
                String pstStartDate = NXDateUtil.changeHour(startDate, "yyyy.MM.dd HH:mm", -17);
                String pstEndDate = NXDateUtil.changeHour(endDate, "yyyy.MM.dd HH:mm", -17);
                String pstDateString = String.format("[PST] %s - %s", pstStartDate, pstEndDate);
                String estTimeString = String.format("[EST] %s - %s", NXDateUtil.changeHour(startDate, "yyyy.MM.dd HH:mm", -14), NXDateUtil.changeHour(endDate, "yyyy.MM.dd HH:mm", -14));

                // Three lines, KST then PST then EST, joined with newlines; this is the same
                // layout generateMaintenanceDateString builds.
                String finialDate = String.format("%s\n%s\n%s", kstDateString, pstDateString, estTimeString);
                String finalContent = unescapeMaintenanceContentString(content);

                maintenanceInfoMap.put(KEY_MAINTENANCE_INFO_DATE, finialDate);
                maintenanceInfoMap.put(KEY_MAINTENANCE_INFO_CONTENT, finalContent);

                return maintenanceInfoMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies only the error code, text and detail into a new result tagged as ShowCommunity, so
     * the listener never sees the community payload.
     */
    private void sendFailedResultToListener(NXToyGetCommunityResult communityResult, final NPListener failedListener) {
        if (failedListener != null) {
            NXToyResult communityFailedResult = new NXToyResult();
            communityFailedResult.errorCode = communityResult.errorCode;
            communityFailedResult.errorText = communityResult.errorText;
            communityFailedResult.errorDetail = communityResult.errorDetail;
            communityFailedResult.requestTag = NXToyRequestTag.ShowCommunity.getValue();

            failedListener.onResult(communityFailedResult);
        }
    }

    /**
     * Carries only the COMMUNITY_REGION_CHANGE_FAIL code and the ShowCommunity tag, with no text
     * or detail.
     */
    private void sendRegionChangeFailedResultToListener(final NPListener failedListener) {
        if (failedListener != null) {
            NXToyResult communityFailedResult = new NXToyResult();
            communityFailedResult.errorCode = NXToyErrorCode.COMMUNITY_REGION_CHANGE_FAIL.getCode();
            communityFailedResult.requestTag = NXToyRequestTag.ShowCommunity.getValue();

            failedListener.onResult(communityFailedResult);
        }
    }

    /**
     * 이용할수 없는 페이지 알림 팝업을 보여 주는 메서드
     * @param activity Activity
     * @param onClickListener 팝업창 닫기 버튼 클릭 이벤트
     */
    public static void showComingSoonPopup(final Activity activity, final View.OnClickListener onClickListener) {
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        builder.setMessage(localeManager.getString(R.string.npres_community_error_coming_soon))
                .setPositiveButton(localeManager.getString(R.string.confirm), onClickListener)
                .setOnCancelListener(dialog -> {
                    if (onClickListener != null) {
                        onClickListener.onClick(null);
                    }
                })
                .show();
    }

    /**
     * 이용할수 없는 페이지 알림 팝업을 보여 주는 메서드
     * @param activity Activity
     * @param onClickListener 팝업창 닫기 버튼 클릭 이벤트
     */
    public static void showUnavailablePopup(final Activity activity, final View.OnClickListener onClickListener) {
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        builder.setMessage(localeManager.getString(R.string.npres_community_error_in_baseplate))
                .setPositiveButton(localeManager.getString(R.string.confirm), onClickListener)
                .setOnCancelListener(dialog -> {
                    if (onClickListener != null) {
                        onClickListener.onClick(null);
                    }
                })
                .show();
    }

    /**
     * 마지막 접속 지역 유지에 대한 문의 팝업을 보여 주는 메서드
     * @param activity Activity
     * @param communityName 팝업 메시지에 표시할 이름
     * @param onConfirmListener 지역 유지 '예' 선택 이벤트
     * @param onCancelListener 지역 유지 '아니오' 선택 이벤트
     */
    public static void showRegionChangeAlertPopup(final Activity activity, final String communityName, final View.OnClickListener onConfirmListener, final View.OnClickListener onCancelListener) {

        // The flag is set before the popup is shown, so it counts as shown even if the activity is
        // gone before it appears. showCommunityResult relies on this to avoid prompting again on
        // the retry.
        NXToyCommonPreferenceController.getInstance().setRegionChangeAlertShown();
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        String confirmText = localeManager.getString(R.string.npres_community_region_change_remain);
        String cancelText = localeManager.getString(R.string.npres_community_region_change_not_remain);

        String templateMessage = localeManager.getString(R.string.npres_community_region_change_not_support_popup_message);
        // The template is expected to hold one format slot that receives the community name.
        String message = String.format(templateMessage, communityName);
        builder.setMessage(message)
                .setPositiveButton(confirmText, onConfirmListener)
                .setNegativeButton(cancelText, onCancelListener)
                .setOnCancelListener(dialog -> {
                    // Dismissing the popup counts as declining, so the stored last-access id is
                    // dropped just as with the negative button.
                    if (onCancelListener != null) {
                        onCancelListener.onClick(null);
                    }
                })
                .show();
    }

    /**
     * 점검 팝업의 Content String 치환하는 메서드
     * @param content 치환 해야하는 String
     * @return 치환된 String
     */
    public static String unescapeMaintenanceContentString(final String content) {
        // The content must be non-null; its characters go through NXPCharUtil.unescape and are
        // rebuilt into a string.
        return String.valueOf(NXPCharUtil.unescape(content.toCharArray()));
    }

    /**
     * 점검 팝업에 보여주는 KST, PST, EST 점검 시간 문자열 생성하는 메서드
     * @param startDate 시작 날짜문자열
     * @param endDate   종료 날짜문자열
     * @return 결합된 점검 시간 문자열
     */
    public static String generateMaintenanceDateString(final String startDate, final String endDate) {
        String kstDateString = String.format("[KST] %s - %s", startDate, endDate);
        String pstStartDate = NXDateUtil.changeHour(startDate, "yyyy.MM.dd HH:mm", -17);
        String pstEndDate = NXDateUtil.changeHour(endDate, "yyyy.MM.dd HH:mm", -17);
        String pstDateString = String.format("[PST] %s - %s", pstStartDate, pstEndDate);
        String estDateString = String.format("[EST] %s - %s", NXDateUtil.changeHour(startDate, "yyyy.MM.dd HH:mm", -14), NXDateUtil.changeHour(endDate, "yyyy.MM.dd HH:mm", -14));
        return String.format("%s\n%s\n%s", kstDateString, pstDateString, estDateString);
    }

    /**
     * The listener is called only when a reply arrives with a non-null payload; null replies and
     * empty payloads are dropped without a callback. Unlike the alarm lookup, no error codes are
     * remapped here.
     */
    public void requestNewRecordNum(long communityId, final NPListener listener) {
        String boaraSenderId = NXPApplicationConfigManager.getInstance().getBoaraSenderIdPrefix() + communityId;
        NXToyRequestPostman.getInstance().postRequest(new NXToyBoaraGetNewRecordNumRequest(boaraSenderId), result -> {
            ToyLog.d("NXToyBoaraGetNewRecordNumRequest result");

            if (result == null) {
                return;
            }

            NXPCommunityAlarmInfoResult alarmResult = (NXPCommunityAlarmInfoResult)result;
            if (alarmResult.result == null) {
                return;
            }

            if (listener != null) {
                listener.onResult(alarmResult);
            }
        });
    }

    public void fetchBatchNotice(String communityId, final NPListener listener) {

        // The cache key is the runtime class's simple name, a slash and the community id, so each
        // community is cached separately. On a miss, the supplied lambda posts the request and
        // hands the outcome to the cache's completion callback.
        NXPRequestPostmanCache.postRequest(new NXToyExistBatchNoticeRequest(communityId), this.getClass().getSimpleName() + "/" + communityId,
                (request, _listener) -> {
                    NXToyRequestPostman.getInstance().postRequest(request, _listener::onComplete);
                }, (result) -> {
                    if (listener == null) {
                        return;
                    }
                    // A null outcome is replaced by an empty notice result, so the listener never
                    // receives null.
                    listener.onResult(result == null ? new NXExistBatchNoticeResult() : result);
                });
    }
    
    /**
     * Delegates to the community module. On an exception the error is logged and the callback gets
     * an empty response rather than the exception, so callers cannot tell failure apart from an
     * empty thread list.
     */
    public void fetchThreads(long boardId, final Function1<NXPGetCommunityThreadsResponse, Unit> callback) {
        NXPCommunity.INSTANCE.fetchThreads(boardId, (response, exception) -> {
            if (exception != null) {
                ToyLog.e("fetchThreads is failed : " + exception.toJsonString(true));
                callback.invoke(new NXPGetCommunityThreadsResponse());
                return Unit.INSTANCE;
            }
            callback.invoke(response);
            return Unit.INSTANCE;
        });
    }

}
