/*
 * Fetches link settings for placement IDs from the server, keeps them in one in-memory map on a
 * single shared instance, and later opens a stored link in an in-app web view, an external browser
 * or a custom tab. getPLCCInfo validates its input, drops any cached entries for the requested
 * IDs, sends the request, and caches a successful non-empty response. showPLCC only reads that
 * map, so getPLCCInfo must succeed for an ID before showPLCC can open it. Every outcome, including
 * validation failures, is reported as a result object through the caller's listener rather than
 * thrown.
 */
package kr.co.callalin.npaccount.urlcallsettings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.cache.NXPRequestPostmanCache;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.core.utils.ExcludeFromDocs;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.platform.ui.web.NUICustomTabs;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.request.NXPGetUrlCallSettingsRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NXPGetUrlCallSettingsListener;
import kr.co.callalin.toy.listener.NPListener;

@ExcludeFromDocs
public class NXPUrlCallSettingsManager {
    /**
     * Stays null until the first successful non-empty response and is keyed by each setting's
     * placementId, so a null map and a missing key both mean no data.
     */
    private HashMap<String, NXPUrlCallSettings> cachedUrlCallSettings;

    /**
     * The JVM initializes LazyHolder only on its first access, so the single instance is created
     * on the first getInstance call.
     */
    public static NXPUrlCallSettingsManager getInstance(){
        return LazyHolder.instance;
    }

    private static class LazyHolder{
        private static final NXPUrlCallSettingsManager instance = new NXPUrlCallSettingsManager();
    }

    /**
     * PLC 정보를 요청한다.
     *
     * @param activity 인증 처리 및 팝업 표시를 위한 Activity
     * @param placementIDs 요청하려는 plc 아이디 리스트
     * @param listener PLC 정보 응답을 받는 리스너
     */

    public void getPLCCInfo(Activity activity, List<String> placementIDs, NXPGetUrlCallSettingsListener listener){

        // Checks run in a fixed order (session type, empty list, each ID), and the first failure
        // returns before the cache is touched or a request is sent. The listener is called without
        // a null guard here, unlike in showPLCC.
        if(!NXToyLoginType.isValidLoginType(NXToySessionManager.getInstance().getSession().getType())){
            //로그인이 유효하지 않은 타입일 경우
            listener.onResult(new NXPGetUrlCallSettingsResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_get_userinfo_fail)));
            return;
        }

        // The list itself is dereferenced without a null check, so callers must pass a non-null
        // list.
        if(placementIDs.isEmpty()){
            //placementIDs 파라미터가 비었을 경우
            listener.onResult(new NXPGetUrlCallSettingsResult(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(), NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_common_invalid_parameter)));
            return;
        }

        for (String id : placementIDs){

            // A null or whitespace-only entry rejects the whole list, for example ["a", " "] fails
            // on the second entry with nothing sent.
            if(NXStringUtil.isNullOrBlank(id)){
                //placementIDs 파라미터 중 하나가 비었을 경우
                listener.onResult(new NXPGetUrlCallSettingsResult(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(), NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_common_invalid_parameter)));
                return;
            }
        }

        // 파라미터의 plc 아이디가 중복될 경우를 대비하여, 중복된 파라미터가 들어왔을 때 기존 데이터를 지운다.
        clearUrlCallSettingsWithPlacementIDs(placementIDs);

        // 네트워크 요청
        NXPRequestPostmanCache.postRequest(new NXPGetUrlCallSettingsRequest(placementIDs), placementIDs.toString(), (request, nxToyRequestListener) -> {
            // Bridges the cache layer's sender callback to NXToyRequestPostman and passes the
            // completion to the supplied listener's onComplete. The cache key given just above is
            // the list's toString, so the same IDs in a different order make a different key
            // string.
            NXToyRequestPostman.getInstance().postRequest(request, nxToyRequestListener::onComplete);
        }, result ->{
            // The requested IDs were removed from the cache before sending, so a failed or empty
            // response leaves them absent and showPLCC then reports empty data for them.
            NXPGetUrlCallSettingsResult urlCallSettingsResult = (NXPGetUrlCallSettingsResult) result;
            if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()){
                //네트워크 응답이 실패일경우
                listener.onResult(urlCallSettingsResult);
                return;
            }

            // An empty list is reported as an EMPTY_DATA error instead of the server's result, and
            // nothing is cached.
            if(urlCallSettingsResult.result.urlCallSettings.size() == 0){
                //urlCallSettings의 정보가 없을 경우
                listener.onResult(new NXPGetUrlCallSettingsResult(NXToyErrorCode.URL_CALL_SETTINGS_EMPTY_DATA.getCode(), NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_url_call_settings_empty_data)));
                return;
            }

            // 정보 저장
            cacheUrlCallSettings(urlCallSettingsResult.result.urlCallSettings);

            //리스너 호출
            listener.onResult(urlCallSettingsResult);
        });


    }


    /**
     * PLC를 표시한다.
     *
     * @param activity 팝업 표시를 위한 Activity
     * @param placementID plc 아이디
     * @param listener 팝업 표시 리스너 응답을 받는 리스너
     */
    public void showPLCC(Activity activity, String placementID, NPListener listener){

        // No request is made here; success depends on an earlier getPLCCInfo having cached this
        // placementID. The listener may be null, because each result goes through a null-guarded
        // call.
        if(!NXToyLoginType.isValidLoginType(NXToySessionManager.getInstance().getSession().getType())){
            //로그인이 유효하지 않은 타입일 경우
            dispatchResult(listener, new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_get_userinfo_fail)));
            return;
        }

        if(NXStringUtil.isNullOrBlank(placementID)){
            //plc id 가 비었을 경우
            dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(), NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_common_invalid_parameter)));
            return;
        }

        if(cachedUrlCallSettings == null){
            //저장된 데이터가 없을 경우
            dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_EMPTY_DATA.getCode(), NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_url_call_settings_empty_data)));
            return;
        }
        else {

            // The lookup uses the exact placementId string taken from the server's settings, so
            // case or spacing differences miss.
            NXPUrlCallSettings settings = cachedUrlCallSettings.get(placementID);

            if(settings == null){
                //placementID값이 저장된 데이터에 없는 경우
                dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_EMPTY_DATA.getCode(), NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_url_call_settings_empty_data)));
                return;
            }

            // Only null or empty is rejected here; a whitespace-only URL passes on to the opener.
            if(NXStringUtil.isNullOrEmpty(settings.url)){
                //url이 비어있는 경우
                dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(), NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_common_invalid_parameter)));
                return;
            }

            // A stored type string that matches no enum constant name exactly is treated as UNKNOWN.
            NXPUrlCallSettingsType type;
            try {
                type =  NXPUrlCallSettingsType.valueOf(settings.type);
            } catch (IllegalArgumentException | NullPointerException e) {
                type = NXPUrlCallSettingsType.UNKNOWN;
            }

            switch (type){
                case TYPE_WEB_VIEW:
                    //웹뷰 오픈
                    NXPWebInfo info = new NXPWebInfo(settings.url);
                    // The result from showWeb is not inspected: once its callback runs, a default
                    // success result is reported whatever nxToyResult holds.
                    NXBoardManager.getInstance().showWeb(activity, info, nxToyResult -> {
                        dispatchResult(listener, new NXToyResult());
                    });
                    break;
                case TYPE_BROWSER:
                {
                    //브라우저 오픈
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.url));
                    // The intent is started from the given activity but in a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Only checks whether any activity can handle the URL; the flag value is
                    // passed as given.
                    List<ResolveInfo> activityList = activity.getPackageManager().queryIntentActivities(intent, 131136);

                    // With no handler, the user sees a dialog, and the listener receives the same
                    // localized message with BROWSER_NOT_FOUND.
                    if(activityList.isEmpty()){
                        String message =NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_url_call_settings_browser_not_found);
                        NUIAlertDialog alertDialog = new NUIAlertDialog(activity);
                        alertDialog.setMessage(message);
                        alertDialog.setPositiveButton(NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.confirm), null);
                        alertDialog.create();
                        alertDialog.show();
                        dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_BROWSER_NOT_FOUND.getCode(), message));
                    }
                    else{
                        try {
                            // A launch exception is only logged, so the success result below is
                            // still delivered.
                            activity.startActivity(intent);
                        }
                        catch (Exception e){
                            ToyLog.d("NXPUrlCallSettingsManager class, startActivity exception:" + e.getMessage());
                        }

                        if(listener != null){
                            listener.onResult(new NXToyResult());
                        }
                    }
                }
                    break;
                case TYPE_BYPASS_AUTH_WEB_VIEW:
                    //커스텀 탭 오픈
                    showCustomTab(activity, settings.url, listener);
                    break;
                case UNKNOWN:
                    //알 수 없는 타입인경우
                    dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_LINK_TYPE.getCode(), NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_url_call_settings_invalid_link_type)));
                    break;
            }
        }
    }

    /**
     * 커스텀 탭으로 URL 페이지를 표시한다.
     *
     * @param activity 팝업 표시를 위한 Activity
     * @param url 페이지 url
     * @param listener 팝업 표시 리스너 응답을 받는 리스너
     */
    public void showCustomTab(Activity activity, String url, NPListener listener){
        // The callback's error code, text and detail are copied into an NXToyResult. Unit.INSTANCE
        // is returned because the callback is a Kotlin function type returning Unit.
        NUICustomTabs.INSTANCE.showCustomTab(activity, url, error -> {
            if(listener != null){
                listener.onResult(new NXToyResult(error.getErrorCode(), error.getErrorText(), error.getErrorDetail()));
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Creates the map on first use, then adds entries one by one. A later setting with the same
     * placementId replaces an earlier one, and entries for IDs missing from this response stay as
     * they were.
     */
    private void cacheUrlCallSettings(List<NXPUrlCallSettings> urlCallSettings){

        if(cachedUrlCallSettings == null){
            cachedUrlCallSettings = new HashMap<>();
        }

        for (NXPUrlCallSettings setting : urlCallSettings){
            cachedUrlCallSettings.put(setting.placementId, setting);
        }
    }

    /**
     * Does nothing before the first cache fill, and removing an ID that is not cached has no
     * effect.
     */
    private void clearUrlCallSettingsWithPlacementIDs(List<String> placementIDs){

        if(cachedUrlCallSettings == null) return;

        for (String id : placementIDs){

            cachedUrlCallSettings.remove(id);
        }
    }

    /**
     * Lets showPLCC and its branches report results without each checking for a null listener.
     */
    private void dispatchResult(NPListener listener, NXToyResult result){
        if(listener != null){
            listener.onResult(result);
        }
    }
}
