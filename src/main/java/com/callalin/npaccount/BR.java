/*
 * Gives each bindable variable name a fixed int id: _all is 0 and the rest follow in alphabetical
 * order from 1 to 33. Bindings pass these ids to setVariable and notifyPropertyChanged, and the
 * mapper turns some back into names.
 */
package com.callalin.npaccount;

/** The data-binding variable ids of this module's bound layouts (normally generated), as com.callalin.maplem.global.BR numbers them; id 3 under the name its binding reads. */
public class BR {
    /**
     * Id 0 stands for a change to all properties at once. The thread title binding rebinds on a
     * change of its watched page only under this id.
     */
    public static final int _all = 0;
    public static final int banner = 1;
    public static final int commonTitleBarInfo = 2;
    public static final int consentPopupResponse = 3;
    /**
     * Used with lastPage by the thread title binding.
     */
    public static final int currentPage = 4;
    public static final int displayName = 5;
    public static final int hasTitleBar = 6;
    public static final int isEmailInfoShown = 7;
    public static final int isEmailShown = 8;
    public static final int isLandscape = 9;
    public static final int isNoData = 10;
    /**
     * This id and isUserAgreement, linkTitle, onClickListener and userConsentInfo are the five ids
     * the consent row binding accepts.
     */
    public static final int isSwitchEnabled = 11;
    public static final int isThreadEmpty = 12;
    public static final int isUserAgreement = 13;
    public static final int lastPage = 14;
    public static final int linkTitle = 15;
    public static final int loginHistory = 16;
    public static final int loginHistoryAlertType = 17;
    public static final int loginHistoryExposureState = 18;
    public static final int loginHistoryVisibility = 19;
    public static final int loginType = 20;
    public static final int mainBannerWidth = 21;
    public static final int npaCode = 22;
    public static final int onClickListener = 23;
    public static final int onClickShowAccountEmailInfo = 24;
    public static final int orientation = 25;
    public static final int progressVisibility = 26;
    public static final int textChangeListener = 27;
    public static final int thread = 28;
    public static final int threadAuthor = 29;
    public static final int title = 30;
    public static final int type = 31;
    public static final int userConsentInfo = 32;
    /**
     * The only id besides _all that convertBrIdToString turns back into a name, and the only id
     * the e-mail verification binding accepts.
     */
    public static final int viewModel = 33;
}
