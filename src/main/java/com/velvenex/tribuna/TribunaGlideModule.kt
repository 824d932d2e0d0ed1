package com.velvenex.tribuna

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * App-wide Glide module: Glide's annotation processor generates GlideApp from it.
 */
@GlideModule
class TribunaGlideModule : AppGlideModule()
