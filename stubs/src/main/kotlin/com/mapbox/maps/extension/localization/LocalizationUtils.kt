// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
@file:JvmName("LocalizationUtils")

package com.mapbox.maps.extension.localization

import com.mapbox.maps.Style
import java.util.Locale

/** Labels are not drawn here, so the style only records the locale. */
fun Style.localizeLabels(locale: Locale) {
    labelsLocale = locale
}
