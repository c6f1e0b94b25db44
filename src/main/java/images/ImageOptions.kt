package images

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * How the app's Glide requests load local images: no disk cache (the files are on the device).
 */
object ImageOptions {
    fun create(): RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
}
