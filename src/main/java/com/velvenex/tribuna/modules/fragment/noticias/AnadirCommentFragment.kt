/*
 * Shows a form for adding a comment to the news item held in ConstantHelper. On send, both fields
 * are checked, a Comment is wrapped in a CommentResponse and posted through RESTHelper, with this
 * fragment as the listener. The result comes back in addCommentOK or addCommentKO. Text sizes
 * start from ConstantHelper.tamanoSelect and then follow TamanoEvent posts, which arrive only
 * between onStart and onStop.
 */
package com.velvenex.tribuna.modules.fragment.noticias

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.interfaces.TribunaAddCommentListener
import com.velvenex.tribuna.helpers.pojos.tribuna.Comment
import com.velvenex.tribuna.helpers.pojos.tribuna.CommentResponse
import com.velvenex.tribuna.helpers.pojos.tribuna.ResponseComment
import com.velvenex.tribuna.helpers.pojos.tribuna.TamanoEvent
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.modules.fragment.BaseFragment
import es.dmoral.toasty.Toasty
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AnadirCommentFragment : BaseFragment(), TribunaAddCommentListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_anadir_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        setUpListeners()
    }

    /**
     * Applies the stored size once so the form matches the size chosen before it opened; later
     * changes come through onTamanoEvent.
     */
    private fun setUpViews() {
        cambiarTamano(ConstantHelper.tamanoSelect)
    }

    private fun setUpListeners() {
        requireView().findViewById<TextView>(R.id.txtEnviarComment).setOnClickListener {
            // Both fields must be non-empty; a value of only spaces passes, since isNotEmpty does
            // not trim.
            if (requireView().findViewById<EditText>(R.id.editUsuAddNews).text.toString().isNotEmpty() &&
                    requireView().findViewById<EditText>(R.id.editComAddNews).text.toString().isNotEmpty()) {
                val cr = CommentResponse()

                val c = Comment()
                c.captchaFake = ""
                // If getNewsComment returns null, the safe call leaves commentableIdentifier null.
                c.commentableIdentifier = ConstantHelper.getNewsComment()?.stringIdentifier()
                c.user = requireView().findViewById<EditText>(R.id.editUsuAddNews).text.toString()
                c.text = requireView().findViewById<EditText>(R.id.editComAddNews).text.toString()
                c.commentableType = "Noticia"

                cr.comment = c
                cr.siteId = ConstantHelper.idCabecera.toString()

                // Passing this as the listener routes the outcome to addCommentOK or addCommentKO
                // below.
                RESTHelper.getInstance().setAddComment(this, cr)
            } else {
                if (act != null) {
                    Toasty.error(act!!, getString(R.string.error_insert_user_and_comment), Toast.LENGTH_SHORT, true).show()
                }

            }
        }

        requireView().findViewById<TextView>(R.id.txtCancelComment).setOnClickListener {
            if (act != null)
                act!!.onBackPressed()
        }
    }

    /**
     * Acts only when the host is MainActivity: it shows the confirmation dialog, records the
     * comment through addCommnetToPreferences, then leaves the form with onBackPressed. Under any
     * other host nothing happens.
     */
    override fun addCommentOK(response: ResponseComment) {
        val act = this.act
        if (act is MainActivity) {
            val titulo = act.getString(R.string.add_comentario)
            val desc = act.getString(R.string.add_comentario_desc)
            ConstantHelper.mostrarDialogConfirmacion(titulo, desc, act)

            act.addCommnetToPreferences()
            act.onBackPressed()
        }
    }

    /**
     * Shows the same generic error toast for every failure message.
     */
    override fun addCommentKO(error: String) {
        if (act != null) {
            Toasty.error(act!!, getString(R.string.error_general), Toast.LENGTH_SHORT, true).show()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with unregister in onStop, so size events reach the fragment only
        // while it is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivery is needed because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTamanoEvent(event: TamanoEvent) {
        cambiarTamano(event.idTamano)
    }

    /**
     * getDimension returns pixels, so sizes are set with COMPLEX_UNIT_PX to avoid scaling them
     * again. Each size is ConstantHelper.calcularSize of idTamano applied to a base: the field
     * labels and inputs use the normal base, while the heading and the two buttons use the bold
     * base.
     */
    private fun cambiarTamano(idTamano: Int) {
        val act = this.act
        if (act != null) {
            val textosNoticiasNoraml = act.resources.getDimension(R.dimen.texto_noraml)
            val textosNoticiasBOLD = act.resources.getDimension(R.dimen.texto_bold)

            requireView().findViewById<TextView>(R.id.textTituComAddNews).setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textosNoticiasNoraml))
            requireView().findViewById<TextView>(R.id.textTituUsuAddNews).setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textosNoticiasNoraml))
            requireView().findViewById<TextView>(R.id.textTituAddComment).setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textosNoticiasBOLD))
            requireView().findViewById<TextView>(R.id.txtEnviarComment).setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textosNoticiasBOLD))
            requireView().findViewById<TextView>(R.id.txtCancelComment).setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textosNoticiasBOLD))
            requireView().findViewById<EditText>(R.id.editUsuAddNews).setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textosNoticiasNoraml))
            requireView().findViewById<EditText>(R.id.editComAddNews).setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, textosNoticiasNoraml))
        }
    }

    companion object {

        /**
         * Attaches an empty argument bundle; the form takes its data from ConstantHelper rather
         * than from arguments.
         */
        fun newInstance(): AnadirCommentFragment {
            val mainFragment = AnadirCommentFragment()
            val args = Bundle()
            mainFragment.arguments = args
            return mainFragment
        }
    }
}
