// Stand-in for eggheadgames' Siren (android-siren, not served), a small working replacement: fetches
// {"<package>":{"minVersionName":"X.Y"}} from a URL and, when that version is newer than the
// installed one, shows an update prompt; the ISirenListener hears what happens.
package com.eggheadgames.siren

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

interface ISirenListener {
    fun onShowUpdateDialog()

    fun onLaunchGooglePlay()

    fun onSkipVersion()

    fun onCancel()

    fun onDetectNewVersionWithoutAlert(message: String)

    fun onError(e: Exception)
}

enum class SirenVersionCheckType { IMMEDIATELY }

class Siren private constructor(private val context: Context) {

    private var listener: ISirenListener? = null

    fun setSirenListener(listener: ISirenListener) {
        this.listener = listener
    }

    /**
     * IMMEDIATELY: checks now. The listener is called on the main thread.
     */
    fun checkVersion(activity: Activity, checkType: SirenVersionCheckType, url: String) {
        val main = Handler(Looper.getMainLooper())
        OkHttpClient().newCall(Request.Builder().url(url).build()).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { listener?.onError(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body()!!.string()
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                    val minVersion = JsonParser.parseString(body).asJsonObject
                            .getAsJsonObject(context.packageName).get("minVersionName").asString
                    val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionName
                    // Any newer version gets the same fixed two-button dialog here, and
                    // onSkipVersion and onDetectNewVersionWithoutAlert are never called.
                    // eggheadgames' Siren is different: its alert types, set per kind of update,
                    // can add a skip button or leave the dialog out.
                    if (isNewer(minVersion, installed)) main.post { showUpdateDialog(activity, minVersion) }
                } catch (e: Exception) {
                    main.post { listener?.onError(e) }
                }
            }
        })
    }

    private fun showUpdateDialog(activity: Activity, version: String) {
        AlertDialog.Builder(activity)
                .setTitle("Actualización disponible")
                .setMessage("Hay una nueva versión ($version). Actualiza la aplicación.")
                .setPositiveButton("Actualizar") { _, _ ->
                    listener?.onLaunchGooglePlay()
                    activity.startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)))
                }
                .setNegativeButton("Más tarde") { _, _ -> listener?.onCancel() }
                .show()
        listener?.onShowUpdateDialog()
    }

    /**
     * Compares dot-separated numbers, a missing or non-numeric part counting as 0.
     */
    private fun isNewer(version: String, installed: String?): Boolean {
        val a = version.split('.')
        val b = (installed ?: "").split('.')
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrNull(i)?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.toIntOrNull() ?: 0
            if (x != y) return x > y
        }
        return false
    }

    companion object {
        private var instance: Siren? = null

        fun getInstance(context: Context) = instance ?: Siren(context.applicationContext).also { instance = it }
    }
}
