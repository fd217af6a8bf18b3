/*
 * Asks, as the signed-in user, whether the game server the game last chose is under maintenance.
 * The credential and the server code are both read once in the constructor. A request built before
 * the game switches server still names the old one.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.games.Games;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.internal.CheckMaintenanceResult;

/**
 * POST /sdk/v2/checkMaintenance.nx {"gameServerCode"} for the game server the game set last, as the
 * signed-in user: CheckMaintenanceResult.
 */
public class NXPCheckMaintenanceRequest extends NXToyBoltV2Request {
    public NXPCheckMaintenanceRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        setMethod(NXToyRequestMethod.POST);
        Map<String, Object> messageBody = new HashMap<>();
        // The server code is taken from Games now, not when the request is sent.
        messageBody.put("gameServerCode", Games.getInstance().getGameServerCode());
        setMessageBody(messageBody);
        setResultClass(CheckMaintenanceResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "checkMaintenance";
    }
}
