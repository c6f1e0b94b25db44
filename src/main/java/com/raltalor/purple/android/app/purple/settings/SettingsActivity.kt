/*
 * Shows a settings screen built from preference fragments placed in one container view. onCreate
 * sets the layout unless resolveOrientationLock returns true. Setting the layout triggers
 * onContentChanged, which sets the title, enables Up navigation and adds a root SettingsFragment
 * only if the container is empty. Each nested preference screen opens through
 * onPreferenceStartScreen, which puts a new SettingsFragment rooted at that screen's key into the
 * same container and onto the back stack.
 */
package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.raltalor.purple.android.app.purple.ActivityInjector
import com.raltalor.purple.android.app.purple.ColorIds
import com.raltalor.purple.android.app.purple.KioskViewIds
import com.raltalor.purple.android.app.purple.LayoutIds
import com.raltalor.purple.android.app.purple.PurpleBaseActivity
import com.raltalor.purple.android.app.purple.PurpleSettingKeys
import com.raltalor.purple.android.util.color.ColorUtils
import mu.KLogging

class SettingsActivity : PurpleBaseActivity(), PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    companion object : KLogging() {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, SettingsActivity::class.java)
        }
    }

    override fun onPreferenceStartScreen(
        preferenceFragmentCompat: PreferenceFragmentCompat,
        preferenceScreen: PreferenceScreen
    ): Boolean {
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = SettingsFragment()
        val args = Bundle()
        // ARG_PREFERENCE_ROOT makes the new fragment show only the preferences under this screen's
        // key, not the whole hierarchy.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preferenceScreen.key)
        fragment.arguments = args
        transaction.replace(KioskViewIds.settingsContainer, fragment, preferenceScreen.key)
        // Naming the back stack entry by the screen key lets Back pop to the parent screen.
        transaction.addToBackStack(preferenceScreen.key)
        transaction.commit()
        // Returning true tells the preference library the navigation was handled.
        return true
    }

    override fun setComponent(component: ActivityInjector) {
        component.inject(this)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        setTitleRes(PurpleSettingKeys.settingsTitle)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }
        // Without this check, a restored fragment or a repeated content change would stack a
        // second root fragment.
        if (supportFragmentManager.findFragmentById(KioskViewIds.settingsContainer) == null) {
            supportFragmentManager.beginTransaction().run {
                add(KioskViewIds.settingsContainer, SettingsFragment())
                commit()
            }
        }
        toolbar?.run {
            val color = ContextCompat.getColor(this@SettingsActivity, ColorIds.toolbarBackground)
            setBackgroundColor(ColorUtils.withAlpha(color, 1.0f))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning early skips setContentView, so onContentChanged and its fragment setup never
        // run.
        if (resolveOrientationLock()) {
            return
        }
        setContentView(LayoutIds.activitySettings)
    }
}
