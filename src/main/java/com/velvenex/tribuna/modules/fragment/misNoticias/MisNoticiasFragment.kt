/*
 * Shows a login and registration screen that moves between a choice panel, a login form and a
 * registration form by switching their visibility. Once the view exists, it applies the current
 * text size. If the MainActivity preferences already hold a non-empty "token", it loads fragment
 * 11 at once. Both forms send their data through RESTHelper with this fragment as the listener:
 * success stores the returned token and loads fragment 11, and failure shows a toast. Between
 * onStart and onStop it listens on the default EventBus, so each TamanoEvent rescales its texts on
 * the main thread.
 */
package com.velvenex.tribuna.modules.fragment.misNoticias

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.shawnlin.numberpicker.NumberPicker
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.interfaces.TribunaAddUserListener
import com.velvenex.tribuna.helpers.pojos.tribuna.AddUser
import com.velvenex.tribuna.helpers.pojos.tribuna.ResponseComment
import com.velvenex.tribuna.helpers.pojos.tribuna.TamanoEvent
import com.velvenex.tribuna.helpers.pojos.tribuna.UserLogin
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.modules.fragment.BaseFragment

import es.dmoral.toasty.Toasty

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements TribunaAddUserListener so RESTHelper can report the outcome of a registration or a
 * login back to this fragment.
 */
class MisNoticiasFragment : BaseFragment(), TribunaAddUserListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mis_noticias, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both setup steps find their widgets through `view`, so they must run here, after
        // inflation, and not in onCreateView. Sizes are applied before the token check; if the
        // check passes, the fragment is replaced anyway.
        setUpViews()
        setUpListeners()

    }

    private fun setUpViews() {
        cambiarTamano(ConstantHelper.tamanoSelect)
        ( act as? MainActivity)?.let { act ->
            if (!act.preferences?.getString("token", null).isNullOrEmpty()){
                // A null token and an empty token both count as logged out. Any other value skips
                // the forms and goes straight to fragment 11.
                act.loadFragment(11)
            }
        }
    }

    private fun setUpListeners() {
        // Each of the four navigation buttons hides one panel, shows another, and closes the soft
        // keyboard using the container's window token, so no keyboard is left over the new panel.
        view?.findViewById<TextView>(R.id.btnLoginMis)?.setOnClickListener {
            view?.findViewById<RelativeLayout>(R.id.contentLoginMis)?.visibility = View.GONE
            view?.findViewById<ScrollView>(R.id.contentLogin)?.visibility = View.VISIBLE
            val imm = act?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view?.findViewById<RelativeLayout>(R.id.misNoticiasContainer)?.windowToken, 0)
        }
        view?.findViewById<TextView>(R.id.btnRegistroMis)?.setOnClickListener {
            view?.findViewById<RelativeLayout>(R.id.contentLoginMis)?.visibility = View.GONE
            view?.findViewById<ScrollView>(R.id.contentRegistro)?.visibility = View.VISIBLE
            val imm = act?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view?.findViewById<RelativeLayout>(R.id.misNoticiasContainer)?.windowToken, 0)
        }
        view?.findViewById<TextView>(R.id.btnCancelLogin)?.setOnClickListener {
            view?.findViewById<ScrollView>(R.id.contentLogin)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.contentLoginMis)?.visibility = View.VISIBLE
            val imm = act?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view?.findViewById<RelativeLayout>(R.id.misNoticiasContainer)?.windowToken, 0)
        }
        view?.findViewById<TextView>(R.id.btnCancelRegistro)?.setOnClickListener {
            view?.findViewById<ScrollView>(R.id.contentRegistro)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.contentLoginMis)?.visibility = View.VISIBLE
            val imm = act?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view?.findViewById<RelativeLayout>(R.id.misNoticiasContainer)?.windowToken, 0)
        }
        view?.findViewById<TextView>(R.id.btnAddRegistro)?.setOnClickListener {
            act?.let { act ->
                val contrasena = view?.findViewById<EditText>(R.id.editContrasenaMis)?.text.toString()
                val repetir = view?.findViewById<EditText>(R.id.editRepetirMis)?.text.toString()
                val nombre = view?.findViewById<EditText>(R.id.editNombreMis)?.text.toString()
                val dni = view?.findViewById<EditText>(R.id.editDniMis)?.text.toString()
                val email = view?.findViewById<EditText>(R.id.editEmailMis)?.text.toString()
                val edad = view?.findViewById<NumberPicker>(R.id.numPikerMis)?.value.toString()

                // Password length must be between 5 and 19 characters
                var todoOK = contrasena.length in 5..19
                // The range is inclusive: 5 and 19 characters pass, while 4 and 20 show the length
                // dialog.
                todoOK = if (!todoOK) {
                    ConstantHelper.mostrarDialogError("", getString(R.string.error_tamano_contrasena), act)
                    false
                } else {
                    true
                }

                // Runs only after the length check passed, and compares the two strings exactly,
                // so case differences count as a mismatch.
                todoOK = if (contrasena != repetir && todoOK) {
                    ConstantHelper.mostrarDialogError("", getString(R.string.error_contrasena), act)
                    false
                }else{
                    todoOK
                }

                // The length check already requires at least 5 characters, so in practice this
                // catches an empty email, DNI or name. Age is never checked, and whitespace-only
                // values are not treated as empty.
                todoOK = if ((email == "" || contrasena == "" || dni == "" || nombre == "") && todoOK){
                    ConstantHelper.mostrarDialogError("", getString(R.string.error_campos), act)
                    false
                }else{
                    todoOK
                }

                if (todoOK){
                    // Both the password and its repeat are sent. The result comes back through
                    // addUserOK or addUserKO.
                    val user = AddUser()
                    user.age = edad
                    user.dni = dni
                    user.email = email
                    user.name = nombre
                    user.password = contrasena
                    user.repassword = repetir
                    // Passes this fragment as the callback target, so the result is handled by the
                    // listener methods below.
                    RESTHelper.instance.setUser(this, user)
                }

            }
        }
        view?.findViewById<TextView>(R.id.btnLoginLogin)?.setOnClickListener {
            val contrasena = view?.findViewById<EditText>(R.id.editContrasenaLogin)?.text.toString()
            val email = view?.findViewById<EditText>(R.id.editEmailLogin)?.text.toString()
            // If either field is empty, nothing is sent and no message is shown.
            if (contrasena != "" && email != "") {
                val login = UserLogin()
                // Reads the fields again instead of reusing the locals; the values are the same as
                // those just checked.
                login.email = view?.findViewById<EditText>(R.id.editEmailLogin)?.text.toString()
                login.password = view?.findViewById<EditText>(R.id.editContrasenaLogin)?.text.toString()
                RESTHelper.instance.getUserLogin(this, login)
            }
        }
    }

    override fun onResume() {
        // Marks section 9 as current on every resume, including a return from another screen.
        super.onResume()
        (act as? MainActivity)?.setCurrentSection(9)
    }

    companion object {
        /**
         * Attaches an empty Bundle, so the fragment reads no arguments.
         */
        fun newInstance(): MisNoticiasFragment {

            val fragment = MisNoticiasFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Runs only when the host is a MainActivity. With any other host, the token is not saved and
     * no navigation happens.
     */
    override fun addUserOK(result: ResponseComment) {
        (act as? MainActivity)?.let { act ->
            val edit = act.preferences!!.edit()
            // apply writes to disk in the background but updates the in-memory preferences at
            // once. A later check in setUpViews therefore already sees the token.
            edit.putString("token", result.token)
            edit.apply()
            Toasty.success(act, getString(R.string.usuario_correcto), Toast.LENGTH_SHORT, true).show()
            act.loadFragment(11)
        }
    }

    /**
     * The error text from RESTHelper is ignored; a fixed message is shown instead.
     */
    override fun addUserKO(error: String) {
        act?.let { Toasty.error(it, getString(R.string.usuario_incorrecto), Toast.LENGTH_SHORT, true).show() }
    }

    /**
     * Same token handling as addUserOK, but without a success toast.
     */
    override fun loginUserOK(result: ResponseComment) {
        (act as? MainActivity)?.let { act ->
            val edit = act.preferences!!.edit()
            edit.putString("token", result.token)
            edit.apply()
            act.loadFragment(11)
        }
    }

    /**
     * Shows a warning rather than an error, and the error text is ignored.
     */
    override fun loginUserKO(error: String) {
        act?.let { Toasty.warning(it, getString(R.string.error_login), Toast.LENGTH_SHORT, true).show() }
    }

    // Eventbus
    override fun onStart() {
        super.onStart()
        // Paired with onStop, so size events arrive only while the fragment is started. Sizes
        // missed while stopped are not re-applied on restart.
        EventBus.getDefault().register(this)
    }

    // Eventbus
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
    /**
     * Delivered on the main thread because the handler changes view text sizes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTamanoEvent(event: TamanoEvent) {
        cambiarTamano(event.idTamano)
    }

    /**
     * Reads each base dimension in pixels, scales it with ConstantHelper.calcularSize for the
     * chosen size id, and sets the result as a pixel size. Views that are not found are skipped
     * through the safe calls, and nothing happens if act is null.
     */
    private fun cambiarTamano(idTamano:Int) {
        act?.let { act ->
            val textInfo = act.resources.getDimension(R.dimen.texto_noraml)
            val textInfoBold = act.resources.getDimension(R.dimen.texto_bold)
            val textInfoTextoDesMis = act.resources.getDimension(R.dimen.textoDesMis)
            val textInfoTextoTituMis = act.resources.getDimension(R.dimen.textoTituMis)

            view?.findViewById<EditText>(R.id.editEmailMis)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfo))
            view?.findViewById<EditText>(R.id.editContrasenaMis)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfo))
            view?.findViewById<EditText>(R.id.editRepetirMis)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfo))
            view?.findViewById<EditText>(R.id.editNombreMis)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfo))
            view?.findViewById<EditText>(R.id.editDniMis)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfo))
            // NumberPicker's setTextSize takes only the size value, without the pixel-unit flag
            // passed to the other views.
            view?.findViewById<NumberPicker>(R.id.numPikerMis)?.setTextSize(ConstantHelper.calcularSize(idTamano, textInfo))
            // Registration titles scale from the bold base dimension, while the fields above scale
            // from the normal one.
            view?.findViewById<TextView>(R.id.textTituMisReg)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfoBold))
            view?.findViewById<TextView>(R.id.textTituContraMis)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfoBold))
            view?.findViewById<TextView>(R.id.textTituDniMis)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfoBold))
            view?.findViewById<TextView>(R.id.textTituEdadMis)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfoBold))
            view?.findViewById<TextView>(R.id.textTituEmailMis)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfoBold))
            view?.findViewById<TextView>(R.id.textTituNombreMis)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfoBold))
            view?.findViewById<TextView>(R.id.textTituRepeMis)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfoBold))

            // On the login form, labels and fields both scale from the normal base dimension.
            view?.findViewById<EditText>(R.id.editEmailLogin)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfo))
            view?.findViewById<EditText>(R.id.editContrasenaLogin)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfo))
            view?.findViewById<TextView>(R.id.textTituEmailLogin)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfo))
            view?.findViewById<TextView>(R.id.textTituContrasenaLogin)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfo))

            // The description and the title each scale from their own base dimension.
            view?.findViewById<TextView>(R.id.textDesMis)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfoTextoDesMis))
            view?.findViewById<TextView>(R.id.textTituMis)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textInfoTextoTituMis))
        }
    }
}
