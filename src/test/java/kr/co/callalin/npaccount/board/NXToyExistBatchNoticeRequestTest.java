/*
 * Checks that the batch-notice existence request, sent through NXPRequestPostmanCache, reaches the
 * server only once per community id. fetch builds the request, keys it as NXPCommunityManager/
 * plus the id, passes the postman as the sender and waits for the cast result. The server counts
 * the requests it receives in BATCH_NOTICE_REQUESTS.
 */
package kr.co.callalin.npaccount.board;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.cache.NXPRequestPostmanCache;
import com.callalin.server.CommunityEndpoints;
import com.callalin.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.board.request.NXToyExistBatchNoticeRequest;
import kr.co.callalin.npaccount.board.result.NXExistBatchNoticeResult;

/** Batch-notice existence as NXPCommunityManager.fetchBatchNotice asks it: through the postman's cache. */
@RunWith(RobolectricTestRunner.class)
public class NXToyExistBatchNoticeRequestTest {
    private NXExistBatchNoticeResult fetch(String communityId) throws InterruptedException {
        AtomicReference<NXExistBatchNoticeResult> result = new AtomicReference<>();
        // The key includes the community id, so ids 77 and 78 are cached separately.
        NXPRequestPostmanCache.postRequest(new NXToyExistBatchNoticeRequest(communityId), "NXPCommunityManager/" + communityId,
                (request, listener) -> NXToyRequestPostman.getInstance().postRequest(request, listener::onComplete),
                toyResult -> result.set((NXExistBatchNoticeResult) toyResult));
        return await(result);
    }

    @Test
    public void existenceIsAskedOnceAndThenServedFromTheCache() throws Exception {
        GameServerStandIn.start();
        signIn(1, "5151", "token-u");
        CommunityEndpoints.BATCH_NOTICES.add("77");
        // The counter is read instead of reset, so requests from other tests do not matter; only
        // the difference is checked.
        int before = CommunityEndpoints.BATCH_NOTICE_REQUESTS.get();

        assertTrue(fetch("77").result.isExist);
        assertTrue(fetch("77").result.isExist);
        // Two fetches of 77 add one server request: the second is answered from the cache.
        assertEquals(before + 1, CommunityEndpoints.BATCH_NOTICE_REQUESTS.get());
        // 78 is a new key, so it goes to the server, which does not list it in BATCH_NOTICES and
        // answers isExist false.
        assertFalse(fetch("78").result.isExist);
    }
}
