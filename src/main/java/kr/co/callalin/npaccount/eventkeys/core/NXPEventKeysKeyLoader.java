/*
 * Process-wide singleton holding the event-key table and marketing-tool settings from the most
 * recent event-info response. setEventKeys must run before any getter, since both fields start
 * null; NXPEventKeys calls it during initialization. Event keys are looked up by event title and
 * then by vendor type. The app-secret values are exposed only as a complete set in which every
 * value is positive.
 */
package kr.co.callalin.npaccount.eventkeys.core;

import java.util.ArrayList;

import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfo;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfoResult;
import kr.co.callalin.npaccount.eventkeys.result.NXPMarketingToolInfo;

/*
* 로딩된 Marketing tool을 관리하는 클래스
*/

public final class NXPEventKeysKeyLoader {
    private static NXPEventKeysKeyLoader instance;

    private ArrayList<NXPEventKeysInfo> eventKeys = null;
    private NXPMarketingToolInfo marketingTool = null;

    private NXPEventKeysKeyLoader() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized NXPEventKeysKeyLoader getInstance() {
        if (instance == null) {
            instance = new NXPEventKeysKeyLoader();
        }

        return instance;
    }

    /*
     * @brief : Marketing tool의 정보를 설정하는 Setter 함수
     * @param : marketing tool의 정보와 이벤트 키를 담고 있는 객체
     * @return : void
    */
    public void setEventKeys(NXPEventKeysInfoResult getEventInfoResult) {
        // The key list is copied, so later changes to the response's list don't affect lookups,
        // while the marketing-tool object is kept by reference.
        eventKeys = new ArrayList<>(getEventInfoResult.result.eventKeys);
        marketingTool = getEventInfoResult.result.marketingTool;
    }

    /*
     * @brief : 이벤트에 대한 이벤트 키를 Getter 함수
     * @param : (TrackingEvent함수에서 받은)이벤트 제목, (코드내에 지정된)벤더 타입
     * @return : 벤더별 이벤트 키
    */
    public String getEventKey(String eventTitle, String vendorType) {
        // Linear scan in which the first entry whose title equals eventTitle exactly wins. A title
        // with no entry yields null.
        for (NXPEventKeysInfo value : eventKeys) {
            if (eventTitle.equals(value.title)) {
                return getEventKeyWithVendor(value, vendorType);
            }
        }

        return null;
    }

    private String getEventKeyWithVendor(NXPEventKeysInfo eventKeys, String vendorType) {
        // A vendor type other than the three known constants yields null, as does a matching entry
        // whose field for that vendor is null.
        if (vendorType.equals(NXPEventKeysInfo.NXLogKey)) {
            return eventKeys.nxLogKey;
        } else if (vendorType.equals(NXPEventKeysInfo.FirebaseAnalyticsKey)) {
            return eventKeys.fAKey;
        } else if (vendorType.equals(NXPEventKeysInfo.AdjustKey)) {
            return eventKeys.adjustKey;
        }

        return null;
    }

    public String getAdjustAppToken() {
        return marketingTool.adjustAppToken;
    }

    public long getSecretId() {
        // Each secret getter returns 0 unless isAppSecretAvailable holds, so callers never see a
        // partial set.
        return isAppSecretAvailable() ? marketingTool.appSecret.secretId : 0;
    }

    public long getInfo1() {
        return isAppSecretAvailable() ? marketingTool.appSecret.info1 : 0;
    }

    public long getInfo2() {
        return isAppSecretAvailable() ? marketingTool.appSecret.info2 : 0;
    }

    public long getInfo3() {
        return isAppSecretAvailable() ? marketingTool.appSecret.info3 : 0;
    }

    public long getInfo4() {
        return isAppSecretAvailable() ? marketingTool.appSecret.info4 : 0;
    }

    public boolean isAppSecretAvailable() {
        if (marketingTool.appSecret == null) {
            return false;
        }

        // All five values must be positive. For example, secretId 5 with info3 0 makes the whole
        // secret unavailable, and every secret getter then returns 0.
        return marketingTool.appSecret.secretId > 0 &&
                marketingTool.appSecret.info1 > 0 &&
                marketingTool.appSecret.info2 > 0 &&
                marketingTool.appSecret.info3 > 0 &&
                marketingTool.appSecret.info4 > 0;
    }
}
