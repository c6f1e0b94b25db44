package com.raltalor.purple.android.ui.entitlement

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltalor.purple.android.entitlement.EntitlementManager
import com.raltalor.purple.android.entitlement.EntitlementManager.LoginState
import com.raltalor.purple.android.entitlement.LoginMode
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import mu.KLogging

/**
 * View model of the [HtmlEntitlementLoginFragment]: opens the HTML login page, shows progress while the
 * [EntitlementManager] logs in, and tells the screen when the login succeeded ([Event.Login]), failed
 * ([Event.Retry], the page is loaded anew) or was left ([Event.Close] for a login the app requires;
 * a manual login is left like a finished one).
 */
class HtmlEntitlementLoginFragmentViewModel(
    private val mode: LoginMode,
    private val loginUrl: String,
    private val entitlementManager: EntitlementManager
) : ViewModel() {

    sealed class ViewState {
        object None : ViewState()
        object Loading : ViewState()
        data class OpenUrl(val url: String) : ViewState()
    }

    sealed class Event {
        object Close : Event()
        object Login : Event()
        object Retry : Event()
    }

    private val state = MutableStateFlow<ViewState>(ViewState.None)

    private val events = Channel<Event>(Channel.BUFFERED)

    val stateFlow: Flow<ViewState> = state.asStateFlow()

    val eventFlow: Flow<Event> = events.receiveAsFlow()

    val loadingFlow: Flow<Boolean> = entitlementManager.loginStateFlow
        .map { it == LoginState.LOGGING_IN }
        .distinctUntilChanged()

    init {
        logger.debug { "Login in mode $mode at $loginUrl" }
        state.value = ViewState.OpenUrl(loginUrl)
        entitlementManager.loginStateFlow
            .drop(1)
            .onEach { loginState ->
                when (loginState) {
                    LoginState.LOGGED_IN -> events.send(Event.Login)
                    LoginState.LOGGED_IN_INVALID_CREDENTIALS -> events.send(Event.Retry)
                    else -> Unit
                }
            }
            .launchIn(viewModelScope)
    }

    fun onBackPressed() {
        events.trySend(if (mode == LoginMode.MANUAL_LOGIN) Event.Login else Event.Close)
    }

    companion object : KLogging()
}
