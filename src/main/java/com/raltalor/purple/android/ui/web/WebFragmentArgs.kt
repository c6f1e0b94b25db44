/*
 * Carries the arguments of the web screen's navigation destination and converts them to and from a
 * Bundle using fixed string keys. toBundle writes every field, nulls included. fromBundle requires
 * a non-null url and fills each other missing key with the same default the constructor declares.
 * The webFragmentContext entry is stored as Parcelable or Serializable, depending on which
 * interface WebFragmentContext implements, as checked by reflection at run time.
 */
package com.raltalor.purple.android.ui.web

import android.os.Bundle
import android.os.Parcelable

import com.raltalor.purple.android.web.WebFragmentContext

import java.io.Serializable

import androidx.navigation.NavArgs

/**
 * These defaults must match the fallbacks in fromBundle; for instance, showStatusBar defaults to
 * true in both places.
 */
data class WebFragmentArgs(
  val url: String,
  val actionUrl: String? = null,
  val title: String? = null,
  val showTitleBar: Boolean = false,
  val showAppLogo: Boolean = false,
  val showStatusBar: Boolean = true,
  val showControls: Boolean = false,
  val allowOpenExternal: Boolean = false,
  val disableAppMenu: Boolean = false,
  val webFragmentContext: WebFragmentContext? = null
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("url", this.url)
    result.putString("actionUrl", this.actionUrl)
    result.putString("title", this.title)
    result.putBoolean("showTitleBar", this.showTitleBar)
    result.putBoolean("showAppLogo", this.showAppLogo)
    result.putBoolean("showStatusBar", this.showStatusBar)
    result.putBoolean("showControls", this.showControls)
    result.putBoolean("allowOpenExternal", this.allowOpenExternal)
    result.putBoolean("disableAppMenu", this.disableAppMenu)
    // If WebFragmentContext implements neither interface, the field is left out of the bundle, and
    // fromBundle later reads it as null.
    if (Parcelable::class.java.isAssignableFrom(WebFragmentContext::class.java)) {
      result.putParcelable("webFragmentContext", this.webFragmentContext as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(WebFragmentContext::class.java)) {
      result.putSerializable("webFragmentContext", this.webFragmentContext as Serializable?)
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): WebFragmentArgs {
      // Sets the class loader before any read so that a Parcelable WebFragmentContext can be
      // unmarshalled with this app's classes.
      bundle.classLoader = WebFragmentArgs::class.java.classLoader
      // url is the only required key; a bundle without it, or with it mapped to null, fails with
      // IllegalArgumentException.
      if (!bundle.containsKey("url")) {
        throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
      }
      val url : String?
      url = bundle.getString("url")
      if (url == null) {
        throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
      }
      val actionUrl : String?
      if (bundle.containsKey("actionUrl")) {
        actionUrl = bundle.getString("actionUrl")
      } else {
        actionUrl = null
      }
      val title : String?
      if (bundle.containsKey("title")) {
        title = bundle.getString("title")
      } else {
        title = null
      }
      val showTitleBar : Boolean
      if (bundle.containsKey("showTitleBar")) {
        showTitleBar = bundle.getBoolean("showTitleBar")
      } else {
        showTitleBar = false
      }
      val showAppLogo : Boolean
      if (bundle.containsKey("showAppLogo")) {
        showAppLogo = bundle.getBoolean("showAppLogo")
      } else {
        showAppLogo = false
      }
      // Example: a bundle holding only url gives showStatusBar true and every other flag false.
      val showStatusBar : Boolean
      if (bundle.containsKey("showStatusBar")) {
        showStatusBar = bundle.getBoolean("showStatusBar")
      } else {
        showStatusBar = true
      }
      val showControls : Boolean
      if (bundle.containsKey("showControls")) {
        showControls = bundle.getBoolean("showControls")
      } else {
        showControls = false
      }
      val allowOpenExternal : Boolean
      if (bundle.containsKey("allowOpenExternal")) {
        allowOpenExternal = bundle.getBoolean("allowOpenExternal")
      } else {
        allowOpenExternal = false
      }
      val disableAppMenu : Boolean
      if (bundle.containsKey("disableAppMenu")) {
        disableAppMenu = bundle.getBoolean("disableAppMenu")
      } else {
        disableAppMenu = false
      }
      val webFragmentContext : WebFragmentContext?
      if (bundle.containsKey("webFragmentContext")) {
        // This check runs only when the key is present; an unsupported type then throws here
        // instead of being read.
        if (Parcelable::class.java.isAssignableFrom(WebFragmentContext::class.java) || Serializable::class.java.isAssignableFrom(WebFragmentContext::class.java)) {
          // bundle.get returns whatever was stored under the key, and a value of any other type
          // fails this cast with ClassCastException.
          webFragmentContext = bundle.get("webFragmentContext") as WebFragmentContext?
        } else {
          throw UnsupportedOperationException(WebFragmentContext::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        webFragmentContext = null
      }
      return WebFragmentArgs(url, actionUrl, title, showTitleBar, showAppLogo, showStatusBar, showControls, allowOpenExternal, disableAppMenu, webFragmentContext)
    }
  }
}
