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
import com.raltalor.purple.android.content.manager.ContentManagerRawResources
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.lifecycle.launchWithLifecycle
import com.raltalor.purple.android.menu.MenuViewModel
import com.raltalor.purple.android.ui.BaseFragment
import com.raltalor.purple.android.ui.ToolbarConfig
import commonresources.CommonRawResources
import commonresources.CommonStrings
import databinding.AppInfoBinding
import de.psdev.licensesdialog.model.Notice
import mu.KLogging
import presenters.PresenterManager
import styling.AttributeConfig
import textutils.UriSchemes
import themeresources.DialogThemes
import themeresources.ThemeRawResources
import uiresources.LayoutResources
import app.navigation.RawResources
import app.navigation.StringResources
import version.PurpleVersionFormatter
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.HashMap
import javax.inject.Inject

class AppInfoFragment : BaseFragment(LayoutResources.app_info) {

    @Inject
    lateinit var presenterManager: PresenterManager

    @Inject
    lateinit var appMenuManager: MenuViewModel

    @Inject
    lateinit var kioskContext: KioskContext

    private lateinit var noticesAdapter: NoticesAdapter

    private var binding: AppInfoBinding? = null

    private val requireBinding: AppInfoBinding
        get() = checkNotNull(binding)

    override fun inject(component: ActivityComponent) {
        component.inject(this)
    }

    override fun getConfig(): ToolbarConfig = ToolbarConfig(
        showLeftToolbar = true,
        title = getString(StringResources.app_info_title)
    )

    override fun onResume() {
        super.onResume()
        appMenuManager.navigateTo("purple://app/info/open")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        noticesAdapter = NoticesAdapter(requireContext())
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
                text = SpannableString(getString(StringResources.copyright_notice, GregorianCalendar().get(Calendar.YEAR))).also {
                    AttributeConfig.applyStyle(it, Typeface.BOLD)
                    UriSchemes.formatLinks(requireActivity(), it)
                }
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
            AlertDialog.Builder(requireActivity(), DialogThemes.alert)
                .setTitle(notice.name)
                .setMessage(notice.license.b(requireContext()))
                .setPositiveButton(CommonStrings.ok) { dialog, _ -> dialog.dismiss() }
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
        val oldConfiguration = requireContext().resources.configuration
        super.onConfigurationChanged(newConfig)
        val newOrientation = newConfig.orientation
        // Rebuild the screen when the orientation changed
        if (oldConfiguration.orientation != newOrientation) {
            requireActivity().recreate()
        }
    }

    private fun collectNotices(resources: Resources): List<Notice> {
        // Keyed by name, so a later source replaces an earlier notice of the same name
        val notices = HashMap<String, Notice>()
        loadNoticesFromRawResource(resources, CommonRawResources.notices).forEach { notice -> notices[notice.name] = notice }
        loadNoticesFromRawResource(resources, RawResources.notices).forEach { notice -> notices[notice.name] = notice }
        loadNoticesFromRawResource(resources, ThemeRawResources.notices).forEach { notice -> notices[notice.name] = notice }
        loadNoticesFromRawResource(resources, ContentManagerRawResources.notices).forEach { notice -> notices[notice.name] = notice }
        presenterManager.presenters.forEach { notifier -> notifier.notices.forEach { notice -> notices[notice.name] = notice } }
        trackingManager.services.forEach { service -> service.openSourceNotices.forEach { notice -> notices[notice.name] = notice } }
        kioskContext.getNotices().forEach { notice -> notices[notice.name] = notice }
        return notices.values.sortedWith(NoticeNameComparator)
    }

    private fun loadNoticesFromRawResource(resources: Resources, rawResource: Int): List<Notice> {
        return try {
            resources.openRawResource(rawResource).use { inputStream ->
                l5.b_2.a(inputStream).b()
            }
        } catch (exception: Exception) {
            Companion.a().d(exception) { "Error loading notices: ${exception.message}" }
            emptyList()
        }
    }

    private object NoticeNameComparator : Comparator<Notice> {
        override fun compare(left: Notice, right: Notice) =
            compareValues(left.name, right.name)
    }

    companion object : KLogging()
}
