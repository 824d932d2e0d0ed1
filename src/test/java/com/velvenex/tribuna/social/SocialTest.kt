/*
 * Drives the Twitter, Facebook and status screens through the side menu, on top of PruebaNoticias,
 * which opens MainActivity on a header and closes what it opened after the test. Each test picks a
 * header number with the local abrir, reads views of the shown fragment with v and texto, and
 * waits on conditions with esperarHasta. The Twitter session is emptied before every test, so each
 * one starts signed out. Follow and unfollow are checked against the server's own data through
 * seguidos, and failed answers are forced with StandInServer.down.
 */
package com.velvenex.tribuna.social

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.facebook.share.widget.LikeView
import com.twitter.sdk.android.core.TwitterCore
import com.velvenex.tribuna.R
import com.velvenex.tribuna.dejarResponder
import com.velvenex.tribuna.esperarHasta
import com.velvenex.tribuna.helpers.ConstantTwitter
import com.velvenex.tribuna.modules.fragment.twitter.TwitterFragment
import com.velvenex.tribuna.noticias.PruebaNoticias
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer

/** Twitter, Facebook and the status page, each opened from the side menu. */
@RunWith(RobolectricTestRunner::class)
class SocialTest : PruebaNoticias() {

    /**
     * The Twitter SDK's active session and ConstantTwitter.restTwitter are static, so a sign-in
     * from an earlier test would survive into this one. The tests below first assert the
     * signed-out login panel.
     */
    @Before
    fun sinSesion() {
        TwitterCore.getInstance().sessionManager.activeSession = null
        ConstantTwitter.restTwitter = null
    }

    /**
     * Calls the base abrir with its defaults (no intent, no splash, no read list). It then clicks
     * the menu entry and idles the main looper.
     */
    private fun abrir(cabecera: Int, menu: Int) {
        abrir(cabecera)
        abrirMenu(menu)
    }

    private fun texto(id: Int) = v<TextView>(id).text.toString()

    /**
     * Counts from the server's data rather than the button, so a follow click that only changed
     * the label would not pass.
     */
    private fun seguidos() = StandInServer.db().getAsJsonArray("follows").size()

    @Test
    fun twitterListaLosTuitsYAlEntrarPorElModalCargaLaCuenta() {
        abrir(1, R.id.menuTwitter)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.contentLoginModal).visibility)
        assertEquals(View.VISIBLE, v<View>(R.id.contentTwitterLogin).visibility)
        esperarHasta { v<ListView>(R.id.listViewTwitter).adapter.count == 4 }
        v<View>(R.id.tweetFragmentSendTweet).performClick()
        // The started activity carries the share intent inside EXTRA_INTENT, as a chooser does, so
        // the text is read from the inner intent.
        val tuit = shadowOf(act).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("@ejemplo_salamanca", tuit.getStringExtra(Intent.EXTRA_TEXT))

        act.findViewById<View>(R.id.btnLoginModal).performClick()
        esperarHasta { texto(R.id.textHastagTwitter) == "Noticias de Salamanca" }
        assertEquals("1200 seguidores", texto(R.id.textFollowTwitter))
        assertEquals(View.GONE, v<View>(R.id.contentTwitterLogin).visibility)
    }

    @Test
    fun entrarConElBotonYSeguirODejarDeSeguirCambianElServidorYElBoton() {
        abrir(1, R.id.menuTwitter)
        v<View>(R.id.twitterLoginButton).performClick()
        assertEquals(View.GONE, v<View>(R.id.contentTwitterLogin).visibility)
        // The follow lookup sets the button's label and a new background; a click before it comes would be undone by it.
        val fondo = v<View>(R.id.imgBtnSeguir).background
        esperarHasta { texto(R.id.textHastagTwitter) == "Noticias de Salamanca" && v<View>(R.id.imgBtnSeguir).background !== fondo }
        v<View>(R.id.imgBtnSeguir).performClick()
        esperarHasta { texto(R.id.imgBtnSeguir) == act.getString(R.string.unfollow) }
        // createdFromResId tells which drawable resource the background was made from:
        // btn_dejar_twitter after following, btn_seguir_twitter after unfollowing.
        assertEquals(R.drawable.btn_dejar_twitter, shadowOf(v<View>(R.id.imgBtnSeguir).background).createdFromResId)
        assertEquals(1, seguidos())

        // A new screen asks the server whether the account is followed.
        act.findViewById<View>(R.id.menuTwitter).performClick()
        esperarHasta { texto(R.id.imgBtnSeguir) == act.getString(R.string.unfollow) }
        v<View>(R.id.imgBtnSeguir).performClick()
        esperarHasta { texto(R.id.imgBtnSeguir) == act.getString(R.string.follow) }
        assertEquals(R.drawable.btn_seguir_twitter, shadowOf(v<View>(R.id.imgBtnSeguir).background).createdFromResId)
        assertEquals(0, seguidos())
    }

    @Test
    fun sinEntrarSeguirNoHaceNadaYUnFalloTrasSalirNoCierraLaApp() {
        abrir(1, R.id.menuTwitter)
        act.findViewById<View>(R.id.btnCerrarModal).performClick()
        v<View>(R.id.imgBtnSeguir).performClick()
        dejarResponder()
        // With the modal closed and no session, the follow click must leave the server's follows
        // array empty.
        assertEquals(0, seguidos())

        // Signed in, the screen is left before the account's answers, which fail.
        StandInServer.down(true)
        v<View>(R.id.twitterLoginButton).performClick()
        // Back is pressed while the failing answers are still pending, so they arrive after the
        // Twitter fragment has left. The test only needs the app to go on with another fragment
        // shown.
        act.onBackPressed()
        dejarResponder()
        StandInServer.down(false)
        assertTrue(actual() !is TwitterFragment)
    }

    @Test
    fun cuentaQueTwitterNoConoceMuestraElDialogoDeError() {
        // Header 3 selects an account the server does not know. Signing in through the modal then
        // ends in the dialog whose text is twitter_error_description.
        abrir(3, R.id.menuTwitter)
        act.findViewById<View>(R.id.btnLoginModal).performClick()
        esperarHasta {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.textViewContacto)?.text == act.getString(R.string.twitter_error_description)
        }
    }

    @Test
    fun facebookMuestraLaPaginaDeLaCabecera() {
        abrir(2, R.id.menuFacebook)
        assertEquals("ejemplo.avila", texto(R.id.textNameFacebook))
        // The LikeView of the stubs stores the page given to setObjectIdAndType in
        // contentDescription, which is why the URL is read from there.
        assertEquals("https://www.facebook.com/ejemplo.avila", v<LikeView>(R.id.likebtnFacebook).contentDescription)
        assertEquals("https://www.facebook.com/ejemplo.avila", shadowOf(v<WebView>(R.id.webFacebook)).lastLoadedUrl)
        // No network here: the picture falls back to the default image.
        esperarHasta { v<ImageView>(R.id.imgFacebookCabecera).drawable != null }
    }

    @Test
    fun estadoCargaLaPaginaDeEstado() {
        abrir(1, R.id.menuEstado)
        assertEquals("https://twitter.com/SampleNewsAccount", shadowOf(v<WebView>(R.id.webViewEstado)).lastLoadedUrl)
    }
}
