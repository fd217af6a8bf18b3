/*
 * Opens a URL in a Custom Tab of a browser that handles all http and https addresses and also
 * provides the Custom Tabs service. showCustomTab adds https to URLs without a scheme and asks
 * getCustomTabBrowserPackage for a package. If none is found, it shows an alert and reports
 * URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED; otherwise it starts the tab for a result and reports
 * a default NXToyResult when that result arrives. Package selection prefers the URL's default
 * handler and otherwise takes the last qualifying browser in the query result. A single shared
 * instance is created lazily through a holder class.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.Iterator;
import java.util.List;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPCustomTabs {

    private static final String SCHEME_HTTPS = "https";
    private static final String SCHEME_HTTP = "http";

    /**
     * The same code registers the result callback and starts the activity, so the two must stay
     * equal.
     */
    private static final int REQUEST_CODE_PLCC_BROWSER = 50425;

    public static NXPCustomTabs getInstance() {
        // The holder class is initialised on the first call, and JVM class initialisation makes
        // that creation happen once.
        return LazyHolder.instance;
    }

    private static class LazyHolder {
        private static final NXPCustomTabs instance = new NXPCustomTabs();
    }

    private NXPCustomTabs() {

    }

    public void showCustomTab(Activity activity, String url, NPListener listener) {
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        String uriTopLevelScheme = SCHEME_HTTPS;
        if (!url.startsWith(SCHEME_HTTP + "://") && !url.startsWith(SCHEME_HTTPS + "://")) {
            // 스킴이 없는 URL 은 https 를 붙여준다.
            url = uriTopLevelScheme + "://" + url;
        }

        String packageName = getCustomTabBrowserPackage(activity, url);
        if (NXStringUtil.isNullOrEmpty(packageName)) {
            // custom tab 지원 브라우져가 없다.
            String message = localeManager.getString(R.string.npres_url_call_settings_browser_not_found);
            new NXPAlertDialog.Builder(activity).setMessage(message)
                    .setPositiveButton(localeManager.getString(R.string.confirm), null).create().show();
            // A null listener is allowed; the alert is shown either way.
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED.getCode(), message));
            }
            return;
        }

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        // Setting the package sends the intent straight to the chosen browser instead of letting
        // the system pick a handler.
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.intent.setData(Uri.parse(url));

        // Registered before the launch so the result is caught; the callback ignores resultCode
        // and data and always reports a default-constructed NXToyResult.
        NPActivityResultManager.getInstance().registerActivityResultCallback(REQUEST_CODE_PLCC_BROWSER, (requestCode, resultCode, data) -> {
            if (listener != null) {
                listener.onResult(new NXToyResult());
            }
        });
        activity.startActivityForResult(customTabsIntent.intent, REQUEST_CODE_PLCC_BROWSER);
    }

    /**
     * custom tab 을 지원하는 브라우져가 있는지 체크하여 그 패키지명을 돌려준다.
     */
    public String getCustomTabBrowserPackage(Context context, String url) {
        // 기본 App 지정 되어있는 브라우저 app정보
        PackageManager pm = context.getPackageManager();
        // GET_RESOLVED_FILTER fills ResolveInfo.filter, which isFullBrowser reads; from M onwards
        // MATCH_ALL also stops the platform from filtering the query result.
        int flag = PackageManager.GET_RESOLVED_FILTER;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PackageManager.MATCH_ALL | PackageManager.GET_RESOLVED_FILTER; // 131072 | 64
        }

        Intent activityIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        // Flags of 0 ask for the single best handler; a null result leaves no package to prefer,
        // so the loop can only return a later candidate.
        ResolveInfo resolvedActivityInfo = pm.resolveActivity(activityIntent, 0);
        final String defHandlePackageName;
        if (null == resolvedActivityInfo) {
            defHandlePackageName = null;
        } else {
            defHandlePackageName = resolvedActivityInfo.activityInfo.packageName;
        }

        // 패키지 매니저에 요청하여 지원하는 브라우저 app정보
        List<ResolveInfo> intentActivityInfoList = pm.queryIntentActivities(activityIntent, flag);

        String preferPkg = null; // 선호 app 이 필요한 경우
        // With candidates [A, B, C], where A and C qualify and B is the default but has no Custom
        // Tabs service, the result is C; if A were the default, the loop would return A at once.
        for (ResolveInfo resolvedInfo : intentActivityInfoList) {

            // fullBrowser 검사
            if (!isFullBrowser(resolvedInfo)) {
                continue;
            }

            final String activityPkg = resolvedInfo.activityInfo.packageName;

            // custom tab 지원 여부 확인
            if (!isSupportCustomTab(pm, activityPkg)) {
                continue;
            }

            // 기본 브라우저 app을 사용해도 될 경우 바로 리턴
            if (activityPkg.equals(defHandlePackageName)) {
                return defHandlePackageName;
            }

            // 그 외 custom tab 을 지원하는 app 을 기억
            preferPkg = activityPkg;
        }

        // Null when no candidate qualifies, which showCustomTab treats as no browser found.
        return preferPkg;
    }

    /**
     * Qualifies a filter that has VIEW, BROWSABLE and declared schemes, lists no authorities and
     * includes both http and https.
     */
    private boolean isFullBrowser(ResolveInfo resolveInfo) {
        // The filter must support the view action, ...
        if (resolveInfo.filter.hasAction(Intent.ACTION_VIEW)
                // the browsable category ...
                && resolveInfo.filter.hasCategory(Intent.CATEGORY_BROWSABLE)
                // and must declare schemes, ...
                && resolveInfo.filter.schemesIterator() != null) {
            // must not apply to specific domains
            // and only apply to ALL web addresses.
            if (resolveInfo.filter.authoritiesIterator() != null)
                return false;

            // We just check the HTTP scheme here
            boolean supportsHttp = false;
            boolean supportsHttps = false;
            Iterator<String> schemeIter = resolveInfo.filter.schemesIterator();
            while (schemeIter.hasNext()) {
                String scheme = schemeIter.next();
                supportsHttp |= SCHEME_HTTP.equals(scheme);
                supportsHttps |= SCHEME_HTTPS.equals(scheme);
                // Returns as soon as both schemes are seen; a filter that declares only http falls
                // through to false.
                if (supportsHttp && supportsHttps)
                    return true;
            }
        }
        return false;
    }

    private boolean isSupportCustomTab(PackageManager pm, String pkgName) {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        serviceIntent.setPackage(pkgName);

        // A non-null result means the package declares a service for
        // ACTION_CUSTOM_TABS_CONNECTION.
        return pm.resolveService(serviceIntent, 0) != null;
    }
}
