package com.torderix.xworkerbee_chamcongchung.module

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide's annotation processor generates GlideApp in this package from this module.
 */
@GlideModule
class XepGlideModule : AppGlideModule()
