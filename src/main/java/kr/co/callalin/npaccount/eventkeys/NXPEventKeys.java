/*
 * Static facade that forwards tracking events, user ids and deep links to every marketing-tool
 * provider chosen by the server. Loading the class registers an application lifecycle callback.
 * When that callback fires, initialization runs on the main thread: it fetches event-key info,
 * hands it to NXPEventKeysKeyLoader, builds and initializes the providers, and only then sets
 * isInitialized. Until that flag is true, events are queued in two parallel lists and the latest
 * deep-link intent is held, and both are replayed right after initialization. A PURCHASE event
 * also triggers a one-time 1stPurchase event per user, tracked through a stored purchase count.
 */
package kr.co.callalin.npaccount.eventkeys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core_ktx.core.utils.NXPPackageUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.eventkeys.core.NXPEventKeysKeyLoader;
import kr.co.callalin.npaccount.eventkeys.providers.NXPEventKeysProvider;
import kr.co.callalin.npaccount.eventkeys.providers.NXPEventKeysProviders;
import kr.co.callalin.npaccount.eventkeys.request.NXPEventKeysInfoRequest;
import kr.co.callalin.npaccount.eventkeys.request.NXPPurchaseHistoriesRequest;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfoResult;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysPurchaseHistoriesResult;

/*
* NXPEventKeys Libaray를 사용하기 위한 클래스
*
* 지정 MarketingTool의 이벤트를 전송하기 위해 사용
*/

public final class NXPEventKeys {
    /**
     * Starts empty, so calls made before initialization reach no provider. It is replaced as a
     * whole on successful initialization and cleared if the info request fails.
     */
    private static ArrayList<NXPEventKeysProvider> providers = new ArrayList<NXPEventKeysProvider>();
    /**
     * Set only after every provider has been initialized. A failed info request leaves it false,
     * so events keep queueing.
     */
    private static boolean isInitialized = false;
    private static String userId;

    /**
     * Holds the most recent deep-link intent seen before initialization. Each new one replaces the
     * previous one, so only the last is replayed.
     */
    static public Intent deeplinkIntent;
    /**
     * Parallel lists: index i of stackedEvent pairs with index i of stackedParameters. This holds
     * because pushEventToStack always appends to both together.
     */
    static private ArrayList<String> stackedEvent;
    static private ArrayList<Map<String, Object>> stackedParameters;

    /**
     * Initialization is forced onto the main thread through runOnUiThread, whichever thread
     * delivers the callback.
     */
    private static final NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback = application -> {
        runOnUiThread(() -> {
            initializeEventKeys(application.getApplicationContext());
        });
    };

    private static NXPActivityLifecycleCallbackAdapter lifecycleCallbackAdapter = new NXPActivityLifecycleCallbackAdapter() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Before initialization the intent is only stored, to be replayed by
            // initializeEventKeys. Afterwards it goes straight to the providers.
            if (!isInitialized) {
                deeplinkIntent = activity.getIntent();
                return;
            }

            deepLink(activity.getIntent());
        }
    };

    static {
        // Registering in the static initializer puts the callback in place as soon as this class
        // is first loaded, with no explicit setup call.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }

    private NXPEventKeys() {
    }

    private static void initializeEventKeys(final Context context) {
        // Registered before the info request is sent, so activities created while the request is
        // pending still have their intents captured.
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(lifecycleCallbackAdapter);                // 딥링크를 위해 ActivityLifecycleCallbacks 추가하고
        NXToyCommonPreferenceController.getInstance().setAppId(NXPPackageUtil.getApplicationId(context));                        // 인스턴스 생성 및
        NXPEventKeysInfoRequest eventKeysRequest = new NXPEventKeysInfoRequest();                                                // GetEventInfo 요청
        NXToyRequestPostman.getInstance().postRequest(eventKeysRequest, (toyResult) -> {                                        // 응답을 받음
            // On failure providers is emptied and isInitialized stays false, so later
            // trackingEvent calls are queued rather than dropped. No new request is started here.
            if (toyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {                                                        // errorCode != 0 -> 통신 에러
                providers.clear();
                ToyLog.d("initializeEventKeys getEventInfo failed : errorCode is " + toyResult.errorCode);
                return;
            }

            NXPEventKeysInfoResult eventInfo = (NXPEventKeysInfoResult) toyResult;                                                // NXPEventKeysInfo를
            // The key loader is filled before any provider is created or initialized.
            NXPEventKeysKeyLoader.getInstance().setEventKeys(eventInfo);                                                        // NXPEventKeysKeyLoader에 세팅
            providers = NXPEventKeysProviders.getProviders(eventInfo.result.marketingTool);                                        // Provider를 사용할 수 있도록 만들어주고
            for (NXPEventKeysProvider provider : providers) {
                provider.initializeEventKeys(context);                                                                            // initialize시킴
            }

            // The flag must be set before the calls below. Otherwise deepLink would store the
            // intent again and trackingEvent would queue events instead of reaching providers.
            isInitialized = true;
            // Reapplies an id set earlier through setUserID, or falls back to the advertising id,
            // now that providers exist to receive it.
            setUserID(getUserIdentifier());                                                                                        // 유저 아이디를 설정하고
            deepLink(deeplinkIntent);                                                                                            // DeepLink 실행시키고
            sendStackedEvents();                                                                                                // 스택에 쌓인 Event를 실행시킨다.

            // AppLaunch is sent last, after the queued events, with the service id and the
            // notification permission as the string "true" or "false".
            boolean isAllowPush = NotificationManagerCompat.from(context).areNotificationsEnabled();

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("toyserviceid", NXPApplicationConfigManager.getInstance().getServiceId());
            parameters.put("apppushflag", Boolean.toString(isAllowPush));
            trackingEvent("AppLaunch", parameters);
        });
    }

    /**
     * Replays queued events in the order they were added. Because isInitialized is already true,
     * each call goes to the providers instead of back onto the queue.
     */
    private static void sendStackedEvents() {
        if (stackedEvent == null || stackedEvent.size() == 0) {
            return;
        }

        for (int i = 0; i < stackedEvent.size(); i++) {
            trackingEvent(stackedEvent.get(i), stackedParameters.get(i));
        }
    }

    /**
     * Both lists are created lazily on the first push and always grow together.
     */
    private static void pushEventToStack(final String eventTitle, final Map<String, Object> parameters) {
        if (stackedEvent == null) {
            stackedEvent = new ArrayList<>();
        }

        if (stackedParameters == null) {
            stackedParameters = new ArrayList<>();
        }

        stackedEvent.add(eventTitle);
        stackedParameters.add(parameters);
    }

    /*
     * @brief : 유저 아이디를 반환한다.
     * @param : void.
     * @return : 유저 아이디.
    */
    public static String getUserIdentifier() {
        // Precedence is an id set through setUserID, then the stored advertising id, then the
        // literal fallback below. For example, with no id set and no advertising id stored, the
        // result is "android_id".
        if (NXStringUtil.isNotNull(userId)) {
            return userId;
        }

        String advertisingId = NXToyCommonPreferenceController.getInstance().getAdvertisingId();
        if (!NXStringUtil.isNotNull(advertisingId)) {
            advertisingId = "android_id";
        }

        return advertisingId;
    }

    /*
     * @brief : 이벤트를 서버에 전송하기 위해 사용한다.
     * @param : 서버에 전송할 이벤트 제목(String).
     * @return : void.
    */
    public static void trackingEvent(final String eventTitle) {
        trackingEvent(eventTitle, null);
    }

    /*
     * @brief : 이벤트를 서버에 전송하기 위해 사용한다.
     * @param : 서버에 전송할 이벤트 제목(String).
     * @param : 서버에 전송할 이벤트 값(Map<String, Object>).
     * @return : void.
    */
    public static void trackingEvent(final String eventTitle, Map<String, Object> parameters) {
        if (NXStringUtil.isNull(eventTitle)) {
            ToyLog.dd("trackingEvent failed : eventTitle is empty.");
            return;
        }

        // A null map becomes an empty one, so neither the providers nor the queue ever receive
        // null.
        if (parameters == null) {
            parameters = new HashMap<>();
        }

        if (!isInitialized) {
            pushEventToStack(eventTitle, parameters);
            return;
        }

        for (NXPEventKeysProvider provider : providers) {
            // Each provider gets its own copy, so a provider that changes the map cannot affect
            // the other providers or the 1stPurchase event below.
            provider.trackingEvent(eventTitle, new HashMap<>(parameters));
        }

        // Only an exact, case-sensitive "PURCHASE" title triggers the first-purchase check.
        if (eventTitle.equals("PURCHASE")) {
            trackingFirstPurchaseEvent("1stPurchase", parameters);
        }
    }

    private static void trackingFirstPurchaseEvent(final String eventTitle, final Map<String, Object> parameters) {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // Without a session user id, purchases are counted under the key "0".
        String guid = NXStringUtil.isNullOrEmpty(session.getUserId()) ? "0" : session.getUserId();

        if (!isFirstPurchase(guid)) {
            return;
        }

        // The count is written before the event is sent, so a second PURCHASE for the same guid
        // finds 1 and sends no further 1stPurchase event.
        NXToyCommonPreferenceController.getInstance().setPurchaseHistories(guid, 1);
        ToyLog.it(NXToyIntegrationTestCode.EventKeys, "trackingEvent. eventTitle : " + eventTitle);
        for (NXPEventKeysProvider provider : providers) {
            provider.trackingEvent(eventTitle, new HashMap<>(parameters));
        }
    }

    /**
     * A stored count of 0 means no purchase is known for this guid.
     */
    private static boolean isFirstPurchase(String guid) {
        int purchase = NXToyCommonPreferenceController.getInstance().getPurchaseHistories(guid);
        if (purchase == 0) {
            return true;
        }

        return false;
    }

    /*
     * @brief : 유저의 최초 결제 이벤트 확인을 위해 결제횟수를 저장한다.
     * @param : USN, 초기화 성공후 얻여진 TUID (String)
    */
    public static void setPurchaseHistories(String guid) {
        // Asks the server only when no purchase is stored locally. For example, if the server
        // returns three histories, the stored count becomes 3 and the next PURCHASE sends no
        // 1stPurchase event.
        int purchase = NXToyCommonPreferenceController.getInstance().getPurchaseHistories(guid);
        if (purchase != 0) {
            return;
        }

        sendPurchaseHistoriesRequest(guid);
    }

    private static void sendPurchaseHistoriesRequest(String guid) {
        NXPPurchaseHistoriesRequest purchaseHistoriesRequest = new NXPPurchaseHistoriesRequest(guid);
        // On failure nothing is stored, so the count stays 0 and the next purchase is still
        // treated as the first.
        NXToyRequestPostman.getInstance().postRequest(purchaseHistoriesRequest, (toyResult) -> {
            if (toyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                ToyLog.d("get purchase histories failed : " + toyResult.errorText + " (" + toyResult.errorCode + ")");
                return;
            }

            NXPEventKeysPurchaseHistoriesResult purchaseHistoriesResult = (NXPEventKeysPurchaseHistoriesResult) toyResult;
            NXToyCommonPreferenceController.getInstance().setPurchaseHistories(guid, purchaseHistoriesResult.histories.size());
        });
    }

    /*
     * @brief : 유저 아이디를 지정된 값으로 변경한다.
     * @param : 지정할 유저 아이디 값.
     * @return : void.
    */
    public static void setUserID(final String userID) {
        // An id rejected by NXStringUtil.isNull is ignored and any earlier id is kept.
        if (NXStringUtil.isNull(userID)) {
            ToyLog.dd("setUserID failed : userID is empty.");
            return;
        }

        userId = userID;
        // Before initialization providers is empty, so the id is only stored. It reaches the
        // providers later through initializeEventKeys.
        for (NXPEventKeysProvider provider : providers) {
            provider.setUserID(userID);
        }
    }

    /*
     * @brief : deepLink를 수행한다.
     * @param : DeepLink인텐트(Intent).
     * @return : void.
    */
    public static void deepLink(final Intent intent) {
        if (!isInitialized) {
            deeplinkIntent = intent;
            return;
        }

        for (NXPEventKeysProvider provider : providers) {
            provider.deepLink(intent);
        }
    }

    private static void runOnUiThread(Runnable r) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs inline when already on the main looper and otherwise posts to it, in which case the
        // work runs after this method returns.
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        if (isMainThread) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
