package calvinix.lechal.pod

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Registers the app's Glide module by extending AppGlideModule.
 */
@GlideModule
class MyGlideModule: AppGlideModule()
