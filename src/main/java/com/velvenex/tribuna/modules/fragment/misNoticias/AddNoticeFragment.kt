/*
 * Lets the user write a news item (title, summary and body), choose a header site from a
 * horizontal carousel, attach one photo and send it through RESTHelper, which answers through the
 * addNoticeOK and addNoticeKO callbacks. Tapping the image opens a dialog whose buttons hand off
 * to MainActivity. The fragment starts the camera or gallery itself when it receives a CameraCall
 * or GaleryCall event, and it only receives events between onStart and onStop. Each photo path
 * goes through one file, tribuna/foto.jpg under external storage: the camera writes it, a gallery
 * pick is copied into it, and the send always points at it. The uri field carries the photo state
 * from the intent launch to the send, and TamanoEvent events resize all labels and fields.
 */
package com.velvenex.tribuna.modules.fragment.misNoticias

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.velvenex.tribuna.GlideApp
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.interfaces.TribunaAddNoticeListener
import com.velvenex.tribuna.helpers.pojos.tribuna.AddNoticiaUser
import com.velvenex.tribuna.helpers.pojos.tribuna.CameraCall
import com.velvenex.tribuna.helpers.pojos.tribuna.GaleryCall
import com.velvenex.tribuna.helpers.pojos.tribuna.ResponseComment
import com.velvenex.tribuna.helpers.pojos.tribuna.TamanoEvent
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.modules.adapter.CabeceraAdapter
import com.velvenex.tribuna.modules.fragment.BaseFragment
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import com.yarolegovich.lovelydialog.LovelyCustomDialog

import es.dmoral.toasty.Toasty

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.fragment_add_notice.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the listener for its own send request, so the REST result comes back to the methods
 * below.
 */
class AddNoticeFragment : BaseFragment(), TribunaAddNoticeListener {

    private var resultImg: File? = null
    /**
     * File URI of tribuna/foto.jpg. Each camera or gallery launch sets it, even if the user then
     * cancels. It is cleared after a failed gallery copy or a successful send, and it is passed
     * along with the notice.
     */
    private var uri: Uri? = null
    companion object {
        /**
         * Arguments are an empty Bundle, so the fragment needs no input to be created.
         */
        fun newInstance(): AddNoticeFragment {
            val args = Bundle()
            val fragment = AddNoticeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_add_notice, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        setUpListeners()
    }

    private fun setUpViews() {
        // Applies the stored text size before the carousel is built, so the first layout already
        // matches the current setting.
        cambiarTamano(ConstantHelper.tamanoSelect)
        act?.let {
            val height = it.resources.getDimensionPixelOffset(R.dimen.height_cabecera_news)
            val width = it.resources.getDimensionPixelOffset(R.dimen.width_cabecera_news)

            view?.discreteScrollViewAddNews?.orientation = DSVOrientation.HORIZONTAL
            // The adapter gets a copy of ConstantHelper.cabeceras in the same order. The send
            // handler reads the carousel's currentItem as an index into that same list.
            view?.discreteScrollViewAddNews?.adapter = CabeceraAdapter(it, ConstantHelper.cabeceras.toMutableList(), height, width, false) { }
            view?.discreteScrollViewAddNews?.setItemTransitionTimeMillis(150)
            view?.discreteScrollViewAddNews?.setItemTransformer(ScaleTransformer.Builder()
                    .setMinScale(0.8f)
                    .build())

            // Shows the plus icon at 100x100 as the empty photo slot until a picture is chosen.
            GlideApp.with(it).load(R.drawable.plus).override(100, 100).fitCenter().into(view!!.imgAddNews)
        }
    }

    private fun setUpListeners() {
        view?.imgAddNews?.setOnClickListener {
            mostrarModalCamara()
        }
        // Title and body are required. The summary may be empty and is sent as whatever text the
        // field holds.
        view?.btnEnviarNoticia?.setOnClickListener {
            (act as? MainActivity)?.let {activity ->
                if (view?.editTituloAddNew?.text.toString() != "" && view?.editNoticiaAddNew?.text.toString() != "") {

                    resultImg = File(Environment.getExternalStorageDirectory().toString() + "/tribuna/foto.jpg")
                    val addNoticiaUser = AddNoticiaUser()
                    addNoticiaUser.body = view?.editNoticiaAddNew?.text.toString()
                    // The file is always the fixed foto.jpg path, whether or not a photo was
                    // chosen for this notice, while uri is whatever the last camera or gallery
                    // launch left, or null.
                    addNoticiaUser.file = File(Environment.getExternalStorageDirectory().toString() + "/tribuna/foto.jpg")
                    addNoticiaUser.uri = uri
                    addNoticiaUser.summary = view?.editEntradillaAddNew?.text.toString()
                    // Always the constant label held in nameFile, not the real file name.
                    addNoticiaUser.filename = nameFile
                    addNoticiaUser.title = view?.editTituloAddNew?.text.toString()
                    // The token comes from MainActivity's preferences and falls back to an empty
                    // string when none is stored.
                    addNoticiaUser.token = activity.preferences!!.getString("token", "")
                    // Site id of the centered carousel item: with currentItem 2, the id of
                    // cabeceras[2] is sent as a string.
                    addNoticiaUser.siteId = ConstantHelper.cabeceras[view?.discreteScrollViewAddNews!!.currentItem].id.toString()
                    // The loading indicator shown here is hidden again in addNoticeOK or
                    // addNoticeKO, whichever the request answers with.
                    activity.mostrarCargando()
                    RESTHelper.getInstance().setNotica(this, addNoticiaUser, activity)
                } else {
                    Toasty.error(activity, getString(R.string.noticia_campos), Toast.LENGTH_SHORT, true).show()
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        (act as? MainActivity)?.setCurrentSection(11)
    }

    /**
     * Fixed label sent as the notice's file name.
     */
    private var nameFile: String = "imagen noticia"
    /**
     * The request codes match the launches below: 1 comes from llamarGaleria and 2 from
     * llamarCamara. A non-OK result changes nothing, so the preview stays as it was and uri keeps
     * the value set at launch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        act?.let {
            // 1: picked from the gallery, 2: taken with the camera
            when (requestCode) {
                1 -> {
                    if (resultCode == Activity.RESULT_OK) {
                        // Assumes the picker returned an intent carrying the chosen image's
                        // content URI.
                        val selectedImage = data!!.data

                        try {
                            // The picker returns a content URI, so its bytes are copied into
                            // foto.jpg to give the send handler a plain file at the fixed path. A
                            // failed copy is reported and leaves the notice without a photo.
                            it.contentResolver?.openInputStream(selectedImage!!)?.let { imageStream ->
                                ConstantHelper.copyFile(imageStream, File(Environment.getExternalStorageDirectory().toString() + "/tribuna/foto.jpg"))
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            uri = null
                            Toasty.error(it, getString(R.string.error_general), Toast.LENGTH_SHORT, true).show()
                            return
                        }
                        // The preview loads the picked content URI, not the copy, and fits it into
                        // 300x150.
                        GlideApp.with(it).load(selectedImage).override(300, 150).fitCenter().into(view!!.imgAddNews)
                    }
                }
                2 -> {
                    if (resultCode == Activity.RESULT_OK) {
                        // The camera was told to write to this path through EXTRA_OUTPUT, so the
                        // result is read back from the file and not from the returned intent.
                        val filePath = Environment.getExternalStorageDirectory().toString() + "/tribuna/foto.jpg"
                        val imgFile = File(filePath)

                        val myUri = Uri.fromFile(imgFile)
                        GlideApp.with(it).load(myUri).override(300, 150).fitCenter().into(view!!.imgAddNews)
                    }
                }
            }
        }

    }

    /**
     * Reuses the item_contacto layout as a photo-source picker. Its three buttons are relabelled
     * gallery, camera and cancel, and the mail text is hidden.
     */
    private fun mostrarModalCamara() {
        (act as? MainActivity)?.let { activity ->
            val customDialog = LovelyCustomDialog(activity)
            val view: View = LayoutInflater.from(activity).inflate(
                    R.layout.item_contacto, null, true)
            val textContent = view.findViewById<TextView>(R.id.textContent)
            val textoMail = view.findViewById<TextView>(R.id.textViewContacto)
            val btnGaleria = view.findViewById<Button>(R.id.btnContactoTribuna)
            val btnCamara = view.findViewById<Button>(R.id.btnAppMovil)
            val btnCancelar = view.findViewById<Button>(R.id.btnCancelarCon)
            btnGaleria.text = getString(R.string.galeria)
            btnCamara.text = getString(R.string.camara)
            btnCancelar.text = getString(R.string.cancelar)
            textContent.text = getString(R.string.titu_camara)
            textoMail.visibility = View.GONE

            // Each listener is keyed by a button id. It dismisses the dialog first and then leaves
            // the launch to MainActivity.
            customDialog.setView(view)
                    .setTopColorRes(R.color.colorPrimary)
                    .setIcon(R.drawable.mini_tribuna)
                    .setListener(R.id.btnContactoTribuna) {
                        customDialog.dismiss()
                        activity.llamarGaleria()
                    }
                    .setListener(R.id.btnAppMovil) {
                        customDialog.dismiss()
                        activity.llamarCamera()
                    }
                    .setCancelable(true)
                    .show()

            // Cancel is not wired through setListener, so it gets its own click handler that only
            // dismisses.
            btnCancelar.setOnClickListener(View.OnClickListener { customDialog.dismiss() })
        }
    }

    /**
     * Runs when the send succeeds: hides the loader, confirms with a toast and resets the form.
     */
    override fun addNoticeOK(result: ResponseComment) {
        (act as? MainActivity)?.let { activity ->
            activity.ocultarCargando()
            Toasty.success(activity, getString(R.string.result_noticia), Toast.LENGTH_SHORT, true).show()
            // On success the preview returns to the plus icon and the fields are cleared; foto.jpg
            // on disk is left as it is, but the next notice needs a photo picked again.
            uri = null
            // Restores the 100x100 plus icon, like setUpViews.
            GlideApp.with(activity).load(R.drawable.plus).override(100, 100).into(view!!.imgAddNews)
            view?.editEntradillaAddNew?.setText("")
            view?.editTituloAddNew?.setText("")
            view?.editNoticiaAddNew?.setText("")
        }
    }

    /**
     * Runs when the send fails: hides the loader and shows a dialog with a fixed title and
     * message, whatever error text arrives.
     */
    override fun addNoticeKO(error: String) {
        (act as? MainActivity)?.let { activity ->
            activity.ocultarCargando()
            val titulo = getString(R.string.result_noticia_title)
            val errorMsg = getString(R.string.result_noticia_ko)
            ConstantHelper.mostrarDialogError(titulo, errorMsg, activity)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts from here to onStop, so size, camera and gallery events posted while
        // the fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode means the text-size changes run on the UI thread, whatever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTamanoEvent(event: TamanoEvent) {
        cambiarTamano(event.idTamano)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallCamera(event: CameraCall) {
        llamarCamara()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallGalery(event: GaleryCall) {
        llamarGaleria()
    }

    /**
     * Both base sizes come from dimens in pixels, and each view gets
     * ConstantHelper.calcularSize(idTamano, base) set as pixels. The first title and the send
     * button use the smaller base and every other view uses the larger one. When the fragment has
     * no activity, nothing changes.
     */
    private fun cambiarTamano(idTamano: Int) {
        act?.let {
            val tamanioBig: Float = it.resources.getDimension(R.dimen.texto_bold)
            val tamanioLitte: Float = it.resources.getDimension(R.dimen.textoDesMis)
            view?.textTituloAddNews?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(
                            idTamano,
                            tamanioLitte
                    )
            )

            view?.textTituCabeceraAddNew?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(
                            idTamano,
                            tamanioBig
                    )
            )

            view?.textTituloNoticiaAddNews?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(
                            idTamano,
                            tamanioBig
                    )
            )

            view?.textEtradillaAddNews?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(
                            idTamano,
                            tamanioBig
                    )
            )

            view?.textNoticiaAddNews?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(
                            idTamano,
                            tamanioBig
                    )
            )

            view?.textMultimediaAddNews?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(
                            idTamano,
                            tamanioBig
                    )
            )

            view?.editEntradillaAddNew?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(
                            idTamano,
                            tamanioBig
                    )
            )

            view?.editTituloAddNew?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(
                            idTamano,
                            tamanioBig
                    )
            )

            view?.editNoticiaAddNew?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(
                            idTamano,
                            tamanioBig
                    )
            )

            view?.btnEnviarNoticia?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ConstantHelper.calcularSize(
                            idTamano,
                            tamanioLitte
                    )
            )

        }

    }

    /**
     * Makes sure the tribuna folder exists, points uri at foto.jpg and asks the capture activity
     * to write the full image there, under request code 2.
     */
    private fun llamarCamara() {

        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        val folder = File(Environment.getExternalStorageDirectory(), "tribuna")
        // The result is not checked, and an existing folder is left as it is.
        folder.mkdirs()
        val file =
                File(folder, "foto.jpg")
        uri = Uri.fromFile(file)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, 2)
    }

    /**
     * Opens the image picker under request code 1 and points uri at the same foto.jpg. The file's
     * contents are filled in onActivityResult by copying the picked image.
     */
    private fun llamarGaleria() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        val folder = File(Environment.getExternalStorageDirectory(), "tribuna")
        folder.mkdirs()
        val file = File(folder, "foto.jpg")
        uri = Uri.fromFile(file)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, 1)
    }
}
