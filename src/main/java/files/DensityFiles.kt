package files

import android.content.Context
import java.io.File

/**
 * Images of a content package may come in versions for the screen density, named `name@2x.png`, `name@3x.png`.
 */
object DensityFiles {
    /**
     * @return the version of [file] for the density of the screen that exists, the file itself if none does, or
     * `null` if the file does not exist either
     */
    fun densityVersionForFile(context: Context, file: File): File? {
        val density = context.resources.displayMetrics.density.let { kotlin.math.ceil(it).toInt() }
        val name = file.nameWithoutExtension
        val extension = file.extension.let { if (it.isEmpty()) "" else ".$it" }
        for (factor in density downTo 2) {
            val candidate = File(file.parentFile, "$name@${factor}x$extension")
            if (candidate.exists()) {
                return candidate
            }
        }
        return file.takeIf { it.exists() }
    }
}
