package kr.co.callalin.npaccount.plate

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult

/** Resumes the base plate's Kakao recipe filter with whether a Kakao account is connected. */
internal class KakaoStatusCallback(
    private val continuation: CancellableContinuation<Boolean>,
) : NXPKakaoConnectionStatusListener {
    override fun onResult(result: NXPKakaoConnectionStatusResult) {
        if (continuation.isActive) continuation.resume(result.result.isConnected)
    }
}
