package com.torderix.xworkerbee_chamcongchung.common

import android.content.Context
import android.content.res.Configuration

object Utils {
    /**
     * Caps the system font scale at 1, so that large system fonts don't break the layouts.
     */
    fun adjustFontScale(configuration: Configuration, context: Context) {
        if (configuration.fontScale > 1f) {
            configuration.fontScale = 1f
            val resources = context.resources
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }
}
