/*
 * Builds the NavDirections objects for the app's navigation actions. Each factory function returns
 * either a plain ActionOnlyNavDirections, for actions without arguments, or a private action class
 * that pairs an R.id action id with its arguments. Callers only ever hold the NavDirections
 * interface and read actionId and arguments from it. The argument classes keep their values in
 * private fields and build a Bundle only when arguments is read, under fixed string keys that the
 * receiving destination must read back by the same names. Each class writes out equals, hashCode
 * and toString over all its fields, so directions built from equal values compare equal.
 */
package app.navigation

import com.raltalor.purple.android.R
import com.raltalor.purple.android.web.WebFragmentContext

/**
 * Directions for the navigation actions, each carrying its action id and arguments.
 */
class NavigationDirections private constructor() {
    /**
     * The outer class has a private constructor and no members of its own, so this companion
     * object is the only way to get directions; the concrete action classes below are private and
     * stay hidden behind the NavDirections return type.
     */
    companion object Factory {
        /**
         * Argument-free actions reuse ActionOnlyNavDirections, which carries only the action id
         * and an empty arguments bundle; the same pattern holds for the other DestinationX
         * functions below.
         */
        fun navigateToDestinationL(): androidx.navigation.NavDirections =
            androidx.navigation.ActionOnlyNavDirections(R.id.navigateToDestinationL)

        fun navigateToDestinationM(): androidx.navigation.NavDirections =
            androidx.navigation.ActionOnlyNavDirections(R.id.navigateToDestinationM)

        /**
         * Both values are held as given and are only written into a Bundle when the returned
         * directions' arguments are read.
         */
        fun navigateToContent(
            openContentParams: com.raltalor.purple.android.kiosk.OpenContentParams,
            optionalExtras: android.os.Bundle
        ): androidx.navigation.NavDirections = NavigateToContentAction(openContentParams, optionalExtras)

        /**
         * Login and forced relogin take the same LoginMode argument and differ only in the action
         * id of the class they build.
         */
        fun navigateToEntitlementLogin(loginMode: com.raltalor.purple.android.entitlement.LoginMode):
            androidx.navigation.NavDirections = NavigateToEntitlementLoginAction(loginMode)

        fun navigateToEntitlementReloginForce(loginMode: com.raltalor.purple.android.entitlement.LoginMode):
            androidx.navigation.NavDirections = NavigateToEntitlementReloginForceAction(loginMode)

        fun navigateToDestinationR(): androidx.navigation.NavDirections =
            androidx.navigation.ActionOnlyNavDirections(R.id.navigateToDestinationR)

        fun navigateToDestinationS(): androidx.navigation.NavDirections =
            androidx.navigation.ActionOnlyNavDirections(R.id.navigateToDestinationS)

        /**
         * manualMode is the only argument and is written as a plain boolean, so it needs none of
         * the Parcelable or Serializable checks used elsewhere.
         */
        fun navigateToOnboarding(manualMode: Boolean): androidx.navigation.NavDirections =
            NavigateToOnboardingAction(manualMode)

        fun navigateToDestinationU(): androidx.navigation.NavDirections =
            androidx.navigation.ActionOnlyNavDirections(R.id.navigateToDestinationU)

        fun navigateToDestinationV(): androidx.navigation.NavDirections =
            androidx.navigation.ActionOnlyNavDirections(R.id.navigateToDestinationV)

        fun navigateToDestinationW(): androidx.navigation.NavDirections =
            androidx.navigation.ActionOnlyNavDirections(R.id.navigateToDestinationW)

        fun navigateToDestinationX(): androidx.navigation.NavDirections =
            androidx.navigation.ActionOnlyNavDirections(R.id.navigateToDestinationX)

        /**
         * Only url is required. Every other parameter has a default, and showStatusBar is the only
         * flag that defaults to true, so navigateToWeb("x") yields showStatusBar=true with all
         * other flags false and actionUrl, title and webFragmentContext null.
         */
        fun navigateToWeb(
            url: String,
            actionUrl: String? = null,
            title: String? = null,
            showTitleBar: Boolean = false,
            showAppLogo: Boolean = false,
            showStatusBar: Boolean = true,
            showControls: Boolean = false,
            allowOpenExternal: Boolean = false,
            disableAppMenu: Boolean = false,
            webFragmentContext: WebFragmentContext? = null
        ): androidx.navigation.NavDirections = NavigateToWebAction(url, actionUrl, title, showTitleBar,
            showAppLogo, showStatusBar, showControls, allowOpenExternal, disableAppMenu,
            webFragmentContext)
    }

    /**
     * Carries both arguments for the navigateToContent action. Both are non-null, so the casts in
     * arguments never meet a null value.
     */
    private class NavigateToContentAction(
        private val openContentParams: com.raltalor.purple.android.kiosk.OpenContentParams,
        private val optionalExtras: android.os.Bundle
    ) : androidx.navigation.NavDirections {
        /**
         * This id is what the navigation graph matches; it is fixed per class and not part of
         * equals or hashCode.
         */
        override val actionId: Int = R.id.navigateToContent

        // Each argument is stored the way its type supports: as Parcelable, else as Serializable.
        override val arguments: android.os.Bundle
            get() {
                // The getter builds a new Bundle on every read, so a caller that changes the
                // returned bundle does not change this action or later reads.
                @Suppress("UNCHECKED_CAST")
                val result = android.os.Bundle()
                // The branch is chosen from the declared class through reflection, not from the
                // runtime object, so every call takes the same branch. Parcelable is tried first,
                // so a type that is both is stored as Parcelable.
                if (android.os.Parcelable::class.java.isAssignableFrom(com.raltalor.purple.android.kiosk.OpenContentParams::class.java)) {
                    result.putParcelable("openContentParams", this.openContentParams as
                            android.os.Parcelable)
                } else if (java.io.Serializable::class.java.isAssignableFrom(com.raltalor.purple.android.kiosk.OpenContentParams::class.java)) {
                    result.putSerializable("openContentParams", this.openContentParams as
                            java.io.Serializable)
                } else {
                    // Reached only if OpenContentParams implements neither interface; reading
                    // arguments then throws instead of returning a bundle without the
                    // openContentParams key.
                    throw java.lang.UnsupportedOperationException(com.raltalor.purple.android.kiosk.OpenContentParams::class.java.name
                            + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // android.os.Bundle implements Parcelable, so this first branch is the one taken
                // and optionalExtras is nested as a Parcelable under its own key.
                if (android.os.Parcelable::class.java.isAssignableFrom(android.os.Bundle::class.java)) {
                    result.putParcelable("optionalExtras", this.optionalExtras as android.os.Parcelable)
                } else if (java.io.Serializable::class.java.isAssignableFrom(android.os.Bundle::class.java)) {
                    result.putSerializable("optionalExtras", this.optionalExtras as java.io.Serializable)
                } else {
                    throw java.lang.UnsupportedOperationException(android.os.Bundle::class.java.name
                            + " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }

        /**
         * Checks identity, then the type, then each field in turn, returning false at the first
         * field that differs.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is NavigateToContentAction) return false

            if (this.openContentParams != other.openContentParams) return false
            if (this.optionalExtras != other.optionalExtras) return false

            return true
        }

        /**
         * Uses the usual 31-multiplier combination: with openContentParams hashing to 2 and
         * optionalExtras to 5, the result is 31 * 2 + 5 = 67.
         */
        override fun hashCode(): Int {
            var result = this.openContentParams.hashCode()
            result = 31 * result + this.optionalExtras.hashCode()
            return result
        }

        /**
         * Prints both fields through their own toString, so the output is only as detailed as
         * those types make it.
         */
        override fun toString(): String =
            "NavigateToContent(openContentParams=${this.openContentParams}, " +
                    "optionalExtras=${this.optionalExtras})"
    }

    /**
     * Carries the LoginMode for the navigateToEntitlementLogin action.
     */
    private class NavigateToEntitlementLoginAction(
        private val loginMode: com.raltalor.purple.android.entitlement.LoginMode
    ) : androidx.navigation.NavDirections {
        override val actionId: Int = R.id.navigateToEntitlementLogin

        override val arguments: android.os.Bundle
            get() {
                @Suppress("UNCHECKED_CAST")
                val result = android.os.Bundle()
                // An enum LoginMode fails the Parcelable test but passes the Serializable one,
                // since every Java enum implements Serializable, and so it is stored with
                // putSerializable.
                if (android.os.Parcelable::class.java.isAssignableFrom(com.raltalor.purple.android.entitlement.LoginMode::class.java)) {
                    result.putParcelable("loginMode", this.loginMode as android.os.Parcelable)
                } else if (java.io.Serializable::class.java.isAssignableFrom(com.raltalor.purple.android.entitlement.LoginMode::class.java)) {
                    result.putSerializable("loginMode", this.loginMode as java.io.Serializable)
                }
                // Unlike the content action there is no throwing else branch, so a LoginMode that
                // is neither Parcelable nor Serializable yields a bundle with no loginMode key.
                return result
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            return other is NavigateToEntitlementLoginAction &&
                this.loginMode == other.loginMode
        }

        /**
         * With a single field, the hash is just that field's hash, consistent with equals
         * comparing only loginMode.
         */
        override fun hashCode(): Int = this.loginMode.hashCode()

        override fun toString(): String = "NavigateToEntitlementLogin(" +
                "loginMode=${this.loginMode})"
    }

    /**
     * Same layout and bundle key as the login action; only the action id and the class checked in
     * equals differ, so a login and a relogin direction with the same mode are never equal.
     */
    private class NavigateToEntitlementReloginForceAction(
        private val loginMode: com.raltalor.purple.android.entitlement.LoginMode
    ) : androidx.navigation.NavDirections {
        override val actionId: Int = R.id.navigateToEntitlementReloginForce

        override val arguments: android.os.Bundle
            get() {
                @Suppress("UNCHECKED_CAST")
                val result = android.os.Bundle()
                if (android.os.Parcelable::class.java.isAssignableFrom(com.raltalor.purple.android.entitlement.LoginMode::class.java)) {
                    result.putParcelable("loginMode", this.loginMode as android.os.Parcelable)
                } else if (java.io.Serializable::class.java.isAssignableFrom(com.raltalor.purple.android.entitlement.LoginMode::class.java)) {
                    result.putSerializable("loginMode", this.loginMode as java.io.Serializable)
                }
                return result
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            return other is NavigateToEntitlementReloginForceAction &&
                this.loginMode == other.loginMode
        }

        override fun hashCode(): Int = this.loginMode.hashCode()

        override fun toString(): String = "NavigateToEntitlementReloginForce(" +
                "loginMode=${this.loginMode})"
    }

    /**
     * Carries the single boolean for the navigateToOnboarding action.
     */
    private class NavigateToOnboardingAction(
        private val manualMode: Boolean
    ) : androidx.navigation.NavDirections {
        override val actionId: Int = R.id.navigateToOnboarding

        override val arguments: android.os.Bundle
            get() {
                val result = android.os.Bundle()
                // The value is always written, so the bundle holds the key for both false and
                // true.
                result.putBoolean("manualMode", this.manualMode)
                return result
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            return other is NavigateToOnboardingAction &&
                this.manualMode == other.manualMode
        }

        /**
         * Boolean.hashCode gives 1231 for true and 1237 for false, so the two possible instances
         * hash differently.
         */
        override fun hashCode(): Int = this.manualMode.hashCode()

        override fun toString(): String = "NavigateToOnboarding(" +
                "manualMode=${this.manualMode})"
    }

    /**
     * Carries the url, the optional text values, six display flags and the optional web context
     * for the navigateToWeb action.
     */
    private class NavigateToWebAction(
        private val url: String,
        private val actionUrl: String?,
        private val title: String?,
        private val showTitleBar: Boolean,
        private val showAppLogo: Boolean,
        private val showStatusBar: Boolean,
        private val showControls: Boolean,
        private val allowOpenExternal: Boolean,
        private val disableAppMenu: Boolean,
        private val webFragmentContext: WebFragmentContext?
    ) : androidx.navigation.NavDirections {
        override val actionId: Int = R.id.navigateToWeb

        override val arguments: android.os.Bundle
            get() {
                @Suppress("UNCHECKED_CAST")
                val result = android.os.Bundle()
                result.putString("url", this.url)
                // putString accepts null, so actionUrl and title are always present as keys,
                // holding null when no value was given.
                result.putString("actionUrl", this.actionUrl)
                result.putString("title", this.title)
                result.putBoolean("showTitleBar", this.showTitleBar)
                result.putBoolean("showAppLogo", this.showAppLogo)
                result.putBoolean("showStatusBar", this.showStatusBar)
                result.putBoolean("showControls", this.showControls)
                result.putBoolean("allowOpenExternal", this.allowOpenExternal)
                result.putBoolean("disableAppMenu", this.disableAppMenu)
                // The nullable casts let a null webFragmentContext pass through; the key is then
                // stored with a null value, the same as for the null strings above.
                if (android.os.Parcelable::class.java.isAssignableFrom(com.raltalor.purple.android.web.WebFragmentContext::class.java)) {
                    result.putParcelable("webFragmentContext", this.webFragmentContext as
                            android.os.Parcelable?)
                } else if (java.io.Serializable::class.java.isAssignableFrom(com.raltalor.purple.android.web.WebFragmentContext::class.java)) {
                    result.putSerializable("webFragmentContext", this.webFragmentContext as
                            java.io.Serializable?)
                }
                return result
            }

        /**
         * Compares all ten fields; the nullable fields are compared with ==, so two nulls count as
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is NavigateToWebAction) return false

            if (this.url != other.url) return false
            if (this.actionUrl != other.actionUrl) return false
            if (this.title != other.title) return false
            if (this.showTitleBar != other.showTitleBar) return false
            if (this.showAppLogo != other.showAppLogo) return false
            if (this.showStatusBar != other.showStatusBar) return false
            if (this.showControls != other.showControls) return false
            if (this.allowOpenExternal != other.allowOpenExternal) return false
            if (this.disableAppMenu != other.disableAppMenu) return false
            if (this.webFragmentContext != other.webFragmentContext) return false

            return true
        }

        /**
         * Folds the fields in the same order as equals, multiplying the running result by 31
         * before adding each field's hash.
         */
        override fun hashCode(): Int {
            var result = this.url.hashCode()
            // A null field contributes 0, so with actionUrl null the step is just 31 * result + 0.
            result = 31 * result + (this.actionUrl?.hashCode() ?: 0)
            result = 31 * result + (this.title?.hashCode() ?: 0)
            result = 31 * result + this.showTitleBar.hashCode()
            result = 31 * result + this.showAppLogo.hashCode()
            result = 31 * result + this.showStatusBar.hashCode()
            result = 31 * result + this.showControls.hashCode()
            result = 31 * result + this.allowOpenExternal.hashCode()
            result = 31 * result + this.disableAppMenu.hashCode()
            result = 31 * result + (this.webFragmentContext?.hashCode() ?: 0)
            return result
        }

        /**
         * Lists every field in declaration order, including the null ones, which print as "null".
         */
        override fun toString(): String =
            "NavigateToWeb(url=${this.url}, actionUrl=${this.actionUrl}, " +
                    "title=${this.title}, showTitleBar=${this.showTitleBar}, " +
                    "showAppLogo=${this.showAppLogo}, showStatusBar=${this.showStatusBar}, " +
                    "showControls=${this.showControls}, " +
                    "allowOpenExternal=${this.allowOpenExternal}, " +
                    "disableAppMenu=${this.disableAppMenu}, " +
                    "webFragmentContext=${this.webFragmentContext})"
    }
}
