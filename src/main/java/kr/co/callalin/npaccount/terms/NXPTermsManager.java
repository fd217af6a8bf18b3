/*
 * Shared entry point for terms handling. Server calls and the agreement dialog go through a new
 * NXPTermsV2 on every call, so this class keeps no terms state of its own. Around that it checks
 * agreement state on lists of NXToyTerm objects and opens term pages in a web view. It also shows
 * toasts after push-related terms are agreed, and sends a "TermsAgree" tracking event whenever the
 * agreement dialog is opened. Each term carries two codes: `optional` is 0 for a required term and
 * 1 for an optional one, and `isAgree` is 0 when not yet chosen, 1 when agreed and 2 when
 * declined.
 */
package kr.co.callalin.npaccount.terms;

import android.app.Activity;
import android.widget.Toast;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.core.utils.NXPToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.eventkeys.NXPEventKeys;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV2;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NXPAdInformationConsignmentDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsManager {
    /**
     * Values of NXToyTerm.optional.
     */
    public static final int TERMS_TYPE_REQUIRED = 0;
    public static final int TERMS_TYPE_OPTIONAL = 1;
    /**
     * Values of NXToyTerm.isAgree; TERMS_NONE means the user has made no choice yet.
     */
    public static final int TERMS_AGREE = 1;
    public static final int TERMS_DISAGREE = 2;
    public static final int TERMS_NONE = 0;

    /**
     * Volatile so a thread that skips the lock in getInstance never sees a partly built instance.
     */
    private static volatile NXPTermsManager instance;

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two racing threads from each creating an instance.
     */
    public static NXPTermsManager getInstance() {
        if (instance == null) {
            synchronized (NXPTermsManager.class) {
                if (instance == null) {
                    instance = new NXPTermsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Protected rather than private, so subclasses and same-package code can still create
     * instances besides the shared one.
     */
    protected NXPTermsManager() {
    }

    /**
     * A fresh implementation per call, so no state carries over between requests or dialogs.
     */
    private NXPTerms createNXPTerms() {
        return new NXPTermsV2();
    }

    public void getTermsList(NPListener listener) {
        createNXPTerms().getTermsList(listener);
    }

    public void agree(Activity activity, List<NXToyTerm> termsList, String ticket, String iivKey, NXPTerms.NXPAgreeTermsListener agreeTermsListener) {
        createNXPTerms().agree(activity, termsList, ticket, iivKey, agreeTermsListener);
    }

    public void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termsList, NPListener listener) {
        createNXPTerms().agreeTermsWithoutUpdateToyToken(termsList, listener);
    }

    /**
     * The tracking event is sent before the dialog opens, whether or not the user goes on to
     * agree.
     */
    public void goTermsAgree(Activity activity, List<NXToyTerm> termList, boolean isCancelableConfirm, final NXPProviderAuthenticationInfo nxpProviderAuthenticationInfo, NPListener listener, NXPTerms.NXPUpdateNpTokenCallback updateNpTokenCallback) {
        sendRegistrationCompleteNXLog();

        NXPTerms nxpTerms = createNXPTerms();

        // A ticket is forwarded only when the provider info holds a valid one; otherwise null is
        // passed, and the dialog is then left without a ticket.
        if (nxpProviderAuthenticationInfo != null && nxpProviderAuthenticationInfo.hasValidTicket()) {
            nxpTerms.show(activity, termList, isCancelableConfirm, nxpProviderAuthenticationInfo.getTicket(), listener, updateNpTokenCallback);
        } else {
            nxpTerms.show(activity, termList, isCancelableConfirm, null, listener, updateNpTokenCallback);
        }
    }

    public void showTermsDetail(Activity activity, int termsID) {
        // For example, termsID 7 gives "<page server>/term/7", shown without a title bar.
        String markupUrl = getPageServerURL() + "/term/" + termsID;

        NXPWebInfo webInfo = new NXPWebInfo(markupUrl);
        webInfo.setTitleBar(false);
        NXBoardManager.getInstance().showWeb(activity, webInfo, true, null);
    }

    public void showTermsDetail(Activity activity, String title, int termsID) {
        // Text variant of the page, for example "<page server>/term/text/7", shown under the given
        // title.
        String textUrl = getPageServerURL() + "/term/text/" + termsID;

        NXPWebInfo webInfo = new NXPWebInfo(textUrl);
        webInfo.setTitle(title);
        NXBoardManager.getInstance().showWeb(activity, webInfo, true, null);
    }

    /** The current terms as a list titled with the given title; a term opens its text (showTermsDetail). */
    public void showTermsList(Activity activity, String title) {
        getTermsList(result -> {
            // Because of short-circuiting, the cast runs only after a success code; on any error,
            // or on a null terms list, the server's errorText is toasted and no dialog opens.
            if (result.errorCode != AuthErrorCode.Success.value || ((NXToyTermsListResult) result).result.terms == null) {
                NXPToastUtil.show(activity, result.errorText);
                return;
            }
            List<NXToyTerm> terms = ((NXToyTermsListResult) result).result.terms;
            String[] titles = new String[terms.size()];
            for (int i = 0; i < titles.length; i++) titles[i] = terms.get(i).title;
            // Titles are filled in list order, so a tapped index `which` selects the same entry in
            // `terms`.
            new android.app.AlertDialog.Builder(activity).setTitle(title)
                    .setItems(titles, (dialog, which) -> showTermsDetail(activity, titles[which], terms.get(which).termID)).show();
        });
    }

    private String getPageServerURL() {
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page);
    }

    /**
     * 서버에서 받아 온 약관 정보의 title로 로그인 시 사용한 약관 목록의 title 치환 처리
     * 
     * @param loginTermsList 로그인 시 사용한 약관 목록
     * @param listener Listener
     */
    public void getTermsList(final List<NXToyTerm> loginTermsList, final NPListener listener) {
        // The server request is sent even when listener is null; the null check only drops the
        // result.
        getTermsList(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (listener == null) {
                    ToyLog.d("NPListener is null");
                    return;
                }

                if (result.errorCode != AuthErrorCode.Success.value) {
                    ToyLog.d("Get terms list errorCode : " + result.errorCode + " / errorText : " + result.errorText);
                    listener.onResult(result);
                    return;
                }

                NXToyTermsListResult termsListResult = ((NXToyTermsListResult) result);
                // The result's terms are replaced by the login list with refreshed titles, so the
                // caller gets the terms used at login rather than the current server list.
                termsListResult.result.terms = compareCurrentTermsListToLoginTermsList(termsListResult.result.terms, loginTermsList);

                listener.onResult(termsListResult);
            }
        });
    }

    /**
     * Copies titles from the current list onto the login list, matching terms by termID. The login
     * term objects are changed in place, and terms present only in the current list are dropped.
     * For example, current {1:"A2", 2:"B"} and login {1:"A"} return the login list with term 1
     * retitled "A2". A null list is treated as empty. If the current list repeats an ID, the later
     * entry wins.
     */
    private List<NXToyTerm> compareCurrentTermsListToLoginTermsList(List<NXToyTerm> currentTermsList, List<NXToyTerm> loginTermsList) {
        if (currentTermsList == null) {
            currentTermsList = new ArrayList<>();
        }

        if (loginTermsList == null) {
            loginTermsList = new ArrayList<>();
        }

        HashMap<Integer, NXToyTerm> currentTermsMap = new HashMap<>();

        for (NXToyTerm terms : currentTermsList) {
            currentTermsMap.put(terms.termID, terms);
        }

        for (NXToyTerm loginTerms : loginTermsList) {
            NXToyTerm currentTerms = currentTermsMap.get(loginTerms.termID);

            if (currentTerms != null) {
                loginTerms.title = currentTerms.title;
            }
        }

        return loginTermsList;
    }

    public void checkAdditionalTermsFromEnterToy(final Activity activity, final List<NXToyTerm> termsList, int isFirstFlow, final NPListener listener, NXPTerms.NXPUpdateNpTokenCallback updateNpTokenCallback) {
        // If every term already has a valid choice, the dialog is skipped and the listener gets a
        // fresh result tagged EnterToy; listener is called directly on that path, so it must not
        // be null.
        boolean allCheck = NXPTermsManager.getInstance().didCheckAllTerms(termsList);

        if (allCheck) {
            NXToyResult result = new NXToyResult();
            result.requestTag = NXToyRequestTag.EnterToy.getValue();
            listener.onResult(result);
        } else {
            // No provider info is passed, so this dialog never carries a ticket.
            goTermsAgree(activity, termsList, true, null, listener, updateNpTokenCallback);
        }
    }

    public List<NXToyTerm> getLoginTermsList() {
        // Without a session this returns an empty list that cannot be modified.
        NXToySession sessionInfo = NXToySessionManager.getInstance().getSession();

        if (sessionInfo != null) {
            return sessionInfo.getLoginTermsList();
        }

        return Collections.emptyList();
    }

    public void showTermsAgreementFromPolicyDialog(final Activity activity, final List<NXToyTerm> policyTermsList, final List<NXToyTerm> agreeTermsList, final NPListener listener) {
        // Runs on the UI thread, so it can be called from a background result callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXPAdInformationConsignmentDialog adInformationConsignmentDialog = NXPAdInformationConsignmentDialog.newInstance(activity);
                adInformationConsignmentDialog.setTermsList(agreeTermsList, policyTermsList);
                adInformationConsignmentDialog.setResultListener(listener);
                adInformationConsignmentDialog.showDialog(activity, "NXPAdInformationConsignmentDialog");
            }
        });
    }

    /**
     * 모든 필수 약관과 선택 약관에 대해 체크를 했는지 여부
     * 
     * @param termsList
     */
    public boolean didCheckAllTerms(List<NXToyTerm> termsList) {
        // A null or empty list counts as fully checked.
        if (termsList == null || termsList.isEmpty()) {
            return true;
        }

        for (NXToyTerm terms : termsList) {
            // 필수 약관을 체크 하지 않음
            if (terms.optional == TERMS_TYPE_REQUIRED && terms.isAgree != TERMS_AGREE) {
                return false;
            }

            // 선택 약관에 대해 동의/거부를 선택하지 않음
            if (terms.optional == TERMS_TYPE_OPTIONAL && terms.isAgree == TERMS_NONE) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sets isAgree to agreed on each current term whose ID appears in the policy list. It never
     * clears an existing agreement and changes the list in place, returning the same object.
     * currentTermsList is iterated directly, so it must not be null.
     */
    public List<NXToyTerm> changeTermsAgreementStatus(List<NXToyTerm> currentTermsList, List<NXToyTerm> policyTermsList) {
        HashMap<Integer, NXToyTerm> policyTermsMap = termsListToTermsMap(policyTermsList);

        for (NXToyTerm terms : currentTermsList) {
            if (policyTermsMap.containsKey(terms.termID)) {
                terms.isAgree = NXPTermsManager.TERMS_AGREE;
            }
        }
        return currentTermsList;
    }

    public HashMap<Integer, NXToyTerm> termsListToTermsMap(List<NXToyTerm> termsList) {
        HashMap<Integer, NXToyTerm> termsMap = new HashMap<>();

        // A null or empty list gives an empty, still modifiable map.
        if (termsList == null || termsList.isEmpty()) {
            return termsMap;
        }

        for (NXToyTerm terms : termsList) {
            // When termIDs repeat, the last term with that ID is the one kept.
            termsMap.put(terms.termID, terms);
        }

        return termsMap;
    }

    /**
     * Unlike didCheckAllTerms, optional terms are ignored here; only required terms that are not
     * agreed fail the check. A null or empty list passes.
     */
    public boolean isAgreeAllRequiredTerms(List<NXToyTerm> agreeTermsList) {
        if (agreeTermsList == null || agreeTermsList.isEmpty()) {
            return true;
        }

        for (NXToyTerm terms : agreeTermsList) {
            // 필수 약관을 동의 하지 않음
            if (terms.optional == TERMS_TYPE_REQUIRED && terms.isAgree != TERMS_AGREE) {
                return false;
            }
        }

        return true;
    }

    /**
     * Looks for agreed terms tagged "adToast" or "nightToast" and shows at most one toast of each
     * kind. Each message is formatted with the company name and today's date as yyyy.MM.dd.
     */
    public void showPushAgreementToastIfNeeded(Activity activity, List<NXToyTerm> termsList) {
        if (termsList == null || termsList.isEmpty()) {
            return;
        }

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity);
        String adMsgFormat = null;
        String nightMsgFormat = null;
        for (NXToyTerm terms : termsList) {
            if (terms.type == null || terms.type.isEmpty()) {
                continue;
            }

            for (String type : terms.type) {
                if (type.equals("adToast")) {
                    // Only the first agreed term with a given tag supplies the message; later
                    // terms with the same tag are ignored.
                    if (adMsgFormat == null && terms.isAgree == NXPTermsManager.TERMS_AGREE) {
                        adMsgFormat = localeManager.getStringEx(R.string.npres_ad_information_toast_on, "");
                    }
                } else if (type.equals("nightToast")) {
                    if (nightMsgFormat == null && terms.isAgree == NXPTermsManager.TERMS_AGREE) {
                        nightMsgFormat = localeManager.getStringEx(R.string.npres_night_push_receive_on, "");
                    }
                }
            }

            // Once both messages are found, the remaining terms cannot change anything, so the
            // scan stops.
            if (NXStringUtil.isNotEmpty(adMsgFormat) && NXStringUtil.isNotEmpty(nightMsgFormat)) {
                break;
            }
        }

        String currentDate = NXDateUtil.getCurrentTimeFormat("yyyy.MM.dd");
        String gameName = NXPApplicationConfigManager.getInstance().getCompanyName(localeManager, R.string.npres_default_company_name);

        if (NXStringUtil.isNotEmpty(adMsgFormat)) {
            String msg = NXStringUtil.formatString(adMsgFormat, gameName, currentDate);
            // The application context is used, so the toast does not depend on this activity
            // staying alive.
            NXPToastUtil.show(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }

        if (NXStringUtil.isNotEmpty(nightMsgFormat)) {
            String msg = NXStringUtil.formatString(nightMsgFormat, gameName, currentDate);
            NXPToastUtil.show(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }
    }

    private void sendRegistrationCompleteNXLog() {
        // The event carries a single "time" property in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS
        // followed by a literal Z.
        String changeHour = NXDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0);

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("time", changeHour);
        NXPEventKeys.trackingEvent("TermsAgree", properties);
    }
}
