package kr.co.callalin.npaccount.eventkeys.providers;

import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;

import kr.co.callalin.npaccount.eventkeys.result.NXPMarketingToolInfo;

/**
 * The providers that the server's marketing tool info turns on: Adjust when it gives an app token,
 * Firebase Analytics and NXLog always.
 */
public final class NXPEventKeysProviders {
    private NXPEventKeysProviders() {
    }

    public static ArrayList<NXPEventKeysProvider> getProviders(NXPMarketingToolInfo marketingTool) {
        ArrayList<NXPEventKeysProvider> providers = new ArrayList<>();
        if (marketingTool != null && NXStringUtil.isNotNull(marketingTool.adjustAppToken)) {
            providers.add(NXPEventKeysAdjust.getInstance());
        }
        providers.add(NXPEventKeysFirebaseAnalytics.getInstance());
        providers.add(NXPEventKeysNXLog.getInstance());
        return providers;
    }
}
