package serialization

import android.os.Bundle
import org.json.JSONObject

/**
 * Reads a [Bundle] stored as a JSON object of its key/value pairs (the form the old bookmark `states` table holds).
 */
object BundleSerializer {

    fun deserializeBundle(value: String): Bundle {
        val bundle = Bundle()
        val json = JSONObject(value)
        for (key in json.keys()) {
            when (val item = json.get(key)) {
                is Int -> bundle.putInt(key, item)
                is Long -> bundle.putLong(key, item)
                is Double -> bundle.putFloat(key, item.toFloat())
                is Boolean -> bundle.putBoolean(key, item)
                is JSONObject -> bundle.putBundle(key, deserializeBundle(item.toString()))
                JSONObject.NULL -> bundle.putString(key, null)
                else -> bundle.putString(key, item.toString())
            }
        }
        return bundle
    }
}
