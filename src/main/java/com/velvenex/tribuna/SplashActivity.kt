/*
 * Splash screen that loads startup data and then routes the user on. After a 1.5 s delay it reads
 * the municipality list from the SharedPreferences cache, or fetches it through the RESTHelper
 * singleton. Depending on the saved header, it then either goes to header selection or loads blogs
 * and then the latest posts. RESTHelper calls back into this activity through the listener
 * interfaces it implements, and each success or failure moves the chain forward. At the same time
 * it fetches the Firebase instance token and registers it for push, retrying on failure. Every
 * path ends in a logo animation and a three-step image sequence, and isCabecera then picks the
 * next activity.
 */
package com.velvenex.tribuna

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.interfaces.IneMunicipiosListener
import com.velvenex.tribuna.helpers.interfaces.TribunaBlogsListener
import com.velvenex.tribuna.helpers.interfaces.TribunaPostLastListener
import com.velvenex.tribuna.helpers.interfaces.TribunaRegisterUserListener
import com.velvenex.tribuna.helpers.pojos.ine.Municipio
import com.velvenex.tribuna.helpers.pojos.tribuna.Blog
import com.velvenex.tribuna.helpers.pojos.tribuna.Blogs
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.helpers.pojos.tribuna.RegisterFirebase
import com.velvenex.tribuna.helpers.pojos.tribuna.RegisterResponser
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.utils.VelvenexGeneralHelper

class SplashActivity : SCORActivity(), TribunaRegisterUserListener, IneMunicipiosListener, TribunaBlogsListener, TribunaPostLastListener {

    /**
     * Counts failed push registrations. Retries stop once it reaches 5, so at most five calls are
     * made in total: the first plus four retries.
     */
    private var contadorIntentos: Int = 0
    /**
     * Set just before mostrarRincones(1): true on the header-selection path, false on the main
     * path. Step 3 of mostrarRincones reads it to choose the activity to open.
     */
    internal var isCabecera: Boolean = false
    /**
     * Token from the latest instance-id result. registerUserOK persists it, so the next launch can
     * tell whether it changed.
     */
    private var tokenFirebase: String? = null
    /**
     * Kept so registerUserKO can resend the same request.
     */
    private var user: RegisterFirebase? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        notifySection(AppSection.SPLASH)
        var preferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)


        // The data loading waits 1500 ms. The token request below does not wait.
        Handler().postDelayed({
            if (preferences.getString("listaMunicipios", null) != null) {
                // A TypeToken keeps the generic ArrayList<Municipio> type, so Gson builds
                // Municipio elements.
                val type  = object : TypeToken<ArrayList<Municipio>>() {}.type
                RESTHelper.getInstance().listMunicipios = Gson().fromJson(preferences.getString("listaMunicipios", null), type)
                // On the cached path, HEADER_ALREADY_PICKED decides the route. On the fetched
                // path, municipiosOK checks whether "cabecera" is nonzero instead.
                if (!preferences.getBoolean("HEADER_ALREADY_PICKED", false)) {
                    cargarCabecera()
                } else {
                    RESTHelper.getInstance().getBlogs(this, preferences.getInt("cabecera", 0))
                }
            } else {
                RESTHelper.getInstance().getMunicipios(this)
            }
        }, (1500).toLong())

        // addOnSuccessListener(this) ties the listener to this activity's lifecycle. Failures are
        // not handled, so no registration happens when the token request fails.
        FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener(this) { instanceIdResult ->
                    // Get new Instance ID token
                    tokenFirebase = instanceIdResult.token
                    val tokenBefore = preferences.getString("token_firebase", null)
                    // Because && binds tighter than ||, this registers when no token is stored, or
                    // when a non-null token differs from the stored one, or when the reset flag is
                    // still unset. For example, a stored token equal to the new one with the flag
                    // set skips registration.
                    if (tokenBefore == null || tokenFirebase != null && (tokenFirebase != tokenBefore || !preferences.getBoolean("tribuna_reset_2019_09_04", false))) {
                        // When nothing is saved yet, the defaults "NOT_DEFINED" and the fixed
                        // cabeceras string are sent.
                        val tokeTribuna = preferences.getString("token_tribuna", "NOT_DEFINED")
                        val cabeceras = preferences.getString("token_cabeceras", "000000000000")
                        if (tokenFirebase != null) {
                            user = RegisterFirebase()
                            user?.so = "android"
                            user?.firebaseToken = tokenFirebase!!
                            user?.tribunaToken = tokeTribuna
                            user?.cabeceras = cabeceras
                            RESTHelper.getInstance().regiterUserForPush(this@SplashActivity, user!!)
                        }
                    }
                }
    }

    /**
     * Writes only when Aplicacion.mInstance has a package name. Saving the token and setting the
     * flag makes later launches skip registration while the token stays the same.
     */
    override fun registerUserOK(response: RegisterResponser) {
        if (Aplicacion.mInstance?.packageName != null) {
            val preferences = getSharedPreferences(Aplicacion.mInstance?.packageName, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putString("token_tribuna", response.tribunaToken)
            edit.putString("token_firebase", tokenFirebase)
            edit.putBoolean("tribuna_reset_2019_09_04", true)
            edit.apply()
        }

    }

    override fun registerUserKO(error: String) {
        // The counter rises before the check. After the fifth failure it is 5 and no further retry
        // is sent.
        contadorIntentos++
        if (contadorIntentos < 5 && user != null) {
            RESTHelper.getInstance().regiterUserForPush(this, user!!)
        }
    }

    /**
     * The list is cached as JSON, so later launches take the cached path in onCreate. A stored
     * "cabecera" of 0 means no header is chosen yet, which leads to header selection.
     */
    override fun municipiosOK(listMunicipios: List<Municipio>) {
        RESTHelper.getInstance().listMunicipios = listMunicipios
        val preferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putString("listaMunicipios", Gson().toJson(listMunicipios))
        editor.apply()
        if (preferences.getInt("cabecera", 0) != 0) {
            RESTHelper.getInstance().getBlogs(this, preferences.getInt("cabecera", 0))
        } else {
            cargarCabecera()
        }
    }

    override fun municipiosKO(error: String) {
        // The error modal's listener repeats the same fetch, so a retry comes back here through
        // municipiosOK or municipiosKO.
        val listener = View.OnClickListener { RESTHelper.getInstance().getMunicipios(this@SplashActivity) }
        ConstantHelper.modalErrorLoad(this@SplashActivity, listener)
    }

    /**
     * Required by the listener interface. Startup never uses blog details, so both callbacks do
     * nothing.
     */
    override fun blogDetalleOK(postList: List<Post>) {
        /* Function not implemented */
    }

    override fun blogDetalleKO(error: String) {
        /* Function not implemented */
    }

    /**
     * Flattens the per-day groups into one list and tags each Blog with its group's day. For
     * example, groups holding 2 and 3 blogs give a list of 5. Groups with null blogs are skipped,
     * and an empty input leaves listBlogs unchanged.
     */
    override fun blogsDaysOK(blogsList: List<Blogs>) {
        if (!blogsList.isEmpty()) {
            val blogs = ArrayList<Blog>()
            for (block in blogsList) {
                if (block.blogs != null) {
                    for (b in block.blogs!!) {
                        b.dayOfWeek = block.day
                        blogs.add(b)
                    }
                }
            }
            RESTHelper.getInstance().listBlogs = blogs
        }
        val preferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        // The latest posts are requested whether or not any blogs arrived.
        RESTHelper.getInstance().getPostLast(this, preferences.getInt("cabecera", 0), 1)
    }

    /**
     * When the blogs fail to load, the post request is skipped and the app goes straight to the
     * main screen.
     */
    override fun blogsDaysKO(error: String) {
        cargarMain()
    }

    override fun postOK(postList: List<Post>) {
        // An empty result keeps any list RESTHelper already holds.
        if (!postList.isEmpty()) {
            RESTHelper.getInstance().listLastPost = postList
        }
        cargarMain()
    }

    override fun postKO(error: String) {
        cargarMain()
    }

    /**
     * Slides the logo up from one screen height below into place over 500 ms. It shares this flow
     * with cargarCabecera and differs only in direction and in the isCabecera value it sets.
     */
    private fun cargarMain() {
        val animLogo = ObjectAnimator.ofFloat(findViewById<View>(R.id.imgProvincias), "translationY", VelvenexGeneralHelper.getScreenHeight(this@SplashActivity).toFloat(), 0F)
        animLogo.duration = 500
        animLogo.addListener(object : Animator.AnimatorListener {
            // The logo is shown and the loading animation hidden at the moment the slide begins,
            // so they never both appear.
            override fun onAnimationStart(animation: Animator) {
                val imgProvincias = findViewById<ImageView>(R.id.imgProvincias)
                imgProvincias.visibility = View.VISIBLE
                val mAnimationView = findViewById<LottieAnimationView>(R.id.loading)
                mAnimationView.visibility = View.GONE
            }

            override fun onAnimationEnd(animation: Animator) {
                // Waits 150 ms after the logo settles before the image sequence starts.
                Handler().postDelayed({
                    isCabecera = false
                    mostrarRincones(1)

                }, (150).toLong())
            }

            override fun onAnimationCancel(animation: Animator) {
                /* Function not implemented */
            }

            override fun onAnimationRepeat(animation: Animator) {
                /* Function not implemented */
            }
        })
        animLogo.start()

    }

    /**
     * Same as cargarMain, but the logo slides down from one screen height above. It sets
     * isCabecera to true, so the sequence ends in CabecerasActivity.
     */
    private fun cargarCabecera() {
        val animLogo = ObjectAnimator.ofFloat(findViewById<View>(R.id.imgProvincias), "translationY", -VelvenexGeneralHelper.getScreenHeight(this@SplashActivity).toFloat(), 0F)
        animLogo.duration = 500
        animLogo.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                val imgProvincias = findViewById<ImageView>(R.id.imgProvincias)
                imgProvincias.visibility = View.VISIBLE
                val mAnimationView = findViewById<LottieAnimationView>(R.id.loading)
                mAnimationView.visibility = View.GONE
            }

            override fun onAnimationEnd(animation: Animator) {
                Handler().postDelayed({
                    isCabecera = true
                    mostrarRincones(1)
                }, (150).toLong())
            }

            override fun onAnimationCancel(animation: Animator) {
                /* Function not implemented */
            }

            override fun onAnimationRepeat(animation: Animator) {
                /* Function not implemented */
            }
        })
        animLogo.start()

    }

    /**
     * Chained over imgInit 1, 2, 3. Each image slides in from the right edge over 300 ms and is
     * made visible when its animation starts. 50 ms after it ends, the next step runs, and step 3
     * opens the next activity and finishes the splash. Any other value does nothing.
     */
    @SuppressLint("ObjectAnimatorBinding")
    internal fun mostrarRincones(imgInit: Int) {
        // These stay null for any imgInit other than 1, 2 or 3. The check below then skips the
        // animation, which is what ends the chain.
        var animRincon: ObjectAnimator? = null
        var runnableVis: Runnable? = null
        var runnable: Runnable? = null
        if (imgInit == 1) {
            animRincon = ObjectAnimator.ofFloat(findViewById<View>(R.id.imgNetflix), "translationX", VelvenexGeneralHelper.getScreenWidth(this).toFloat(), 0F)
            runnable = Runnable { mostrarRincones(2) }
            runnableVis = Runnable { val img = findViewById<ImageView>(R.id.imgNetflix)
                img.visibility = View.VISIBLE }
        } else if (imgInit == 2) {
            animRincon = ObjectAnimator.ofFloat(findViewById<View>(R.id.imgHbo), "translationX", VelvenexGeneralHelper.getScreenWidth(this).toFloat(), 0F)
            runnable = Runnable { mostrarRincones(3) }
            runnableVis = Runnable { val img = findViewById<ImageView>(R.id.imgHbo)
                img.visibility = View.VISIBLE }

        } else if (imgInit == 3) {
            animRincon = ObjectAnimator.ofFloat(findViewById<View>(R.id.imgPrime), "translationX", VelvenexGeneralHelper.getScreenWidth(this).toFloat(), 0F)
             // Runs only after the third image's animation ends, so the next activity opens once
             // all three images have appeared.
             runnable = Runnable {
                 if(isCabecera){
                     val intent = Intent(this, CabecerasActivity::class.java)
                     startActivity(intent)
                 }else{
                     val intent = Intent(this@SplashActivity, MainActivity::class.java)
                     startActivity(intent)
                 }
                 // Finishing removes the splash from the back stack, so Back does not return here.
                 finish()
            }
            runnableVis = Runnable { val img = findViewById<ImageView>(R.id.imgPrime)
                img.visibility = View.VISIBLE }
        }

        if (animRincon != null && runnableVis != null && runnable != null) {
            val finalRunableVis = runnableVis
            val finalRunable = runnable
            animRincon.duration = 300
            animRincon.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Even with a 0 ms delay, the visibility change is posted to the message queue
                    // and runs after this callback returns.
                    Handler().postDelayed(finalRunableVis, (0).toLong())
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Schedules the next step 50 ms after this image settles. Step 1 schedules 2,
                    // step 2 schedules 3, and step 3 navigates.
                    Handler().postDelayed(finalRunable, (50).toLong())
                }

                override fun onAnimationCancel(animation: Animator) {
                    /* Function not implemented */
                }

                override fun onAnimationRepeat(animation: Animator) {
                    /* Function not implemented */
                }
            })
            animRincon.start()
        }
    }


}
