package kr.co.callalin.npaccount.eve;

import com.callalin.core_ktx.core.utils.ExcludeFromDocs;

import org.json.JSONObject;

/**
 * <p>
 *     Eve 페이지 호출을 위한 파라미터에 대한 클래스입니다.<br>
 * </p>
 */
public class NXPEveInfo {

    /**
     * <p>
     *     Eve Info Builder 입니다.<br>
     * </p>
     */
    public static class Builder {
        /**
         * Only placementID and characterID come through a constructor. Every other field stays
         * null unless its setter is called, and build() copies nulls through unchanged.
         */
        private String placementID;
        private String characterID;
        private NXPEveCommandInfo eveCommandInfo;
        private JSONObject optionalInfo;
        private JSONObject billingMeta;
        private JSONObject billingServicePayload;
        private String pageID;
        private String eventType;

        /**
         * {@link NXPEveInfo.Builder}의 생성자
         * @param placementID - Placement ID
         * @param characterID - 게임 캐릭터 아이디
         */
        public Builder(String placementID, String characterID) {
            // Filling the command info with empty strings means this path never yields a null
            // getEveCommandInfo(). The deprecated constructor stores whatever it is given,
            // including null.
            this(placementID, characterID, new NXPEveCommandInfo("", "", ""));
        }

        /**
         * {@link NXPEveInfo.Builder}의 생성자
         * @param placementID - Placement ID
         * @param characterID - 게임 캐릭터 아이디
         * @param eveCommandInfo - 커맨드 정보
         */
        @Deprecated
        public Builder(String placementID, String characterID, NXPEveCommandInfo eveCommandInfo) {
            /* Placement ID */
            this.placementID = placementID;
            /* 게임 캐릭터 아이디 */
            this.characterID = characterID;
            /* 커맨드 정보 */
            this.eveCommandInfo = eveCommandInfo;
        }

        /**
         * @param optionalInfo - Eve에 전달할 추가 게임정보입니다.<br>
         * @return Builder
         */
        public Builder setOptionalInfo(JSONObject optionalInfo) {
            // The reference is stored, not copied. The built NXPEveInfo shares this JSONObject, so
            // later changes to it show up there.
            this.optionalInfo = optionalInfo;
            return this;
        }

        /**
         * @param billingMeta - Eve내 결제 UI를 처리하기위한 Billing-meta 정보입니다.
         * @return Builder
         */
        public Builder setBillingMeta(JSONObject billingMeta) {
            this.billingMeta = billingMeta;
            return this;
        }

        /**
         * @param billingServicePayload - Eve내 결제를 위한 Billing service payload 정보입니다.<br>
         * @return Builder
         */
        public Builder setBillingServicePayload(JSONObject billingServicePayload) {
            this.billingServicePayload = billingServicePayload;
            return this;
        }

        /**
         * <p>
         *     Eve 위저드에서 특정 페이지 열기 위한 pageId 값을 설정합니다.
         * </p>
         * @param pageID - eve에서 설정한 page id 값
         * @return Builder
         */
        public Builder setPageID(String pageID) {
            // A null or blank pageID adds no page segment to the wizard URL.
            this.pageID = pageID;
            return this;
        }

        /**
         * <p>
         *     URL을 변경할 event type을 설정합니다.
         * </p>
         * @param eventType - eve에서 설정한 event type 값
         * @return Builder
         */
        public Builder setEventType(String eventType) {
            // A null or blank eventType makes the wizard URL use "events".
            this.eventType = eventType;
            return this;
        }

        /**
         * @return {@link NXPEveInfo} 객체
         */
        public NXPEveInfo build() {
            // Each call makes a new NXPEveInfo from the builder's current values, so one builder
            // can build several infos. Those infos share the same JSONObject instances.
            return new NXPEveInfo(this);
        }
    }

    /**
     * placementID and characterID are final. The other fields are not final, but nothing here
     * assigns them after construction.
     */
    private final String placementID;
    private final String characterID;
    private NXPEveCommandInfo eveCommandInfo;
    private JSONObject optionalInfo;
    private JSONObject billingMeta;
    private JSONObject billingServicePayload;
    private String pageID;
    private String eventType;

    private NXPEveInfo(Builder builder){
        this.placementID = builder.placementID;
        this.characterID = builder.characterID;
        this.eveCommandInfo = builder.eveCommandInfo;
        this.optionalInfo = builder.optionalInfo;
        this.billingMeta = builder.billingMeta;
        this.billingServicePayload = builder.billingServicePayload;
        this.pageID = builder.pageID;
        this.eventType = builder.eventType;
    }

    /**
     * @return Placement ID
     */
    @ExcludeFromDocs
    public String getPlacementID() {
        return placementID;
    }

    /**
     * @return 게임 캐릭터 아이디
     */
    @ExcludeFromDocs
    public String getCharacterID() {
        return characterID;
    }

    @ExcludeFromDocs
    public NXPEveCommandInfo getEveCommandInfo() {
        return eveCommandInfo;
    }

    /**
     * @return 게임 모듈에서 전달할 값
     */
    @ExcludeFromDocs
    public JSONObject getOptionalInfo() {
        return optionalInfo;
    }

    /**
     * @return {@link NXPEveInfo#billingMeta}
     */
    @ExcludeFromDocs
    public JSONObject getBillingMeta() {
        return billingMeta;
    }

    /**
     * @return {@link NXPEveInfo#billingServicePayload}
     */
    @ExcludeFromDocs
    public JSONObject getBillingServicePayload() {
        return billingServicePayload;
    }

    /**
     * @return {@link NXPEveInfo#pageID}
     */
    @ExcludeFromDocs
    public String getPageID() { return pageID; }

    /**
     * @return {@link NXPEveInfo#eventType}
     */
    @ExcludeFromDocs
    public String getEventType() { return eventType; }

    /**
     * @return {@link NXPEveInfo}를 문자열 형태로 반환<br>
     */
    @Override
    public String toString() {
        // The three JSON payloads are printed only as "hidden", so their contents stay out of
        // logs. The IDs, pageID and eventType are printed in full.
        return "NXPEveInfo { placementID:" + placementID
                + ",\ncharacterID:" + characterID
                + ",\neveCommandInfo:" + eveCommandInfo
                + ",\noptionalData:hidden,\nbillingMeta:hidden"
                + ",\nbillingServicePayload:hidden"
                + ",\npageID:" + pageID
                + ",\neventType:" + eventType + " }";
    }
}
