/*
 * Models configuration outcomes as a sealed hierarchy tagged by an integer type, and supplies a
 * Gson deserializer that picks the subclass from that tag. The deserializer only takes effect once
 * registered with Gson for ConfigState. The unknown state is one shared instance rather than a
 * parsed object.
 */
package com.raltalor.purple.android.config

import com.google.gson.JsonDeserializer
import com.google.gson.annotations.SerializedName

sealed class ConfigState(@SerializedName("type") val type: Int) {

  data class ConfigStateAvailable(@SerializedName("config") val config: AppConfig) : ConfigState(0) {

    override fun toString(): String = "Available(config=$config)"
  }

  data class ConfigStateLocked(@SerializedName("reason") val reason: String) : ConfigState(1) {

    override fun toString(): String = "Locked(reason=$reason)"
  }

  data class ConfigStateUpdateRequired(@SerializedName("url") val url: String) : ConfigState(2) {

    override fun toString(): String = "UpdateRequired(url=$url)"
  }

  /**
   * The constructor is private, so getUnknown returns the only instance that exists.
   */
  class ConfigStateUnknown private constructor() : ConfigState(-1) {

    companion object {
      private val UNKNOWN = ConfigStateUnknown()

      fun getUnknown(): ConfigStateUnknown {
        return UNKNOWN
      }
    }
  }

  companion object {

    fun getAdapter(): JsonDeserializer<ConfigState> {
      return JsonDeserializer { json, typeOfT, context ->
        when (json?.asJsonObject?.get("type")?.asInt) {
          0 -> context?.deserialize<ConfigStateAvailable>(json, ConfigStateAvailable::class.java)
          1 -> context?.deserialize<ConfigStateLocked>(json, ConfigStateLocked::class.java)
          2 -> context?.deserialize<ConfigStateUpdateRequired>(json, ConfigStateUpdateRequired::class.java)
          -1 -> ConfigStateUnknown.getUnknown()
          else -> null
        }
      }
    }
  }
}
