package version

import android.content.Context
import com.raltalor.purple.android.R
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.presenter.ContentPresenter
import com.raltalor.purple.android.tracking.TrackingConfig

/**
 * Formats the version information of the app and its modules, shown on the about screen.
 */
object PurpleVersionFormatter {

    /**
     * One line per module: the app, the kiosk, each content presenter's parts and the given [extraVersions]
     * (label to version).
     */
    @Suppress("UNUSED_PARAMETER")
    fun getVersionInformation(
        context: Context,
        kioskContext: KioskContext,
        presenters: List<ContentPresenter>,
        extraVersions: List<Pair<String, String>>
    ): CharSequence {
        // LinkedHashMap keeps the lines in insertion order. A later entry with a label already
        // present replaces its value but keeps its place.
        val versions = LinkedHashMap<String, String>()
        versions[context.getString(R.string.app_version_label)] =
            "${context.getString(R.string.app_version)} (${context.getString(R.string.version_build)})"
        versions["Kiosk"] =
            "${context.getString(R.string.pk_version)} (${context.getString(R.string.pk_scm_version)})"
        // A presenter entry whose label matches an earlier one overwrites it.
        presenters.forEach { presenter -> versions.putAll(presenter.getVersionInfo()) }
        // format passes the tracking service keys here, labelled "Tracking 1", "Tracking 2" and so
        // on, in key order.
        extraVersions.forEach { (label, version) -> versions[label] = version }
        // Two entries give "label: version" twice, joined by one newline, with no trailing
        // newline.
        return versions.entries.joinToString("\n") { (label, version) -> "$label: $version" }
    }

    /**
     * The version block of the feedback e-mail: the app, the kiosk, the current [presenter] and the tracking services
     * that [trackingConfig] configures.
     */
    fun format(context: Context, kioskContext: KioskContext, presenter: ContentPresenter?, trackingConfig: TrackingConfig): String =
        getVersionInformation(
            context,
            kioskContext,
            listOfNotNull(presenter),
            trackingConfig.serviceConfigs.keys.mapIndexed { index, key -> "Tracking ${index + 1}" to key }
        ).toString()
}
