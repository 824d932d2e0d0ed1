/*
 * Siren update-check listener whose handlers are all empty, so update prompts, skips, cancels and
 * errors trigger no app action.
 */
package com.velvenex.tribuna

import com.eggheadgames.siren.ISirenListener

class SirenListener : ISirenListener {

    override fun onLaunchGooglePlay() {}

    override fun onSkipVersion() {}

    override fun onCancel() {}

    override fun onError(e: Exception) {}

    override fun onShowUpdateDialog() {}

    override fun onDetectNewVersionWithoutAlert(message: String) {}

}
