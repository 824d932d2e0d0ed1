/*
 * Application subclass that sets up the process-wide SDKs once at startup: Twitter, the Iconify
 * icon fonts, comScore analytics, Mobile Ads with a test-device request configuration, and Google
 * Analytics. It also registers itself with the theme library as the color switcher. The library
 * then calls replaceColorById and replaceColor, which map the saved theme resource id to a theme
 * name through getTheme. They resolve color resources named after that theme with getIdentifier,
 * and leave colors unchanged for the default theme. The companion fields are filled in onCreate,
 * so getDefaultTracker and mInstance are usable only after it has run.
 */
package com.velvenex.tribuna

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.bilibili.magicasakura.utils.ThemeUtils
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.joanzapata.iconify.Iconify
import com.joanzapata.iconify.fonts.FontAwesomeModule
import com.joanzapata.iconify.fonts.IoniconsModule
import com.joanzapata.iconify.fonts.MaterialModule
import com.joanzapata.iconify.fonts.SimpleLineIconsModule
import com.velvenex.tribuna.utils.ThemeHelper
import com.velvenex.tribuna.utils.VelvenexGeneralHelper
import com.twitter.sdk.android.core.Twitter
import java.util.Arrays

class Aplicacion : MultiDexApplication(), ThemeUtils.switchColor {

    companion object {
        /**
         * Null until the end of onCreate, then points at the running Application.
         */
        var mInstance: Aplicacion? = null
            private set

        /**
         * Set in onCreate; getDefaultTracker builds sTracker from it lazily on first use.
         */
        var sAnalytics: GoogleAnalytics? = null
        var sTracker: Tracker? = null

    }

    override fun onCreate() {
        super.onCreate()

        Twitter.initialize(this)

        // Icon tokens from these four font sets render only after their modules are registered
        // here.
        Iconify.with(MaterialModule())
                .with(SimpleLineIconsModule())
                .with(FontAwesomeModule())
                .with(IoniconsModule())

        val config = PublisherConfiguration.Builder()
                .publisherId("YOUR_PUBLISHER_ID")
                .build()

        // The publisher configuration has to be added before Analytics.start so the session
        // reports to that publisher.
        Analytics.getConfiguration().addClient(config)

        Analytics.start(this)

        MobileAds.initialize(this)

        val deviceID = "E16005E9E8D0580A529C5E9B7BCF96C0"

        // Listing the device as a test device makes ad requests from it return test ads.
        val configuration = RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList(deviceID))
                .build()
        MobileAds.setRequestConfiguration(configuration)

        // From here on the theme library routes color lookups through replaceColorById and
        // replaceColor.
        ThemeUtils.setSwitchColor(this)

        sAnalytics = GoogleAnalytics.getInstance(this)

        mInstance = this
    }

    /**
     * Synchronized so concurrent first calls create a single tracker; it depends on sAnalytics,
     * which onCreate sets.
     */
    @Synchronized
    fun getDefaultTracker(): Tracker {
        if (sTracker == null) {
            sTracker = sAnalytics?.newTracker(R.xml.global_tracker)
        }
        return sTracker!!
    }

    /**
     * Works on resource ids: the default theme returns the color of colorId as is; otherwise
     * getThemeColorId swaps only colorPrimaryDark for the theme-named resource. Example: theme
     * colorLeon and colorId R.color.colorPrimaryDark resolve to the color named "colorLeon".
     */
    override fun replaceColorById(context: Context, colorId: Int): Int {
        var theme: String? = null
        var colorId = colorId

        if (ThemeHelper.isDefaultTheme(context)) { // default theme, dont switch
            return VelvenexGeneralHelper.getColor(context, colorId)
        }

        // Null when the saved theme matches none of the known theme colors, and then the original
        // id is used.
        theme = getTheme(context)

        if (theme != null) {
            colorId = getThemeColorId(context, colorId, theme)
            return VelvenexGeneralHelper.getColor(context, colorId)
        } else {
            return VelvenexGeneralHelper.getColor(context, colorId)
        }
    }

    /**
     * Works on color values rather than ids, and returns originColor unless getThemeColor finds a
     * theme-specific resource for it.
     */
    override fun replaceColor(context: Context, originColor: Int): Int {
        var theme: String? = null
        var themeColor: Int

        if (ThemeHelper.isDefaultTheme(context)) {
            return originColor
        }

        theme = getTheme(context)

        if (theme != null) {
            themeColor = getThemeColor(context, originColor, theme)
            // -1 is getThemeColor's sentinel for "no mapping", so the original color is kept.
            if (themeColor != -1) {
                return VelvenexGeneralHelper.getColor(context, themeColor)
            } else {
                return originColor
            }
        } else {
            return originColor
        }
    }

    /**
     * The returned string is used as a resource-name prefix. A new theme needs a branch here plus
     * color resources named after it, with the _trans and _dark variants that getThemeColor looks
     * up.
     */
    private fun getTheme(context: Context): String? {
        var theme: String? = null

        if (ThemeHelper.getTheme(context) == R.color.colorAvila) {
            theme = "colorAvila"
        } else if (ThemeHelper.getTheme(context) == R.color.colorBurgos) {
            theme = "colorBurgos"
        } else if (ThemeHelper.getTheme(context) == R.color.colorLeon) {
            theme = "colorLeon"
        } else if (ThemeHelper.getTheme(context) == R.color.colorPalencia) {
            theme = "colorPalencia"
        } else if (ThemeHelper.getTheme(context) == R.color.colorSalamanca) {
            theme = "colorSalamanca"
        } else if (ThemeHelper.getTheme(context) == R.color.colorSegovia) {
            theme = "colorSegovia"
        } else if (ThemeHelper.getTheme(context) == R.color.colorSoria) {
            theme = "colorSoria"
        } else if (ThemeHelper.getTheme(context) == R.color.colorValladolid) {
            theme = "colorValladolid"
        } else if (ThemeHelper.getTheme(context) == R.color.colorZamora) {
            theme = "colorZamora"
        } else if (ThemeHelper.getTheme(context) == R.color.colorNetflix) {
            theme = "colorNetflix"
        } else if (ThemeHelper.getTheme(context) == R.color.colorHBO) {
            theme = "colorHBO"
        } else if (ThemeHelper.getTheme(context) == R.color.colorPrimeVideo) {
            theme = "colorPrimeVideo"
        }

        return theme
    }

    /**
     * Maps three exact color values to theme variants: the first gets the "_trans" suffix, the
     * second the bare theme name and the third "_dark". Example: theme "colorSoria" with the
     * second value gives the id of the "colorSoria" color. Any other value gives -1.
     */
    private fun getThemeColor(context: Context, color: Int, theme: String): Int {
        when (color) {
            -1712306068 -> return context.resources.getIdentifier(theme + "_trans", "color", packageName)
            -298343 -> return context.resources.getIdentifier(theme, "color", packageName)
            -4696463 -> return context.resources.getIdentifier(theme + "_dark", "color", packageName)
        }

        return -1
    }

    /**
     * Replaces the primary dark color resource with the theme's color resource.
     *
     * @param context Android context.
     * @param colorId Android color id
     * @param theme   Name of the theme's color resource
     * @return Color resource id to use
     */
    private fun getThemeColorId(context: Context, colorId: Int, theme: String): Int {
        if (colorId == R.color.colorPrimaryDark) {
            return context.resources.getIdentifier(theme, "color", packageName)
        }

        return colorId
    }
}
