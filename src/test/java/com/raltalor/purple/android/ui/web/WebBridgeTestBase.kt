package com.raltalor.purple.android.ui.web

import android.webkit.ValueCallback
import android.webkit.WebView
import com.raltalor.purple.android.MainActivity
import com.raltalor.purple.android.R
import com.raltalor.purple.android.StartTestBase
import org.json.JSONObject
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** Keeps every script the app evaluates in a web view (Robolectric's own shadow keeps the last only). */
@Implements(WebView::class)
class RecordingShadowWebView : ShadowWebView() {
    /**
     * Every script in evaluation order, for the lifetime of the web view.
     */
    val scripts = mutableListOf<String>()

    @Implementation
    public override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts += script
        // The shadow's own handling still runs, so its last-script state and the callback behave
        // as without recording.
        super.evaluateJavascript(script, callback)
    }
}

/**
 * Starts the app on the kiosk home page (against the stub server) and calls the JavaScript interfaces its web view
 * holds as the page does: each call gets a callback id, the answer is the script the app evaluates for it.
 * Subclasses run with `@Config(shadows = [RecordingShadowWebView::class])` and serve the stub data.
 */
abstract class WebBridgeTestBase : StartTestBase() {

    /** The answer to a call: [json] is the result (null if none) or, if [error], the error. */
    data class Answer(val error: Boolean, val json: String?) {
        /**
         * Null for a success; an error answer's JSON must hold a "code".
         */
        val errorCode: String? get() = if (error) JSONObject(json!!).getString("code") else null

        /** The result object; fails if the answer is an error. */
        val result: JSONObject get() = if (error) throw AssertionError("error answer: $json") else JSONObject(json!!)
    }

    protected lateinit var activity: MainActivity
    protected lateinit var home: WebFragment
    protected lateinit var webView: PurpleWebView
    /**
     * JUnit makes a new instance for each test, so ids restart at test_1 in every test and are
     * unique within one.
     */
    private var lastId = 0

    @Before
    open fun openHome() {
        activity = startApp()
        findHome()
    }

    /** Finds the home page's web view (again, when the home screen was left and came back). */
    protected fun findHome() {
        // The view is awaited as well, since the web view is looked up in it next.
        home = activity.waitFor("home") { screens.filterIsInstance<WebFragment>().firstOrNull()?.takeIf { it.view != null } }
        webView = activity.waitFor("kiosk page") { home.view?.findViewById<PurpleWebView>(R.id.web_view) }
    }

    /** The JavaScript interface that the page reaches as `window.[name]`. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> bridge(name: String): T = shadowOf(webView).getJavascriptInterface(name) as T

    /** Makes a call with a new callback id ([call] gets it) and waits for its answer. */
    protected fun answer(call: (callbackId: String) -> Unit): Answer {
        // Incremented before use: the first call gets "test_1".
        val callbackId = "test_${++lastId}"
        call(callbackId)
        // The quote after the id keeps test_1 from matching test_10. The id goes into the regex
        // unescaped, which holds for letters, digits and underscores. E.g.
        // `window.purple._callCallbackWithResult('test_1', {"a":1});` gives Answer(false,
        // "{\"a\":1}"); without the arguments the JSON is null. DOT_MATCHES_ALL lets the JSON span
        // lines.
        val pattern = Regex("""^window\.purple\._callCallbackWith(Result|Error)\('$callbackId'(?:, (.*))?\);$""", RegexOption.DOT_MATCHES_ALL)
        return activity.waitFor("answer to $callbackId") {
            // The first matching script is the answer; each poll scans a fresh copy of the
            // scripts.
            scripts.firstNotNullOfOrNull { pattern.find(it) }?.let { Answer(it.groupValues[1] == "Error", it.groups[2]?.value) }
        }
    }

    /** The values the app handed to the page's listeners of [type]. */
    protected fun listenerValues(type: String): List<String> {
        val prefix = "window.purple._callListeners('$type', "
        // E.g. `window.purple._callListeners('x', 5);` gives "5".
        return scripts.filter { it.startsWith(prefix) }.map { it.removePrefix(prefix).removeSuffix(");") }
    }

    private val scripts: List<String>
        get() = Shadow.extract<RecordingShadowWebView>(webView).scripts.toList()
}
