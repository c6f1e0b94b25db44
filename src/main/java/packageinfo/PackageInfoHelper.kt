package packageinfo

import android.content.Context
import android.content.pm.PackageInfo
import androidx.webkit.WebViewCompat

/**
 * The package of the WebView that the app's web screens use.
 */
object PackageInfoHelper {
    fun getPackageInfo(context: Context): PackageInfo? = WebViewCompat.getCurrentWebViewPackage(context)
}
