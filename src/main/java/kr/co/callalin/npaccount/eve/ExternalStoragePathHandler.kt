/*
 * Serves files from one directory to a WebView asset loader. Each requested path is resolved
 * against the directory's canonical path, and only a path that lands inside it is opened, with a
 * MIME type guessed from the name.
 */
package kr.co.callalin.npaccount.eve

import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.URLConnection

class ExternalStoragePathHandler(private val directory: File?) : WebViewAssetLoader.PathHandler {
    override fun handle(path: String): WebResourceResponse {
        try{
            directory?.let { dir ->
                val directoryPath = dir.canonicalPath
                val canonicalPathRequested = File(directoryPath, path).canonicalPath
                // Serve only files that resolve inside the directory
                if (!canonicalPathRequested.startsWith(directoryPath + File.separator))
                    return WebResourceResponse(null, null, null)
                val inputStream = FileInputStream(canonicalPathRequested)
                // An unrecognised extension falls back to text/plain.
                val mimeType = URLConnection.guessContentTypeFromName(path) ?: "text/plain"

                return WebResourceResponse(mimeType, null, inputStream)

            }
        } catch (e: IOException){
            e.printStackTrace()
        }

        // A null directory or an IOException, such as a missing file, ends here with an empty
        // response.
        return WebResourceResponse(null, null, null)
    }
}
