package kr.co.callalin.npaccount.livestream.result

/** A livestream event: its name and body. */
class NPLivestreamEventResult {
    val result = Result()

    class Result {
        var eventName: String = ""
        var body: String = ""
    }
}
