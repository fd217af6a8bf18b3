/*
 * Opens an event web page for a placement in a dialog, and asks the server which placements may be
 * shown. showEve validates the NXPEveInfo and stops early if that placement was turned off for the
 * current UTC day. It then builds a plain or a wizard URL and hands that URL, the info and the
 * listener to NXPEveDialog. Both URL builders read the event domain from the common preferences on
 * every call, and the manager keeps no state of its own.
 */
package kr.co.callalin.npaccount.eve;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXPGetVisibleEvePlacementsRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetVisibleEvePlacementsResult;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.npaccount.listener.NXPEveListener;
import kr.co.callalin.npaccount.listener.NXPGetVisibleEvePlacementsListener;
import kr.co.callalin.toy.android.ui.board.NXPEveDialog;

/**
 * <p>
 *      Eve 페이지를 호출을 위한 매니저 클래스입니다.<br>
 * </p>
 */
public class NXPEveManager {
    private NXPEveManager() {

    }

    /**
     * The holder class is initialised only on first use, and JVM class initialisation creates the
     * single instance once even across threads.
     */
    public static NXPEveManager getInstance() {
        return NXPEveManager.LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final NXPEveManager INSTANCE = new NXPEveManager();
    }

    /**
     * <p>
     *     Eve 페이지를 호출합니다.<br>
     * </p>
     * @param activity - 현재 액티비티
     * @param eveInfo - Eve 페이지 호출을 위한 파라미터
     * @param isEveWizard - Eve Wizard 페이지일시에는 true, 일반 Eve 페이지일때는 false
     * @param eveListener - 결과 리스너 {@link NXPEveListener}
     */
    public void showEve(Activity activity, NXPEveInfo eveInfo, boolean isEveWizard, NXPEveListener eveListener) {
        Context applicationContext = activity.getApplicationContext();

        // locale
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        // A null info, or an empty placement or character ID, ends the call with
        // EVE_INVALID_EVE_INFO and a localised message; a null listener simply gets nothing.
        if(eveInfo == null || NXStringUtil.isNullOrEmpty(eveInfo.getPlacementID()) || NXStringUtil.isNullOrEmpty(eveInfo.getCharacterID())) {
            if(eveListener != null) {
                String errorText = localeManager.getString(R.string.npres_request_failed);
                eveListener.onResult(new NXPEveResult(NXToyErrorCode.EVE_INVALID_EVE_INFO.getCode(), errorText));
            }
            return;
        }

        /* 당일 비노출 여부 체크 */
        boolean isEveNotWatchingToday = false;
        // Both values are eight-digit year-month-day strings, with today taken in UTC, so a stored
        // date for this placement matches only until UTC midnight; a null stored date never
        // matches.
        String todayDateFormat = NXDateUtil.getCurrentTimeWithTimeZoneFormat("yyyyMMdd", "UTC");
        String disabledDate = NXPEvePrefCtl.getInstance(applicationContext).getEveTodayDisabledDate(eveInfo.getPlacementID());

        if(todayDateFormat.equalsIgnoreCase(disabledDate) == true){
            isEveNotWatchingToday = true;
        }

        /* 당일 비노출 이벤트일 경우 */
        if(isEveNotWatchingToday == true){
            // Skipping for the day is reported with an empty message, and no dialog is created.
            int error = NXToyErrorCode.EVE_DO_NOT_SHOW_TODAY.getCode();

            /* listener.onResult */
            if(eveListener != null){
                NXPEveResult eveResult = new NXPEveResult(error, "");
                eveListener.onResult(eveResult);
            }
            return;
        }

        /* Eve page location */
        String localCode = localeManager.getLocale().getLocaleCode();
        String toyCode = NXPApplicationConfigManager.getInstance().getServiceId();

        String uri;
        if(isEveWizard) {
            // The wizard URL takes the locale with underscores turned into hyphens (ko_KR becomes
            // ko-KR) plus the service ID; the plain page needs only the placement ID.
            uri = requestWizardUrl(localCode.replace('_', '-'), toyCode, eveInfo);
        } else {
            uri = requestUrl(eveInfo.getPlacementID());
        }

        // The dialog gets the listener and the full info, so any later results come from the
        // dialog and not from this method.
        NXPWebInfo nxWebInfo = new NXPWebInfo(uri);
        NXPEveDialog nxpEveDialog = NXPEveDialog.newInstance(activity, nxWebInfo);
        nxpEveDialog.setEveListener(eveListener);
        nxpEveDialog.setEveInfo(eveInfo);
        nxpEveDialog.showDialog(activity, "NXPEveDialog");
    }

    /**
     * @param placementIDs 리스트 요청시 사용하는 아이디
     * @param getEveListener 결과 리스너 {@link NXPGetVisibleEvePlacementsListener}
     */
    public void getVisibleEvePlacements(List<String> placementIDs, NXPGetVisibleEvePlacementsListener getEveListener) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        // Every path calls the listener directly, so it must be non-null here; a session whose
        // login type fails isValidLoginType is refused before any request is sent.
        int authType = NXToySessionManager.getInstance().getSession().getType();
        if(NXToyLoginType.isValidLoginType(authType) == false) {
            String reason = localeManager.getString(R.string.npres_get_userinfo_fail);
            getEveListener.onResult(new NXPGetVisibleEvePlacementsResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), reason));
            return;
        }

        if(placementIDs.isEmpty()) {
            String error = localeManager.getString(R.string.npres_request_failed);
            getEveListener.onResult(new NXPGetVisibleEvePlacementsResult(NXToyErrorCode.EVE_INVALID_PLACEMENT_ID.getCode(), error));
            return;
        }

        // 노출 가능한 Eve placement 목록을 요청합니다.
        NXPGetVisibleEvePlacementsRequest request = new NXPGetVisibleEvePlacementsRequest(placementIDs);
        // On error, a new result carries the code, text and detail; on success, the reply object
        // itself is cast and passed on.
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if( result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                getEveListener.onResult(new NXPGetVisibleEvePlacementsResult(result.errorCode, result.errorText, result.errorDetail));
            } else {
                NXPGetVisibleEvePlacementsResult visibleEve = (NXPGetVisibleEvePlacementsResult)result;
                getEveListener.onResult(visibleEve);
            }
        });
    }

    /**
     * Uses the preference domain, or a fixed default when it is null or blank, and yields
     * {domain}/eve/ui/placements/{placementID}/index.html.
     */
    private String requestUrl(String placementID) {
        String domain = NXToyCommonPreferenceController.getInstance().getEveDomain();
        if(NXStringUtil.isNullOrBlank(domain)) {
            domain = "https://eve.vendor.example";
        }

        /* placement id */
        domain = domain + "/eve/ui/placements/" + placementID;
        domain = domain + "/index.html";


        return domain;
    }

    /**
     * A blank event type becomes "events". For placement p1, service g1 and locale ko-KR this
     * gives {domain}/eve-wizard/index.html#/events/ko-KR/g1/p1; everything after # is a fragment
     * that the page's own script reads.
     */
    private String requestWizardUrl(String locale, String gameID, NXPEveInfo eveInfo) {

        String domain = NXToyCommonPreferenceController.getInstance().getEveDomain();
        if(NXStringUtil.isNullOrBlank(domain)) {
            domain = "https://eve.vendor.example";
        }

        String defaultEventType = "events";
        String eventType = eveInfo.getEventType();
        if(NXStringUtil.isNullOrBlank(eventType)) {
            eventType = defaultEventType;
        }

        // {domain}/eve-wizard/index.html#/{eventType}/{locale}/{gameID}/{placementID}
        final String url = String.format("%s/eve-wizard/index.html#/%s/%s/%s/%s", domain, eventType, locale, gameID, eveInfo.getPlacementID());

        String requestURL = url;
        String pageID = eveInfo.getPageID();

        /* 페이지 정보가 있을 경우 */
        if(NXStringUtil.isNotBlank(pageID)){
            // A non-blank page ID adds one more segment, so p1 becomes p1/home for page ID home.
            requestURL = requestURL + String.format("/%s", pageID);
        }

        return requestURL;
    }
}
