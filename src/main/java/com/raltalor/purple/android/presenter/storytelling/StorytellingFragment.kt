/*
 * A storytelling screen built on StorytellingFragment2 that takes its settings from the argument
 * Bundle through StorytellingArguments and reports engine events to the parent fragment when that
 * parent implements StorytellingCallbacks or StorytellingFragmentHost. onCreateView can add a
 * preview overlay and paints a background view with the color from the arguments. onEngineLoaded
 * can then repaint that view with the stage's own background color. createEngineConfig starts from
 * the config the subclass supplies and adds a fit strategy, a raw resource and a "_metadata"
 * JavaScript interface filled with page fields. In test app mode the engine log is shown in a
 * dialog at most once per fragment instance.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import util.ColorParser
import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.commons.bundle.ContentBundleUtils
import com.raltalor.purple.android.lifecycle.launchWithLifecycle
import androidx.core.content.ContextCompat
import com.raltalor.purple.android.ui.web.MetadataJavaScriptInterface
import com.raltalor.purple.storytellingengine.android.EngineConfig
import com.raltalor.purple.storytellingengine.android.StorytellingEngine
import com.raltalor.purple.storytellingengine.android.StorytellingFragment2
import com.raltalor.purple.storytellingengine.android.StorytellingLog
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction
import pager.StorytellingFragmentHost
import app.issue.pager.StorytellingCallbacks
import kotlinx.coroutines.delay
import metadata.MetadataManager
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import com.raltalor.purple.android.R
import util.BundleUtils
import util.ContentsFitStrategy
import stage.Stage
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The type argument makes settings a StorytellingArguments everywhere below, so its getters are
 * called without casts.
 */
@SuppressWarnings("TooManyFunctions")
abstract class StorytellingFragment : StorytellingFragment2<StorytellingFragment.StorytellingArguments>() {

    /**
     * Parses the argument Bundle into the typed settings object that the rest of this class reads.
     */
    override fun createSettings(arguments: Bundle): StorytellingArguments {
        return StorytellingArguments(arguments)
    }

    /**
     * createEngineConfig takes this config through toBuilder and adds to the builder, so
     * subclasses only supply the base values.
     */
    protected abstract fun getEngineConfigBuilder(): EngineConfig

    /**
     * Called inside the "_metadata" factory lambda, so the manager is fetched when that lambda
     * runs, not when the config is built.
     */
    protected abstract fun getMetadataManager(): MetadataManager

    /**
     * Stays null unless onCreateView added a preview overlay, which is why every later use is a
     * null-safe call.
     */
    private var overlayView: View? = null

    /**
     * Set in onCreateView and cleared in clearViews; onEngineLoaded uses it with !!, so that call
     * needs the view to still be there.
     */
    private var backgroundView: View? = null

    /**
     * When true, onSaveInstanceState skips the base call, so nothing at all is written to
     * outState.
     */
    private var suppressSaveState: Boolean = false

    /**
     * Guards the log dialog; the atomic compare-and-set makes the check and the flip a single
     * step.
     */
    private val fragmentStartApplied = AtomicBoolean()

    fun getContent(): Content? = settings.getContent()

    fun setSuppressSaveState(suppressSaveState: Boolean) {
        this.suppressSaveState = suppressSaveState
    }

    /**
     * Inline actions also go to the parent before the base handles them; other actions go only to
     * the base.
     */
    override fun onAction(action: BaseAction) {
        if (action.isInline) {
            (parentFragment as? StorytellingCallbacks)?.onStorytellingAction(action)
        }
        super.onAction(action)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cast assumes the base returns a ViewGroup, since the overlay is added to it as a
        // child.
        val rootView = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup
        val configArguments = settings
        // Content is required here, so arguments without ARGUMENT_CONTENT make this throw.
        val content = configArguments.getContent()!!
        // The overlay is added only when both the Content and the argument flag say preview; if
        // either is false it is skipped.
        if (content.isPreviewContent && configArguments.isPreviewContent()) {
            addOverlayView(inflater, rootView)
        }
        // The starting color comes from the arguments (Color.TRANSPARENT when the bundle had none)
        // and onEngineLoaded may replace it.
        backgroundView = rootView.findViewById<View>(R.id.background).apply {
            setBackgroundColor(configArguments.getBackgroundColor())
        }
        return rootView
    }

    /**
     * Inflated with attachToRoot false and added at the end, so the overlay becomes the last
     * child; the purchased flag picks every label.
     */
    private fun addOverlayView(inflater: LayoutInflater, container: ViewGroup) {
        val isPurchased = settings.isPurchasedContent()
        overlayView = inflater.inflate(R.layout.overlay_preview, container, false).let { view ->
            view.findViewById<TextView>(R.id.textview_message).setText(
                if (isPurchased) {
                    R.string.preview_message_purchased
                } else {
                    R.string.preview_message
                }
            )
            view.findViewById<Button>(R.id.button_close).apply {
                setOnClickListener {
                    // Closing only hides the overlay, and onResume shows it again for preview
                    // content.
                    view.visibility = View.GONE
                }
                setText(
                    if (isPurchased) {
                        R.string.preview_close_purchased
                    } else {
                        R.string.preview_close
                    }
                )
            }
            view.findViewById<Button>(R.id.button_download).apply {
                setText(
                    if (isPurchased) {
                        R.string.preview_download_purchased
                    } else {
                        R.string.preview_download
                    }
                )
                // Passes the current purchased flag to the parent; the fragment changes no state
                // of its own here.
                setOnClickListener {
                    (parentFragment as? StorytellingCallbacks)?.onPurchaseStateChanged(
                        isPurchased
                    )
                }
            }
            container.addView(view)
            // The let returns the view itself, and that view is stored in overlayView.
            view
        }
    }

    override fun onLoadingStarted(
        filename: String,
        storytellingEngine: StorytellingEngine
    ) {
        // The parent's onDismiss runs after the base handling, each time loading starts.
        super.onLoadingStarted(filename, storytellingEngine)
        (parentFragment as? StorytellingCallbacks)?.onDismiss()
    }

    /**
     * Bundle.getBoolean returns false for a missing key, so a bundle without
     * ARGUMENT_LOADING_INDICATOR means no progress, even though a new StorytellingArguments holds
     * true.
     */
    override fun shouldShowProgress(): Boolean = settings.isLoadingIndicator()

    override fun onEngineLoaded(storytellingEngine: StorytellingEngine) {
        super.onEngineLoaded(storytellingEngine)
        // Assumes the engine has a stage whose widget is a Stage; if not, the !! or the cast
        // throws.
        val widget = storytellingEngine.stage!!.widget as Stage
        widget.backgroundInfo?.also {
            val background = ColorParser.parseColor(it.color)
            // A transparent parsed color keeps the color from the arguments, and so does a missing
            // backgroundInfo.
            if (background != Color.TRANSPARENT) {
                backgroundView!!.setBackgroundColor(background)
            }
        }
        // The progress indicator is hidden before the parent hears that loading finished.
        hideProgress()
        (parentFragment as? StorytellingCallbacks)?.onLoadFinished()
    }

    override fun onEngineReady(storytellingEngine: StorytellingEngine) {
        LOG.info("onStart[storytellingEngine={}]", storytellingEngine)
        super.onEngineReady(storytellingEngine)
        // The dialog needs app_mode to equal "test" (case ignored) and show_storytelling_log to be
        // false.
        val showStoryLog = resources.getBoolean(R.bool.show_storytelling_log)
        val uiTestMode = "test".equals(resources.getString(R.string.app_mode), true)
        // compareAndSet is checked first, so the first onEngineReady uses up the flag even when
        // the mode checks fail, and later calls never schedule the dialog.
        if (fragmentStartApplied.compareAndSet(false, true) &&
            uiTestMode &&
            !showStoryLog
        ) {
            // The log reference is taken now, but its messages are read only after the 2000 ms
            // wait, and the dialog opens only if there are any.
            val storytellingLog = storytellingEngine.storytellingLog
            launchWithLifecycle {
                delay(2000)
                val messages = storytellingLog.messages!!
                if (messages.isNotEmpty()) {
                    showLogMessages(messages)
                }
            }
        }
    }

    private fun showLogMessages(logMessages: List<StorytellingLog.LogMessage?>) {
        // Null entries and null texts are dropped, and the rest are joined with a newline and a
        // dash: [a, null, b] gives a, newline, "- b". The first item gets no dash from the join.
        val messages = logMessages.mapNotNull { logMessage ->
            logMessage?.message
        }.joinToString("\n- ")
        AlertDialog.Builder(requireContext(), R.style.ui_AlertDialog)
            .setMessage(getString(R.string.storytelling_log_message, messages))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun onEngineError(filename: String, e: Throwable) {
        // After the base handles the error, the parent is asked to reload.
        super.onEngineError(filename, e)
        (parentFragment as? StorytellingCallbacks)?.onReload()
    }

    override fun onResume() {
        super.onResume()
        // Every resume shows the overlay again for preview content, which undoes a close; when no
        // overlay was added, nothing happens.
        val content = settings.getContent()!!
        if (content.isPreviewContent) {
            overlayView?.visibility = View.VISIBLE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (!suppressSaveState) {
            super.onSaveInstanceState(outState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Colors the root view from resources after the base setup; the separate background child
        // keeps its own color.
        view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.storytelling_background))
    }

    /**
     * Overrides the base hook with no work, so no custom state is added to outState.
     */
    override fun saveCustomState(outState: Bundle) {
        // do nothing
    }

    override fun createEngineConfig(): EngineConfig {
        val builder = getEngineConfigBuilder().toBuilder()
        val configArguments = settings
        val content = configArguments.getContent()
        // Throws IllegalArgumentException when there is no content and smart-casts content to
        // non-null for the lambda below.
        requireNotNull(content)
        // A null or blank strategy leaves the strategy of the base config unchanged.
        if (!content.contentsFitStrategy.isNullOrBlank()) {
            builder.setContentsFitStrategy(ContentsFitStrategy.fromString(content.contentsFitStrategy))
        }

        builder.addResourceId(R.raw.metadata)

        // The factory gets a WebView and returns an interface seeded with the fixed page keys
        // first and the argument metadata after them.
        builder.addJavascriptInterface("_metadata") { webView ->
            val metadataManager = getMetadataManager()
            val metadataJavascriptInterface =
                MetadataJavaScriptInterface(webView).also { it.metadataManager = metadataManager }
            metadataJavascriptInterface.putMetadata(
                "page_id",
                content.id
            )
            metadataJavascriptInterface.putMetadata(
                "page_alias",
                content.alias
            )
            metadataJavascriptInterface.putMetadata(
                "page_title",
                ContentBundleUtils.getDisplayText(content.titles)
            )
            metadataJavascriptInterface.putMetadata(
                "page_index",
                content.pageIndex.toString()
            )

            // The last path segment of targetUrl, so a URL ending in /issues/page3.html gives
            // page3.html; a URL with no path gives null.
            metadataJavascriptInterface.putMetadata(
                "page_filename",
                Uri.parse(content.targetUrl)
                    .lastPathSegment
            )

            // Read when the lambda runs. Each key is written with getString, so values that are
            // not strings come through as null.
            val contentMetadata = configArguments.getContentMetadata()
            contentMetadata.keySet().forEach { key ->
                metadataJavascriptInterface.putMetadata(
                    key!!,
                    contentMetadata.getString(key)
                )
            }

            metadataJavascriptInterface
        }
        builder.setContainerId(R.id.storytelling_container)
        return builder.build()
    }

    /**
     * The same last path segment that is used for page_filename, and null when targetUrl has no
     * path.
     */
    override fun getEngineName(): String? {
        val configArguments = settings
        val content = configArguments.getContent()!!
        return Uri.parse(content.targetUrl).lastPathSegment
    }

    override fun createEngine() {
        // Once the base has created the engine, the overlay is raised above views added since, and
        // then the host parent is told.
        super.createEngine()
        overlayView?.bringToFront()
        (parentFragment as? StorytellingFragmentHost)?.onStorytellingFragmentCreated(this)
    }

    override fun clearViews() {
        super.clearViews()
        backgroundView = null
    }

    /**
     * Typed settings that make a round trip through a Bundle: the Bundle constructor reads each
     * key, and createBundle writes the same keys on top of the base bundle.
     */
    class StorytellingArguments : StorytellingFragment2.Settings2 {
        constructor() : super()
        constructor(bundle: Bundle) : super(bundle) {
            content = bundle.getParcelable(ARGUMENT_CONTENT)
            loadingIndicator = bundle.getBoolean(ARGUMENT_LOADING_INDICATOR)
            // A missing key falls back to transparent, which onCreateView then applies as the
            // background.
            backgroundColor = bundle.getInt(ARGUMENT_BACKGROUND_COLOR, Color.TRANSPARENT)
            isPreviewContent = bundle.getBoolean(ARGUMENT_PREVIEW_CONTENT, false)
            contentMetadata.clear()
            contentMetadata.putAll(bundle.getBundle(ARGUMENT_CONTENT_METADATA))
            isPurchasedContent = bundle.getBoolean(ARGUMENT_PURCHASED_CONTENT, false)
        }

        override fun createBundle(): Bundle {
            // Writes every field under the keys that the Bundle constructor reads, so a bundle
            // made here parses back to equal values.
            return super.createBundle().also {
                it.putParcelable(
                    ARGUMENT_CONTENT,
                    content
                )
                it.putBoolean(
                    ARGUMENT_LOADING_INDICATOR,
                    loadingIndicator
                )
                it.putInt(
                    ARGUMENT_BACKGROUND_COLOR,
                    backgroundColor
                )
                it.putBoolean(
                    ARGUMENT_PREVIEW_CONTENT,
                    isPreviewContent
                )
                it.putBundle(
                    ARGUMENT_CONTENT_METADATA,
                    contentMetadata
                )
                it.putBoolean(
                    ARGUMENT_PURCHASED_CONTENT,
                    isPurchasedContent
                )
            }
        }

        /**
         * These initializers are declared after the constructors but run before the secondary
         * constructor bodies, so they do not overwrite the values read from the Bundle.
         */
        private var content: Content? = null

        private var loadingIndicator = true

        private var backgroundColor: Int = Color.TRANSPARENT

        private var isPreviewContent: Boolean = false

        /**
         * A val owned by this instance: the setters copy entries into it, and getContentMetadata
         * returns this same Bundle.
         */
        private val contentMetadata: Bundle = Bundle()

        private var isPurchasedContent: Boolean = false

        fun getBackgroundColor(): Int = backgroundColor

        fun getContent(): Content? = content

        fun getContentMetadata(): Bundle = contentMetadata

        fun isPreviewContent(): Boolean = isPreviewContent

        /**
         * Compares all six fields declared here, with contentMetadata compared through
         * BundleUtils.equalBundles.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other == null || javaClass != other.javaClass) {
                return false
            }
            other as StorytellingArguments
            if (loadingIndicator != other.loadingIndicator) {
                return false
            }
            if (isPreviewContent != other.isPreviewContent) {
                return false
            }
            if (isPurchasedContent != other.isPurchasedContent) {
                return false
            }
            if (backgroundColor != other.backgroundColor) {
                return false
            }
            if (content != other.content) {
                return false
            }
            return BundleUtils.equalBundles(contentMetadata, other.contentMetadata)
        }

        fun isPurchasedContent(): Boolean = isPurchasedContent

        fun isLoadingIndicator(): Boolean = loadingIndicator

        fun setBackgroundColor(backgroundColor: Int) {
            this.backgroundColor = backgroundColor
        }

        override fun hashCode(): Int {
            // A fold with multiplier 31: null content, then true, then false gives 0, then 1, then
            // 31 before the remaining fields.
            var result = content?.hashCode() ?: 0
            result = 31 * result + (if (loadingIndicator) 1 else 0)
            result = 31 * result + (if (isPreviewContent) 1 else 0)
            result = 31 * result + contentMetadata.hashCode()
            result = 31 * result + (if (isPurchasedContent) 1 else 0)
            result = 31 * result + backgroundColor
            return result
        }

        /**
         * Sets the field and returns this same instance for chaining.
         */
        fun withContent(content: Content?): StorytellingArguments {
            this.content = content
            return this
        }

        /**
         * Clears the Bundle and copies entries in, so keys the caller adds later do not reach
         * these arguments.
         */
        fun setContentMetadata(contentMetadata: Bundle) {
            this.contentMetadata.clear()
            this.contentMetadata.putAll(contentMetadata)
        }

        fun setPreviewContent(isPreviewContent: Boolean) {
            this.isPreviewContent = isPreviewContent
        }

        fun setPurchasedContent(isPurchasedContent: Boolean) {
            this.isPurchasedContent = isPurchasedContent
        }

        companion object {
            /**
             * Bundle keys shared by the Bundle constructor and createBundle.
             */
            private const val ARGUMENT_CONTENT = "ARGUMENT_CONTENT"
            private const val ARGUMENT_LOADING_INDICATOR = "ARGUMENT_LOADING_INDICATOR"
            private const val ARGUMENT_BACKGROUND_COLOR = "ARGUMENT_BACKGROUND_COLOR"
            private const val ARGUMENT_PREVIEW_CONTENT = "ARGUMENT_PREVIEW_CONTENT"
            private const val ARGUMENT_CONTENT_METADATA = "ARGUMENT_CONTENT_METADATA"
            private const val ARGUMENT_PURCHASED_CONTENT = "ARGUMENT_PURCHASED_CONTENT"
        }
    }

    companion object {

        private val LOG: Logger = LoggerFactory.getLogger(StorytellingFragment::class.java)
    }
}
