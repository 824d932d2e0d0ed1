/*
 * Lets the user pick a header from a horizontal carousel, then loads the data MainActivity needs.
 * A pick runs cargarMain, which saves the choice, builds a 0/1 subscription string and sends it to
 * the API only on the first pick. It then requests blogs. blogsDaysOK flattens and caches them on
 * the RESTHelper singleton and requests the latest posts. postOK or postKO then open MainActivity.
 * cabecerasResult is shared between cargarMain, which builds it, and subscriptionOK, which
 * persists it.
 */
package com.velvenex.tribuna

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.interfaces.TribunaBlogsListener
import com.velvenex.tribuna.helpers.interfaces.TribunaPostLastListener
import com.velvenex.tribuna.helpers.interfaces.TribunaSubscriptionListener
import com.velvenex.tribuna.helpers.pojos.tribuna.Blog
import com.velvenex.tribuna.helpers.pojos.tribuna.Blogs
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.helpers.pojos.tribuna.RegisterResponser
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.modules.adapter.CabeceraAdapter
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import kotlinx.android.synthetic.main.activity_cabeceras.*

class CabecerasActivity : AppCompatActivity(), TribunaSubscriptionListener, TribunaBlogsListener,
    TribunaPostLastListener {

    // Rebuilt on every pick; subscriptionOK stores whatever value the most recent cargarMain left
    // here.
    private var cabecerasResult = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cabeceras)

        setUpViews()
    }

    private fun setUpViews() {
        // The close icon appears only when the launching intent sets cabecera_cerrar to true.
        if (intent.extras != null && intent.extras!!.getBoolean("cabecera_cerrar", false)) {
            iconCloseCabecera.visibility = View.VISIBLE
        } else {
            iconCloseCabecera.visibility = View.GONE
        }

        // Deferred with post so the view has been measured; before layout its height would be 0.
        // Example: height 500 gives width 400 and height 400*150/267 = 224 with integer division.
        discreteScrollView.post {
            val itemWidth = discreteScrollView.height * 4 / 5
            val itemHeight = itemWidth * 150 / 267

            discreteScrollView.adapter = CabeceraAdapter(this,
                ConstantHelper.cabeceras.toMutableList(),
                itemHeight, itemWidth, true, { position: Int ->
                    cargarMain(position)
                }
            )

            // Preselects the currently chosen header. With no match it stays at position 0, and
            // with duplicate ids the last match wins.
            var idCabeceraPos = 0
            for (i in 0 until ConstantHelper.cabeceras.size) {
                if (ConstantHelper.cabeceras[i].id == ConstantHelper.idCabecera) {
                    idCabeceraPos = i
                }
            }

            discreteScrollView.scrollToPosition(idCabeceraPos)
        }
        discreteScrollView.setItemTransitionTimeMillis(150)
        discreteScrollView.setOrientation(DSVOrientation.HORIZONTAL)
        // Neighbouring items shrink to 75% while the centred one stays full size.
        discreteScrollView.setItemTransformer(ScaleTransformer.Builder()
            .setMinScale(0.75f)
            .build())

        iconCloseCabecera.setOnClickListener { finish() }

        byVelvenexContainer.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appstudio.example")))
        }

        appVersionTextView.text = String.format(getString(R.string.app_name_full), "4.3.0")
    }

    fun cargarMain(idCabecera: Int) {
        val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
        val prefsEditor = prefs.edit()
        // The subscription goes to the API only on the very first pick, because the flag is set
        // just below and persists after that.
        val sendToApi = !prefs.getBoolean("HEADER_ALREADY_PICKED", false)

        prefsEditor.putBoolean("HEADER_ALREADY_PICKED", true)
        prefsEditor.putInt("cabecera", idCabecera)
        prefsEditor.apply()

        // One character per header in cabecerasOrden order: "1" for the chosen id, "0" otherwise.
        // Example: ids [3, 1, 5] with 1 picked give "010".
        cabecerasResult = ""
        for (cabeceras in ConstantHelper.cabecerasOrden) {
            cabecerasResult += if (cabeceras.id == idCabecera) {
                "1"
            } else {
                "0"
            }
        }

        if (sendToApi) {
            val token = prefs.getString("token_tribuna", null)
            // Without a stored token the subscription is skipped, but blogs are still loaded.
            if (token != null) {
                RESTHelper.getInstance().subscribeToHeaders(this, token, cabecerasResult)
            }
        }

        RESTHelper.getInstance().getBlogs(this, idCabecera)
    }

    // The header string is persisted only once the API confirms the subscription.
    override fun subscriptionOK(responser: RegisterResponser) {
        val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
        val prefsEditor = prefs.edit()
        prefsEditor.putString("token_cabeceras", cabecerasResult)
        prefsEditor.apply()
    }

    override fun subscriptionKO(error: String) {}

    // Flattens the per-day groups into one list, tagging each blog with its group's day and
    // skipping null groups. An empty response leaves the previous listBlogs in place.
    override fun blogsDaysOK(blogsList: List<Blogs>) {
        if (blogsList.isNotEmpty()) {
            val blogs: MutableList<Blog> = mutableListOf()

            for (element in blogsList) {
                val elementBlogs = element.blogs
                if (elementBlogs != null) {
                    for (blog in elementBlogs) {
                        blog.dayOfWeek = element.day
                        blogs.add(blog)
                    }
                }
            }

            RESTHelper.getInstance().listBlogs = blogs
        }

        val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
        // Reads back the id that cargarMain saved, so the latest-post request uses the same header
        // as the blog request.
        val idCabecera = prefs.getInt("cabecera", 0)

        RESTHelper.getInstance().getPostLast(this, idCabecera, 1)
    }

    // A blog failure opens MainActivity and finishes this screen, whereas postOK and postKO leave
    // this activity on the back stack.
    override fun blogsDaysKO(error: String) {
        startActivity(Intent(this@CabecerasActivity, MainActivity::class.java))
        finish()
    }

    // An empty post list keeps the previously cached listLastPost.
    override fun postOK(postList: List<Post>) {
        if (postList.isNotEmpty()) {
            RESTHelper.getInstance().listLastPost = postList
        }
        startActivity(Intent(this@CabecerasActivity, MainActivity::class.java))
    }

    override fun postKO(error: String) {
        startActivity(Intent(this@CabecerasActivity, MainActivity::class.java))
    }

    // Blog detail callbacks come from the listener interface and do nothing on this screen.
    override fun blogDetalleOK(postList: List<Post>) {}

    override fun blogDetalleKO(error: String) {}
}
