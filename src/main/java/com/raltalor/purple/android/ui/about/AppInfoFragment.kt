package com.raltalor.purple.android.ui.about

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.R
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.lifecycle.launchWithLifecycle
import com.raltalor.purple.android.menu.MenuViewModel
import com.raltalor.purple.android.ui.BaseFragment
import com.raltalor.purple.android.ui.ToolbarConfig
import com.raltalor.purple.android.ui.web.UriSchemes
import com.raltalor.purple.android.tracking.TrackingManager
import databinding.AppInfoBinding
import de.psdev.licensesdialog.NoticesXmlParser
import de.psdev.licensesdialog.model.Notice
import mu.KLogging
import presenter.PresenterManager
import styling.AttributeConfig
import version.PurpleVersionFormatter
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.HashMap
import javax.inject.Inject

class AppInfoFragment : BaseFragment(R.layout.app_info) {

    @Inject
    lateinit var presenterManager: PresenterManager

    @Inject
    lateinit var appMenuManager: MenuViewModel

    @Inject
    lateinit var kioskContext: KioskContext

    @Inject
    lateinit var trackingManager: TrackingManager

    private lateinit var noticesAdapter: NoticesAdapter

    /**
     * Cleared in onCustomViewDestroyed so the fragment keeps no view references after its view is
     * gone.
     */
    private var binding: AppInfoBinding? = null

    private var lastOrientation = Configuration.ORIENTATION_UNDEFINED

    /**
     * checkNotNull throws IllegalStateException if read outside the view's lifetime, when binding
     * is null.
     */
    private val requireBinding: AppInfoBinding
        get() = checkNotNull(binding)

    override fun inject(component: ActivityComponent) {
        component.inject(this)
    }

    override fun getToolbarConfig(): ToolbarConfig = ToolbarConfig(
        showMainMenu = true,
        customTitle = getString(R.string.app_info_title)
    )

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first, so returning to this screen also reports its
        // address to the menu view model.
        appMenuManager.navigateTo("purple://app/info/open")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance, so it outlives view recreation; the click listener
        // is attached again each time a view is created.
        noticesAdapter = NoticesAdapter(requireContext())
        // Seeds the comparison in onConfigurationChanged with the real starting orientation
        // instead of ORIENTATION_UNDEFINED.
        lastOrientation = resources.configuration.orientation
    }

    override fun onCustomViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCustomViewCreated(view, savedInstanceState)
        binding = AppInfoBinding.bind(view)
        requireBinding.apply {
            versionInformation.text = PurpleVersionFormatter.getVersionInformation(
                requireContext(),
                kioskContext,
                presenterManager.presenters,
                emptyList()
            )
            copyrightNotice.apply {
                text = SpannableString(getString(R.string.copyright_notice, GregorianCalendar().get(Calendar.YEAR))).also {
                    AttributeConfig.applyStyle(it, Typeface.BOLD)
                    UriSchemes.formatLinks(requireActivity(), it)
                }
                // Without a LinkMovementMethod the link spans added by formatLinks would not
                // respond to taps.
                movementMethod = LinkMovementMethod()
            }
            noticesList.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(requireContext())
                isScrollbarFadingEnabled = true
                adapter = noticesAdapter
            }
        }

        noticesAdapter.setOnNoticeClickListener { notice ->
            AlertDialog.Builder(requireActivity(), R.style.ui_AlertDialog)
                .setTitle(notice.name)
                .setMessage(notice.license.getFullText(requireContext()))
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
        }

        launchWithLifecycle {
            noticesAdapter.submitList(collectNotices(resources))
        }
    }

    override fun onCustomViewDestroyed() {
        super.onCustomViewDestroyed()
        binding = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Captured before lastOrientation is overwritten below, since both values are needed for
        // the comparison.
        val oldOrientation = lastOrientation
        super.onConfigurationChanged(newConfig)
        val newOrientation = newConfig.orientation
        lastOrientation = newOrientation
        // Rebuild the screen when the orientation changed
        if (oldOrientation != newOrientation) {
            // Rebuilds the whole activity, and with it this fragment and its layout; configuration
            // changes that keep the orientation do not trigger it.
            requireActivity().recreate()
        }
    }

    /**
     * Sources are applied in a fixed order, so a later one wins on a name clash: if uix_notices
     * and a tracking service both list a notice with the same name, the tracking service's entry
     * is kept. The final sort makes the HashMap's iteration order irrelevant.
     */
    private fun collectNotices(resources: Resources): List<Notice> {
        // Keyed by name, so a later source replaces an earlier notice of the same name
        val notices = HashMap<String, Notice>()
        loadNoticesFromRawResource(resources, R.raw.ui_notices_common).forEach { notice -> notices[notice.name] = notice }
        loadNoticesFromRawResource(resources, R.raw.uix_notices).forEach { notice -> notices[notice.name] = notice }
        loadNoticesFromRawResource(resources, R.raw.ui_notices_theme).forEach { notice -> notices[notice.name] = notice }
        loadNoticesFromRawResource(resources, R.raw.ui_notices_content_manager).forEach { notice -> notices[notice.name] = notice }
        presenterManager.presenters.forEach { notifier -> notifier.notices.forEach { notice -> notices[notice.name] = notice } }
        trackingManager.services.forEach { service -> service.openSourceNotices.forEach { notice -> notices[notice.name] = notice } }
        kioskContext.notices.forEach { notice -> notices[notice.name] = notice }
        return notices.values.sortedWith(NoticeNameComparator)
    }

    /**
     * Any failure is logged and yields an empty list, so one unreadable resource drops only its
     * own notices, not the others.
     */
    private fun loadNoticesFromRawResource(resources: Resources, rawResource: Int): List<Notice> {
        return try {
            resources.openRawResource(rawResource).use { inputStream ->
                NoticesXmlParser.parse(inputStream).notices
            }
        } catch (exception: Exception) {
            logger.error(exception) { "Error loading notices: ${exception.message}" }
            emptyList()
        }
    }

    /**
     * compareValues uses String's natural order, which is case-sensitive: with names "Zlib" and
     * "apache", "Zlib" sorts first because uppercase letters come before lowercase.
     */
    private object NoticeNameComparator : Comparator<Notice> {
        override fun compare(left: Notice, right: Notice) =
            compareValues(left.name, right.name)
    }

    companion object : KLogging()
}
