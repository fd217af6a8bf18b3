/*
 * Checks coupon redemption end to end against the game server that setUp starts. Before each test,
 * setUp registers PIN-1 with an empty owner and signs in user 7003. The single test depends on the
 * state each earlier step leaves behind: a successful redemption writes the user's ID into the
 * server's coupon table, a second attempt is refused, an unknown PIN is refused, and a signed-out
 * user is refused. redeem turns the callback API into a call that returns the result.
 */
package kr.co.callalin.npaccount.coupon

import com.callalin.core.requestpostman.PostmanTestSupport.await
import com.callalin.core.requestpostman.PostmanTestSupport.signIn
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.maplem.module.MapleUnityActivity
import com.callalin.server.CouponEndpoints
import com.callalin.server.GameServerStandIn
import java.util.concurrent.atomic.AtomicReference
import kr.co.callalin.npaccount.NPAccount
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The game redeems coupons through NPAccount at the coupon-server stand-in: once, then refused; unknown and signed-out refused. */
@RunWith(RobolectricTestRunner::class)
class NPCouponRedeemCouponTest {
    /**
     * A new test instance is made for each test, so each test gets a freshly set-up activity. It
     * serves as both the context for NPAccount and the activity that runs the request.
     */
    private val game = Robolectric.buildActivity(MapleUnityActivity::class.java).setup().get()

    @Before
    fun setUp() {
        GameServerStandIn.start()
        // The test expects this empty owner to become "7003", the signed-in user's ID, once the
        // first redemption succeeds.
        CouponEndpoints.COUPONS["PIN-1"] = ""
        signIn(4, "7003", "token-c")
    }

    private fun redeem(pin: String): NXToyResult {
        // The result arrives through a callback, so it is stored in an AtomicReference, and await
        // waits on that reference and returns the stored result.
        val result = AtomicReference<NXToyResult>()
        NPAccount.getInstance(game).redeemCoupon(game, NPRedeemCouponInfo(pin = pin, characterName = "hero")) { result.set(it) }
        return await(result)
    }

    @Test
    fun couponIsRedeemedOnceForTheSignedInUser() {
        assertEquals(0, redeem("PIN-1").errorCode)
        assertEquals("7003", CouponEndpoints.COUPONS["PIN-1"])
        val again = redeem("PIN-1")
        assertEquals(40901, again.errorCode)
        assertEquals("coupon already used", again.errorText)
        assertEquals(40401, redeem("PIN-2").errorCode)
        // Clearing the session's user signs out. PIN-3 is registered fresh, so the only reason
        // left for the 40101 refusal is the missing sign-in.
        NXToySessionManager.getInstance().onUpdateUser(null)
        CouponEndpoints.COUPONS["PIN-3"] = ""
        assertEquals(40101, redeem("PIN-3").errorCode)
    }
}
