/*
 * Numbers each SDK call from 1 to 17, so a result can be matched to the call it answers.
 */
package com.callalin.core.requestpostman.constants;

/**
 * Tells which call a result answers (NXToyResult.requestTag).
 */
public enum NXToyRequestTag {
    EnterToy(1),
    Login(2),
    AgreeTerms(3),
    GetPolicyList(4),
    SaveTermsOfAgree(5),
    ShowAccountMenu(6),
    ShowCommunity(7),
    PlateButtonClick(8),
    PlateClosed(9),
    BillingRequestProduct(10),
    BillingPayment(11),
    BillingFinish(12),
    BillingRestore(13),
    GetKakaoFriends(14),
    SendKakaoInviteMessage(15),
    DisconnectKakao(16),
    OpenKakaoTalkChattingTab(17);

    /**
     * The number stored as a request's tag and copied onto its result; the ordinal is not used.
     */
    public final int value;

    NXToyRequestTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
