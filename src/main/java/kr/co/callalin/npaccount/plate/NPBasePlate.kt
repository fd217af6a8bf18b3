/*
 * Shows the base plate dialog for a group and routes its callbacks to the listener. A recipe
 * filter hides each account-deletion entry unless the session's login type is a main provider and
 * the service allows that deletion. It hides the Kakao entry unless a suspending status check
 * reports a connection; other recipes always show. Dismiss, error and click events go to
 * onUserDismiss, onError and onClick.
 */
@file:JvmName("NPBasePlate")
@file:JvmMultifileClass

package kr.co.callalin.npaccount.plate

import android.app.Activity
import android.content.Context

import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Operate
import com.callalin.platform.ui.plate.model.NUIRecipe
import com.callalin.platform.ui.plate.view.NUIBasePlateDialog
import com.callalin.platform.ui.service.NUIService

import kr.co.callalin.npaccount.listener.NPPlateListener
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * method: showPlate
 */
@Suppress("unused")
fun showPlate(
    activity: Activity, group: Int, params: Map<String, Any>, npPlateListener: NPPlateListener?
) {
    ToyLog.dd("<Base Plate> showPlate (group: $group, params: $params)")
    ToyLog.it(Operate.BASE_PLATE, NXPIntegrationTestCode.ShowBasePlate, "showPlate, group:$group")

    // One logger instance is given to both the dialog and onClick, so both record into the same
    // object.
    val com = NPBasePlateLogger()
    NUIBasePlateDialog.newInstance(activity, group).apply {
        this.setLogger(com)
        // Because this lambda calls isConnectedKakao, a suspend function, the filter must be a
        // suspending function type and run inside a coroutine.
        this.setRecipeFilter { if (it is NUIRecipe.KRPCAccountDeletion) {
            return@setRecipeFilter (NXToyLoginType.isMainProviderType(NXToySessionManager.getInstance().session.type) && NUIService.getInstance().canDeleteKRPCAccount())
        } else if (it is NUIRecipe.GlobalAccountDeletion) {
            return@setRecipeFilter (NXToyLoginType.isMainProviderType(NXToySessionManager.getInstance().session.type) && NUIService.getInstance().canDeleteGlobalAccount())
        } else if (it is NUIRecipe.KakaoAccount) {
            return@setRecipeFilter isConnectedKakao(activity)
        } else
            // 나머지의 경우에는 조건을 추가해주지않는다.
            return@setRecipeFilter true
        }
        this.setOnUserDismissListener {
           onUserDismiss(npPlateListener)
        }
        this.setOnErrorListener {error ->
            onError(error, npPlateListener)
        }
        this.setOnClickListener {metadata ->
            onClick(activity, this, metadata, group, params, npPlateListener, com)
        }

        showDialog(activity, "BasePlateDialog")
    }
}

private suspend fun isConnectedKakao(context: Context): Boolean {
    // Runs on the IO dispatcher and suspends until KakaoStatusCallback resumes the continuation it
    // holds. If that never happens, the filter stays suspended until the coroutine is cancelled.
    return withContext(Dispatchers.IO) {
        suspendCancellableCoroutine {
            NXPKakaoSocialManager.getInstance().getConnectionStatus(context, KakaoStatusCallback(it))
        }
    }
}
