/*
 * Hosts a toolbar, a navigation drawer with a section list, and one fragment container whose
 * screens are picked by number. A menu tap pops every back-stack entry, then crearFragment builds
 * the numbered fragment, mostrarFragment adds it over the hidden one below, and notificar reports
 * the screen through notifySection. Section, text-size, camera and gallery requests reach the
 * fragments as EventBus posts, not as direct calls. Permission requests carry codes 1 to 3, so
 * that onRequestPermissionsResult can repeat the call that asked. Weather comes in two REST steps:
 * the location's answer gives a URL whose last path segment fetches that municipality's forecast.
 */
package com.velvenex.tribuna

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.eggheadgames.siren.Siren
import com.eggheadgames.siren.SirenVersionCheckType
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.interfaces.AemetWeatherListener
import com.velvenex.tribuna.helpers.interfaces.OnClickSecMenu
import com.velvenex.tribuna.helpers.interfaces.TribunaSeccionesListener
import com.velvenex.tribuna.helpers.pojos.aemet.DatosMunicipio
import com.velvenex.tribuna.helpers.pojos.aemet.TiempoHorario
import com.velvenex.tribuna.helpers.pojos.tribuna.BackToCoverEvent
import com.velvenex.tribuna.helpers.pojos.tribuna.CameraCall
import com.velvenex.tribuna.helpers.pojos.tribuna.ClickSeccion
import com.velvenex.tribuna.helpers.pojos.tribuna.GaleryCall
import com.velvenex.tribuna.helpers.pojos.tribuna.News
import com.velvenex.tribuna.helpers.pojos.tribuna.Post
import com.velvenex.tribuna.helpers.pojos.tribuna.Relacionada
import com.velvenex.tribuna.helpers.pojos.tribuna.Secciones
import com.velvenex.tribuna.helpers.pojos.tribuna.TamanoEvent
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.modules.adapter.AdapterSeccionMenu
import com.velvenex.tribuna.modules.fragment.blogs.AnadirCommentPostFragment
import com.velvenex.tribuna.modules.fragment.blogs.BlogsFragment
import com.velvenex.tribuna.modules.fragment.blogs.DetalleBlogFragment
import com.velvenex.tribuna.modules.fragment.estado.EstadoFragment
import com.velvenex.tribuna.modules.fragment.facebook.FacebookFragment
import com.velvenex.tribuna.modules.fragment.misNoticias.AddNoticeFragment
import com.velvenex.tribuna.modules.fragment.misNoticias.MisNoticiasFragment
import com.velvenex.tribuna.modules.fragment.noticias.AnadirCommentFragment
import com.velvenex.tribuna.modules.fragment.noticias.DetalleNewsFragment
import com.velvenex.tribuna.modules.fragment.noticias.NewsFragment
import com.velvenex.tribuna.modules.fragment.noticias.NoticiasFragment
import com.velvenex.tribuna.modules.fragment.notificaciones.NotificacionesFragment
import com.velvenex.tribuna.modules.fragment.twitter.TwitterFragment
import com.velvenex.tribuna.utils.VelvenexGeneralHelper
import com.yarolegovich.lovelydialog.LovelyCustomDialog
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Main screen: a toolbar, a side menu and R.id.contentFragment, which shows the numbered screens:
 * 1 Twitter, 2 status page, 3 Facebook, 4 front page, 5 news pager, 6 news comment, 7 blogs,
 * 8 post pager, 9 My news, 10 post comment, 11 send news, 12 notifications, 13 one news item.
 */
class MainActivity : SCORActivity(), OnClickSecMenu, TribunaSeccionesListener, AemetWeatherListener {

    // Fields with explicit accessors, as the fragments use both the property and the function forms.
    @JvmField
    var currentSection = 4
    /**
     * The app's private preferences file named after the package, the same file ConstantHelper
     * reads for the header; it is set in onCreate, so it is null before then.
     */
    @JvmField
    var preferences: SharedPreferences? = null
    /**
     * Set by volverPortada when the front page is not resumed and so cannot get BackToCoverEvent
     * at once.
     */
    var shouldLoadCover = false
    /**
     * Created in onCreate; onActivityResult passes every result to it, whatever the request code.
     */
    var mTwitterAuthClient: TwitterAuthClient? = null
    // The news item shown on its own (13): from a push or a related link.
    private var noticiaSola: News? = null
    /**
     * Starts empty; seccionesOK fills it, and the text-size dialog notifies it so the entries
     * redraw at the new size.
     */
    private var adapterSecciones: AdapterSeccionMenu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        preferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        mTwitterAuthClient = TwitterAuthClient()
        setUpMenu()
        // Only a first creation loads the front page, opens a pushed item and checks the version.
        // After a recreation the fragment manager restores the screens itself, and loading again
        // would stack a second front page.
        if (savedInstanceState == null) {
            // Loaded first, so the pushed item below goes on the back stack above it, and Back
            // returns to the front page.
            loadFragment(4)
            // A push opens its news item over the front page.
            intent.getStringExtra("id")?.let { idNews ->
                mostrarNoticia(News().apply {
                    id = idNews
                    firstImageDetailUrl = intent.getStringExtra("first_image_detail_url")
                    title = intent.getStringExtra("message")
                    // A missing or non-numeric extra gives 0: "12" becomes 12, "x" becomes 0.
                    siteId = intent.getStringExtra("site_id")?.toIntOrNull() ?: 0
                    isNotificacion = true
                })
            }
            val siren = Siren.getInstance(applicationContext)
            siren.setSirenListener(SirenListener())
            // The "siren.url" system property replaces the default address, tribunaUrl followed by
            // "apps/version.json", when it is set.
            siren.checkVersion(this, SirenVersionCheckType.IMMEDIATELY,
                    System.getProperty("siren.url") ?: RESTHelper.getInstance().tribunaUrl + "apps/version.json")
        }
        // Runs on every creation, recreations included. Without location permission it asks with
        // code 3 and returns.
        cargarTiempo()
    }

    private fun setUpMenu() {
        btnMenu.setOnClickListener { drawerMain.openDrawer(GravityCompat.START) }
        menuPortada.alPulsar { volverPortada() }
        menuBlogs.alPulsar { abrirMenu(7) }
        menuTwitter.alPulsar {
            abrirMenu(1)
            // The Twitter screen opens either way. With no active session the login modal is also
            // shown over it.
            if (TwitterCore.getInstance().sessionManager.activeSession == null) {
                contentLoginModal.visibility = View.VISIBLE
            }
        }
        menuFacebook.alPulsar { abrirMenu(3) }
        menuEstado.alPulsar { abrirMenu(2) }
        menuMisNoticias.alPulsar { abrirMenu(9) }
        menuNotificaciones.alPulsar { abrirMenu(12) }
        menuCabecera.alPulsar {
            startActivity(Intent(this, CabecerasActivity::class.java).putExtra("cabecera_cerrar", true))
        }
        menuTamano.alPulsar { mostrarDialogTamano() }
        menuContacto.alPulsar { mostrarContacto() }
        btnLoginModal.setOnClickListener(GestionarLoginClickListener(this))
        btnCerrarModal.setOnClickListener { contentLoginModal.visibility = View.GONE }

        // The list is empty until the REST answer arrives through seccionesOK.
        adapterSecciones = AdapterSeccionMenu(this, ArrayList(), this)
        recyclerSecciones.layoutManager = LinearLayoutManager(this)
        recyclerSecciones.adapter = adapterSecciones
        // Headers 10 and up have no sections, as in NoticiasFragment.
        if (ConstantHelper.idCabecera < 10) {
            // With no header stored, idCabecera is 0, which is below 10, so the sections are still
            // requested.
            RESTHelper.getInstance().getSecciones(this, ConstantHelper.idCabecera)
        }

        // Back shows the screen below again without resuming it, so its section is set here.
        supportFragmentManager.addOnBackStackChangedListener {
            val actual = supportFragmentManager.findFragmentById(R.id.contentFragment)
            // After a pop, the front page shown again means section 4 once more.
            if (actual is NoticiasFragment) currentSection = 4
            // Every screen but NewsFragment gets the toolbar back.
            if (actual !is NewsFragment) toolbarMain.visibility = View.VISIBLE
        }
    }

    /**
     * Each menu entry closes the drawer before running its action.
     */
    private fun View.alPulsar(accion: () -> Unit) = setOnClickListener {
        drawerMain.closeDrawers()
        accion()
    }

    // Menu screens open over the front page, which is all that stays below them.
    private fun abrirMenu(n: Int) {
        // Pops every back-stack entry at once. The root front page stays, because it was added
        // without addToBackStack. Doing this immediately matters: mostrarFragment then finds the
        // front page as the shown fragment, not a screen about to be popped.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        loadFragment(n)
    }

    private fun volverPortada() {
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val portada = supportFragmentManager.findFragmentById(R.id.contentFragment)
        // The event is posted only while the front page is resumed; otherwise the flag is left for
        // it.
        if (portada is NoticiasFragment && portada.isResumed) {
            EventBus.getDefault().post(BackToCoverEvent())
        } else {
            shouldLoadCover = true
        }
        // Reported here, since no fragment is loaded on this path.
        notificar(4)
    }

    // The position is the carousel's: the front page first, then the sections (seccionesOK).
    override fun onClickSeccion(position: Int) {
        drawerMain.closeDrawers()
        // The pop comes first, so the front page is the shown screen when ClickSeccion is posted.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        EventBus.getDefault().post(ClickSeccion(position))
    }

    // Same entries and order as NoticiasFragment's carousel.
    override fun seccionesOK(secciones: MutableList<Secciones>) {
        val portada = Secciones()
        portada.name = getString(R.string.portada)
        // Sections that have no root section id are dropped. Example: A (root "1"), B (root null),
        // C (root "") give [portada, A], so menu position 1 is A.
        adapterSecciones?.setList(listOf(portada) + secciones.filter { !it.rootSectionId().isNullOrEmpty() })
    }

    /**
     * On failure the menu keeps its empty list.
     */
    override fun seccionesKO(error: String) {}

    fun loadFragment(n: Int) {
        mostrarFragment(n, crearFragment(n))
    }

    /**
     * The transition name also goes into the fragment's arguments, and mostrarFragment registers
     * the view as a shared element under the same name.
     */
    fun loadFragmentWithTransaction(n: Int, view: View, transitionName: String) {
        val fragment = crearFragment(n)
        fragment.arguments = Bundle().apply { putString("transitionName", transitionName) }
        mostrarFragment(n, fragment, view, transitionName)
    }

    /**
     * Any other number, 4 and 0 included, gives the front page.
     */
    private fun crearFragment(n: Int): Fragment = when (n) {
        1 -> TwitterFragment.newInstance()
        2 -> EstadoFragment.newInstance()
        3 -> FacebookFragment.newInstance()
        5 -> DetalleNewsFragment.newInstance()
        6 -> AnadirCommentFragment.newInstance()
        7 -> BlogsFragment.newInstance()
        8 -> DetalleBlogFragment.newInstance()
        9 -> MisNoticiasFragment.newInstance()
        10 -> AnadirCommentPostFragment.newInstance()
        11 -> AddNoticeFragment.newInstance()
        12 -> NotificacionesFragment.newInstance()
        // Reached through mostrarNoticia, which sets noticiaSola first; the !! throws if it was
        // never set.
        13 -> NewsFragment.newInstance(noticiaSola!!, "")
        else -> NoticiasFragment.newInstance(0)
    }

    // The first screen is the root. Each later one hides the one below, which stays started and
    // keeps its events, and goes on the back stack, so Back shows the one below again.
    private fun mostrarFragment(n: Int, fragment: Fragment, vista: View? = null, nombre: String? = null) {
        val transaction = supportFragmentManager.beginTransaction()
        // A name must come with every view; loadFragmentWithTransaction always passes both.
        vista?.let { transaction.addSharedElement(it, nombre!!) }
        val actual = supportFragmentManager.findFragmentById(R.id.contentFragment)
        if (actual == null) {
            // commitNow puts the root in place at once. When onCreate goes on to open a pushed
            // item, that item then finds the front page, hides it and goes on the back stack. With
            // commit it would find nothing and be added as a second root.
            transaction.add(R.id.contentFragment, fragment).commitNow()
        } else {
            // commit runs later, so notificar below reports before the fragment is attached.
            transaction.hide(actual).add(R.id.contentFragment, fragment).addToBackStack(null).commit()
        }
        notificar(n)
    }

    private fun notificar(n: Int) {
        // Screens 2, 6, 10 and 12 report nothing.
        when (n) {
            1 -> notifySection(AppSection.TWITTER)
            3 -> notifySection(AppSection.FACEBOOK)
            4 -> notifySection(AppSection.NEWS)
            // The slug is null when the position is out of range or the entry there is not a News.
            5 -> notifySection(AppSection.NEW, (ConstantHelper.listaNews.getOrNull(ConstantHelper.idNewsPosition) as? News)?.slug)
            7 -> notifySection(AppSection.BLOGS)
            8 -> notifySection(AppSection.POST, (ConstantHelper.listaPost.getOrNull(ConstantHelper.idPostPosition) as? Post)?.identifier)
            9, 11 -> notifySection(AppSection.YOUR_NEWS)
            13 -> notifySection(AppSection.NEW, noticiaSola?.slug)
        }
    }

    private fun mostrarNoticia(news: News) {
        // Replaced on every call. Each NewsFragment already received its own News when it was
        // created.
        noticiaSola = news
        loadFragment(13)
    }

    // NewsFragment sets section 13 for a news item that is both related and opened on its own.
    fun cargarNoticiaRelacionada(rel: Relacionada) {
        mostrarNoticia(News().apply {
            // Only the id and title are copied from the related item.
            id = rel.id
            title = rel.title
            isRelacionada = true
            isNotificacion = true
        })
    }

    // TwitterFragment takes the signed-in session, now TwitterCore's active one, when it is created.
    @Suppress("UNUSED_PARAMETER")
    fun cargarLoginTwitter(session: TwitterSession) {
        // Rebuilds the Twitter screen over the front page.
        abrirMenu(1)
    }

    fun setCurrentSection(n: Int) {
        currentSection = n
    }

    fun getCurrentSection() = currentSection

    fun getPreferences() = preferences

    fun widthDisplay() = VelvenexGeneralHelper.getScreenWidth(this)

    /**
     * Just a visibility switch with no count, so one ocultarCargando hides it however many times
     * it was shown.
     */
    fun mostrarCargando() {
        contentCargando.visibility = View.VISIBLE
    }

    fun ocultarCargando() {
        contentCargando.visibility = View.GONE
    }

    fun ocultarToolbar() {
        toolbarMain.visibility = View.GONE
    }

    // Counts the comments sent from this device.
    fun addCommnetToPreferences() {
        // Reads the count (0 when absent) and writes it back plus one, so 2 becomes 3; apply saves
        // it asynchronously.
        preferences?.let { it.edit().putInt("comentarios", it.getInt("comentarios", 0) + 1).apply() }
    }

    // AddNoticeFragment opens the picker and the camera itself, so that their results reach it.
    fun llamarGaleria() {
        // Code 1: the gallery needs only storage permission.
        if (conPermisos(1, Manifest.permission.WRITE_EXTERNAL_STORAGE)) EventBus.getDefault().post(GaleryCall())
    }

    fun llamarCamera() {
        // Code 2: the camera needs both, and it posts only when both are granted.
        if (conPermisos(2, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EventBus.getDefault().post(CameraCall())
        }
    }

    // True when all are granted; otherwise asks for the rest, and the call with this code is
    // repeated once they are granted.
    private fun conPermisos(codigo: Int, vararg permisos: String): Boolean {
        // Only the missing permissions are requested. Example: camera granted and storage not
        // gives a request for storage alone under code 2.
        val faltan = permisos.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (faltan.isNotEmpty()) ActivityCompat.requestPermissions(this, faltan.toTypedArray(), codigo)
        // False while asking, so the caller does nothing now and the granted result repeats the
        // call.
        return faltan.isEmpty()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, for example from a cancelled request, or any single denial drops the
        // call.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            when (requestCode) {
                1 -> llamarGaleria()
                2 -> llamarCamera()
                3 -> cargarTiempo()
            }
        }
    }

    // The fragments' own requests (camera, gallery) reach them through super. Twitter's sign-in
    // (request code 140) belongs to the activity, so it is handed to the screen shown.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Gets every result, whatever its code.
        mTwitterAuthClient?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 140) {
            supportFragmentManager.findFragmentById(R.id.contentFragment)?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // An open drawer takes Back first. Otherwise the back stack pops, and at the root super
        // finishes the activity.
        if (drawerMain.isDrawerOpen(GravityCompat.START)) drawerMain.closeDrawers() else super.onBackPressed()
    }

    // Size levels 1 to 4, in the order of the dialog's buttons.
    private fun mostrarDialogTamano() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_tamano, null)
        val radio = view.findViewById<RadioGroup>(R.id.radioTamano)
        (radio.getChildAt(ConstantHelper.tamanoSelect - 1) as? RadioButton)?.isChecked = true
        radio.setOnCheckedChangeListener { group, checkedId ->
            ConstantHelper.tamanoSelect = group.indexOfChild(group.findViewById(checkedId)) + 1
            adapterSecciones?.notifyDataSetChanged()
            // Posted so that the screens already open resize. The level lives only in
            // ConstantHelper's memory.
            EventBus.getDefault().post(TamanoEvent(ConstantHelper.tamanoSelect))
        }
        val dialog = LovelyCustomDialog(this)
        dialog.setView(view)
                .setTopColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.mini_tribuna)
                .setListener(R.id.btnCerrarTamano, MostarDialogTextSizeDismissListener(dialog))
                .setCancelable(true)
                .show()
    }

    private fun mostrarContacto() {
        val view = LayoutInflater.from(this).inflate(R.layout.item_contacto, null)
        // Same layout as ConstantHelper's dialogs, but here all three buttons stay visible.
        view.findViewById<TextView>(R.id.textContent).setText(R.string.main_contacto_texto)
        view.findViewById<TextView>(R.id.textViewContacto).setText(R.string.main_mail_tribuna)
        val dialog = LovelyCustomDialog(this)
        dialog.setView(view)
                .setTopColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.mini_tribuna)
                .setListener(R.id.btnContactoTribuna) {
                    dialog.dismiss()
                    escribir(R.string.main_mail_tribuna)
                }
                .setListener(R.id.btnAppMovil) {
                    dialog.dismiss()
                    escribir(R.string.main_mail_app)
                }
                .setListener(R.id.btnCancelarCon, MostrarContactoDismissListener(dialog))
                .setCancelable(true)
                .show()
    }

    private fun escribir(mail: Int) {
        // ACTION_SENDTO with a mailto: URI offers only apps that handle mail addresses.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(mail)))
        startActivity(Intent.createChooser(intent, getString(R.string.main_contacto)))
    }

    // Weather of the device's last known location; on any failure nothing is shown.
    private fun cargarTiempo() {
        // Code 3, so a grant runs this again.
        if (!conPermisos(3, Manifest.permission.ACCESS_FINE_LOCATION)) return
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Takes the first enabled provider that has a stored fix, in the order getProviders
        // returns them. No fresh fix is requested, so with none stored nothing is shown.
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.firstOrNull() ?: return
        RESTHelper.getInstance().getWeather(this, location.latitude, location.longitude, getString(R.string.aemet_api_key), this)
    }

    override fun weatherOK(tiempo: TiempoHorario) {
        // Only the last path segment of the returned URL is passed on: ".../abc123" gives
        // "abc123".
        tiempo.datos?.let { RESTHelper.getInstance().getWeatherMunicipio(this, it.substringAfterLast('/')) }
    }

    override fun weatherKO(error: String) {}

    // Sky and temperature of the current hour today, else of the first period given.
    override fun weatherMunicipioOK(datos: DatosMunicipio) {
        val ahora = Date()
        // Locale.US gives ASCII digits in the device's time zone. The hour has two digits, so
        // 09:30 gives "09" and matches only a periodo written the same way.
        val hoy = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(ahora)
        val hora = SimpleDateFormat("HH", Locale.US).format(ahora)
        val dias = datos.prediccion?.dia ?: return
        // startsWith lets a fecha carrying a time after the date still match today.
        val dia = dias.find { it.fecha?.startsWith(hoy) == true } ?: dias.firstOrNull() ?: return
        val cielo = dia.estadoCielo.find { it.periodo == hora } ?: dia.estadoCielo.firstOrNull()
        val temperatura = dia.temperatura.find { it.periodo == hora } ?: dia.temperatura.firstOrNull()
        imgTiempo.setImageDrawable(datos.getWeatherIconText(cielo?.value, this))
        // With no temperature the text is emptied.
        txtTiempo.text = temperatura?.value?.let { "${it}º" } ?: ""
    }

    override fun weatherMunicipioKO(error: String) {}
}
