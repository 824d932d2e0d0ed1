/*
 * Shows a form for adding a comment to a post. On Send, it builds a Comment for
 * ConstantHelper.postComment, wraps it in a CommentResponse and hands it to RESTHelper, which
 * reports back through addCommentOK or addCommentKO. Text sizes come from
 * ConstantHelper.tamanoSelect when the view is created, and from TamanoEvent posts between the
 * EventBus register and unregister calls. Callbacks reach the activity only through act and do
 * nothing while it is null.
 */
package com.velvenex.tribuna.modules.fragment.blogs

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
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.helpers.pojos.tribuna.ResponseComment
import com.velvenex.tribuna.helpers.pojos.tribuna.TamanoEvent
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.modules.fragment.BaseFragment

import es.dmoral.toasty.Toasty

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements TribunaAddCommentListener so that RESTHelper can return the result of
 * setAddCommentPost to this instance.
 */
class AnadirCommentPostFragment : BaseFragment(), TribunaAddCommentListener {



    companion object {
        /**
         * The arguments bundle is empty. The target post is read from ConstantHelper.postComment
         * only when Send is tapped, and if it is null the comment goes out without
         * commentableIdentifier.
         */
        fun newInstance(): AnadirCommentPostFragment {
            val args = Bundle()
            val fragment = AnadirCommentPostFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // =====================================================================
    // =========== C O N S T R U C C I O N ===================================
    // =====================================================================

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_anadir_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setUpViews and cambiarTamano call requireView, so they can only run from here on, once
        // the view exists.
        setUpViews()
    }

    // =====================================================================
    // =========== I N I C I O ================================================
    // =====================================================================

    private fun setUpViews() {
        // Applies the current size once; later changes arrive through onTamanoEvent.
        cambiarTamano(ConstantHelper.tamanoSelect)
        requireView().findViewById<TextView>(R.id.txtEnviarComment).setOnClickListener {
            // Both the user name and the comment must be non-empty. Text made only of spaces still
            // passes this check.
            if ((requireView().findViewById<EditText>(R.id.editUsuAddNews).text.toString().isNotEmpty())
                && requireView().findViewById<EditText>(R.id.editComAddNews).text.toString().isNotEmpty()
            ) {
                val commentAuxPost = Comment()
                val post: Post? = ConstantHelper.postComment
                commentAuxPost.captchaFake = ""
                if (post != null) {
                    commentAuxPost.commentableIdentifier = post.identifier
                }
                commentAuxPost.user = (
                    requireView().findViewById<EditText>(R.id.editUsuAddNews).text.toString())
                commentAuxPost.text = (
                    requireView().findViewById<EditText>(R.id.editComAddNews).text.toString())
                // commentableType is fixed to "Post". siteId is ConstantHelper.idCabecera as text,
                // so 7 becomes "7".
                commentAuxPost.commentableType = "Post"

                val responseComment = CommentResponse()
                responseComment.comment = commentAuxPost
                responseComment.siteId = ConstantHelper.idCabecera.toString()

                // The fields are left as typed, and the result returns asynchronously to
                // addCommentOK or addCommentKO on this fragment.
                RESTHelper.getInstance().setAddCommentPost(this@AnadirCommentPostFragment, responseComment)
            } else {
                // On a failed check nothing is sent; a toast is shown only while the fragment is
                // attached.
                this.act?.let { _act ->
                    Toasty.error(
                        _act,
                        getString(R.string.error_insert_user_and_comment),
                        Toast.LENGTH_SHORT,
                        true
                    ).show()
                }
            }
        }
        requireView().findViewById<TextView>(R.id.txtCancelComment).setOnClickListener {
            // Cancel goes back through the activity and does nothing if the fragment is detached.
            act?.onBackPressed()
        }
    }

    // =====================================================================
    // ================ R E S T   C A L L ==================================
    // =====================================================================

    override fun addCommentOK(response: ResponseComment) {
        // act is copied into a local because a mutable property cannot be smart-cast. The null
        // check and the MainActivity check then hold for the whole block.
        val act = this.act
        if(act != null){
            // Only a MainActivity host shows the confirmation dialog, records the comment with
            // addCommnetToPreferences and goes back. With any other host, success has no visible
            // effect.
            if (act is MainActivity) {
                ConstantHelper.mostrarDialogConfirmacion(
                    act.getString(R.string.add_comentario),
                    act.getString(R.string.add_comentario_desc),
                    act
                )
                act.addCommnetToPreferences()
                act.onBackPressed()
            }
        }
    }

    /**
     * The error string passed in is not shown; the user sees the generic error_general message
     * instead.
     */
    override fun addCommentKO(error: String) {
        val act = this.act
        if(act != null){
            Toasty.error(act,
                getString(R.string.error_general),
                Toast.LENGTH_SHORT,
                true).show()
        }
    }


    // =====================================================================
    // ================ E V E N T B U S ====================================
    // =====================================================================

    override fun onStart() {
        super.onStart()
        // Registration lasts from onStart to onStop. Events are therefore delivered only while the
        // view exists, which keeps requireView in cambiarTamano valid.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode is needed because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTamanoEvent(event: TamanoEvent) {
        cambiarTamano(event.idTamano)
    }

    /**
     * Scales texto_noraml for the labels and input fields, and texto_bold for the title and the
     * Send and Cancel buttons. Each value goes through ConstantHelper.calcularSize and is applied
     * in pixels, and nothing happens while detached.
     */
    private fun cambiarTamano(idTamano: Int) {
        val act = this.act
        if(act != null){
            val normal = act.resources.getDimension(R.dimen.texto_noraml)
            val negrita = act.resources.getDimension(R.dimen.texto_bold)

            requireView().findViewById<TextView>(R.id.textTituComAddNews)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, normal))
            requireView().findViewById<TextView>(R.id.textTituUsuAddNews)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, normal))
            requireView().findViewById<TextView>(R.id.textTituAddComment)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, negrita))
            requireView().findViewById<TextView>(R.id.txtEnviarComment)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, negrita))
            requireView().findViewById<TextView>(R.id.txtCancelComment)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, negrita))
            requireView().findViewById<EditText>(R.id.editUsuAddNews)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, normal))
            requireView().findViewById<EditText>(R.id.editComAddNews)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, normal))

        }
    }

}
