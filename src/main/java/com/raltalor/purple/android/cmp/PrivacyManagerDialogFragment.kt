/*
 * Dialog that hosts the consent platform's privacy settings screen. Its inflated root is passed to
 * ConsentManagementPlatform.showPrivacySettings, and PrivacyStateCollector collects the resulting
 * event flow, either swapping the shown view or dismissing the dialog. The injected platform must
 * be set through inject before onViewCreated starts collecting.
 */
package com.raltalor.purple.android.cmp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.R
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import com.raltalor.purple.android.ui.BaseDialogFragment
import javax.inject.Inject

class PrivacyManagerDialogFragment : BaseDialogFragment() {

    @Inject
    lateinit var consentManagementPlatform: ConsentManagementPlatform

    // Coroutine scope bound to the lifecycle of the fragment's view
    val Fragment.viewLifecycleScope: LifecycleCoroutineScope
        get() = viewLifecycleOwner.lifecycleScope

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_privacy_manager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast assumes the root of fragment_privacy_manager is a ViewGroup, since its id
        // becomes the container the platform targets.
        val group = view as ViewGroup
        // The scope is tied to the view lifecycle, so collection ends with the view, and
        // launchWhenStarted suspends it while the dialog is stopped.
        viewLifecycleScope.launchWhenStarted {
            consentManagementPlatform.showPrivacySettings(requireActivity(), group.id)
                .collect(PrivacyStateCollector(group, this@PrivacyManagerDialogFragment))
        }
    }

    override fun inject(component: ActivityComponent) {
        component.inject(this)
    }
}
