/*
 * Shows a settings screen where the user picks which of 14 headers (nine towns and five streaming
 * or catalog tiles) to get notifications for, and saves the choice to the server and to
 * preferences. Each tile's selected state lives only in its container's background: the tile is
 * selected when that background is the `borderFull` instance. On view creation the text is sized,
 * both borders are loaded, and the saved digit string from "token_cabeceras" selects the matching
 * tiles. Taps flip a tile's border and image, and the save button sends a string with one digit
 * per header to `RESTHelper`. The fragment itself receives the result through `subscriptionOK` and
 * `subscriptionKO`.
 */
package com.velvenex.tribuna.modules.fragment.notificaciones

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.velvenex.tribuna.GlideApp
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.helpers.interfaces.TribunaSubscriptionListener
import com.velvenex.tribuna.helpers.pojos.tribuna.RegisterResponser
import com.velvenex.tribuna.helpers.rest.RESTHelper
import com.velvenex.tribuna.modules.fragment.BaseFragment
import com.velvenex.tribuna.utils.VelvenexGeneralHelper

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.fragment_notificaciones.view.*

class NotificacionesFragment : BaseFragment(), TribunaSubscriptionListener {

	// Marks a selected tile. The listener and `getTokenCabeceras` test selection with `==` against
	// this field, so the exact drawable assigned here must be the one placed on the views. If
	// `act` was null during `setUpViews`, it stays null and only a null background would count as
	// selected.
	private var borderFull: Drawable? = null
	// Unselected border, set when a selected tile is tapped. It is never compared against, so
	// anything other than `borderFull` reads as unselected.
	private var borderVacio: Drawable? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		// Inflate the fragment_notificaciones.
		return inflater.inflate(R.layout.fragment_notificaciones, container, false)
	}

	// `setUpViews` runs before the listeners are attached, so saved selections are shown before
	// any tap can flip them.
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setUpViews()
		setUpListeners()
	}

	// The borders must be loaded before `inicializarCabeceras`, because it assigns `borderFull`,
	// and every later state check compares against that same instance.
	private fun setUpViews() {
		// Applies the user's chosen text size scale, stored globally in `ConstantHelper`, before
		// the tiles are restored.
		cambiarTamano(ConstantHelper.tamanoSelect)
		act?.let {
			borderFull = VelvenexGeneralHelper.getDrawable(it, R.drawable.borde_noti_full)
			borderVacio = VelvenexGeneralHelper.getDrawable(it, R.drawable.borde_write_noti)
		}
		inicializarCabeceras()
	}

	// All 14 tiles share one listener that dispatches on the tapped view's id. Close and save get
	// their own lambdas.
	private fun setUpListeners() {
		requireView().imgNotiAvila.setOnClickListener(listener)
		requireView().imgNotiBurgos.setOnClickListener(listener)
		requireView().imgNotiLeon.setOnClickListener(listener)
		requireView().imgNotiPalencia.setOnClickListener(listener)
		requireView().imgNotiSalamanca.setOnClickListener(listener)
		requireView().imgNotiSegovia.setOnClickListener(listener)
		requireView().imgNotiSoria.setOnClickListener(listener)
		requireView().imgNotiValladolid.setOnClickListener(listener)
		requireView().imgNotiZamora.setOnClickListener(listener)
		requireView().imgNotiNetflix.setOnClickListener(listener)
		requireView().imgNotiHBO.setOnClickListener(listener)
		requireView().imgNotiPrimeVideo.setOnClickListener(listener)
		requireView().imgNotiDisney.setOnClickListener(listener)
		requireView().imgNotiCatalogs.setOnClickListener(listener)
		requireView().iconCloseNoti.setOnClickListener { act?.onBackPressed() }
		// Uses the stored "token_tribuna", or an empty string if the activity is not a
		// `MainActivity` or the key is missing, and the digit string read from the tiles at the
		// time of the tap. Passing `this` routes the server result to `subscriptionOK` or
		// `subscriptionKO`. Preferences change only on success.
		requireView().btnGuardarNoti.setOnClickListener {
			RESTHelper.getInstance().subscribeToHeaders(this, (act as? MainActivity)?.getPreferences()?.getString("token_tribuna", "")?:"", obtenerStrCabeceras())
		}
	}

	// Runs on every resume, not just the first, so returning from another screen marks section 12
	// as current again.
	override fun onResume() {
		super.onResume()
		(act as? MainActivity)?.setCurrentSection(12)
	}

	// Restores the selection from a digit string, where position i belongs to `cabecerasOrden[i]`.
	// With no saved value the default is 12 zeros. Neither default nor saved value is checked
	// against the header count.
	private fun inicializarCabeceras() {
		val cabeceras = ConstantHelper.cabecerasOrden
		var strCabeceras = ((act as? MainActivity)?.getPreferences()?.getString("token_cabeceras", "000000000000")?:"000000000000")
		// Pads shorter saved strings. A 9-character value such as "101000000" becomes
		// "101000000000" here, then the next line adds "00" to make 14 characters. The two `if`s
		// must stay in this order so that 9 reaches 14 in one pass. A 12-character value,
		// including the default, gains only the final "00".
		if (strCabeceras.length == 9) strCabeceras += "000"
		if (strCabeceras.length == 12) strCabeceras += "00"

		for (i in cabeceras.indices) {
			// Only the digit 1 selects a tile, and 0 leaves it untouched, so tiles not marked keep
			// the background from the layout. Positions are read in the same order
			// `obtenerStrCabeceras` writes them, so saving and reloading round-trip.
			if (("" + strCabeceras[i]).toInt() == 1) {
				inicioCabecera(cabeceras[i].id)
			}
		}
	}

	// Builds one digit per entry of `cabecerasOrden`, in order. For example, if only the first and
	// third tiles are selected, the result starts "101" followed by zeros. An id outside 1–14 adds
	// nothing, which shortens the string and shifts the positions after it.
	private fun obtenerStrCabeceras(): String {
		val cabeceras = ConstantHelper.cabecerasOrden
		var strCabeceras = ""

		for (cabecera in cabeceras) {
			strCabeceras += getTokenCabeceras(cabecera.id)
		}

		return strCabeceras
	}

	// Toggles one tile. If its container shows `borderFull`, it switches to `borderVacio` and the
	// overlay image. Any other background, including the layout default, switches to `borderFull`
	// and the full image, so the first tap on an unmarked tile selects it. Nothing happens while
	// `act` is null. Every branch below follows this same pattern for its own tile.
	private val listener: View.OnClickListener = View.OnClickListener {

		act?.also { activity ->

			when (it.id) {
				R.id.imgNotiSalamanca -> {
					// Compares drawable instances, so the state is read from the same field
					// `getTokenCabeceras` reads. A new case must use the same `Content` and image
					// pair as its entries there and in `inicioCabecera`.
					if (requireView().imgNotiSalamancaContent.background == borderFull) {
						requireView().imgNotiSalamancaContent.background = borderVacio
						GlideApp.with(activity).load(R.drawable.salamanca_overlay).into(requireView().imgNotiSalamanca)
					} else {
						requireView().imgNotiSalamancaContent.background = borderFull
						GlideApp.with(activity).load(R.drawable.salamanca_full).into(requireView().imgNotiSalamanca)
					}
				}

				R.id.imgNotiAvila -> {
					if (requireView().imgNotiAvilaContent.background == borderFull) {
						requireView().imgNotiAvilaContent.background = borderVacio

						GlideApp.with(activity).load(R.drawable.avila_overlay).into(requireView().imgNotiAvila)
					} else {
						requireView().imgNotiAvilaContent.background = borderFull
						GlideApp.with(activity).load(R.drawable.avila_full).into(requireView().imgNotiAvila)
					}
				}

				R.id.imgNotiValladolid -> {
					if (requireView().imgNotiValladolidContent.background == borderFull) {
						requireView().imgNotiValladolidContent.background = borderVacio
						GlideApp.with(activity).load(R.drawable.valladolid_overlay).into(requireView().imgNotiValladolid)
					} else {
						requireView().imgNotiValladolidContent.background = borderFull
						GlideApp.with(activity).load(R.drawable.valladolid_full).into(requireView().imgNotiValladolid)
					}
				}

				R.id.imgNotiPalencia -> {
					if (requireView().imgNotiPalenciaContent.background == borderFull) {
						requireView().imgNotiPalenciaContent.background = borderVacio
						GlideApp.with(activity).load(R.drawable.palencia_overlay).into(requireView().imgNotiPalencia)
					} else {
						requireView().imgNotiPalenciaContent.background = borderFull
						GlideApp.with(activity).load(R.drawable.palencia_full).into(requireView().imgNotiPalencia)
					}
				}

				R.id.imgNotiSegovia -> {
					if (requireView().imgNotiSegoviaContent.background == borderFull) {
						requireView().imgNotiSegoviaContent.background = borderVacio
						GlideApp.with(activity).load(R.drawable.segovia_overlay).into(requireView().imgNotiSegovia)
					} else {
						requireView().imgNotiSegoviaContent.background = borderFull
						GlideApp.with(activity).load(R.drawable.segovia_full).into(requireView().imgNotiSegovia)
					}
				}

				R.id.imgNotiLeon -> {
					if (requireView().imgNotiLeonContent.background == borderFull) {
						requireView().imgNotiLeonContent.background = borderVacio
						GlideApp.with(activity).load(R.drawable.leon_overlay).into(requireView().imgNotiLeon)
					} else {
						requireView().imgNotiLeonContent.background = borderFull
						GlideApp.with(activity).load(R.drawable.leon_full).into(requireView().imgNotiLeon)
					}
				}

				R.id.imgNotiBurgos -> {
					if (requireView().imgNotiBurgosContent.background == borderFull) {
						requireView().imgNotiBurgosContent.background = borderVacio
						GlideApp.with(activity).load(R.drawable.burgos_overlay).into(requireView().imgNotiBurgos)
					} else {
						requireView().imgNotiBurgosContent.background = borderFull
						GlideApp.with(activity).load(R.drawable.burgos_full).into(requireView().imgNotiBurgos)
					}
				}

				R.id.imgNotiSoria -> {
					if (requireView().imgNotiSoriaContent.background == borderFull) {
						requireView().imgNotiSoriaContent.background = borderVacio
						GlideApp.with(activity).load(R.drawable.soria_overlay).into(requireView().imgNotiSoria)
					} else {
						requireView().imgNotiSoriaContent.background = borderFull
						GlideApp.with(activity).load(R.drawable.soria_full).into(requireView().imgNotiSoria)
					}
				}

				R.id.imgNotiZamora -> {
					if (requireView().imgNotiZamoraContent.background == borderFull) {
						requireView().imgNotiZamoraContent.background = borderVacio
						GlideApp.with(activity).load(R.drawable.zamora_overlay).into(requireView().imgNotiZamora)
					} else {
						requireView().imgNotiZamoraContent.background = borderFull
						GlideApp.with(activity).load(R.drawable.zamora_full).into(requireView().imgNotiZamora)
					}
				}

				R.id.imgNotiNetflix -> {
					if (requireView().imgNotiNetflixContent.background == borderFull) {
						requireView().imgNotiNetflixContent.background = borderVacio
						GlideApp.with(activity).load(R.drawable.netflix_overlay).into(requireView().imgNotiNetflix)
					} else {
						requireView().imgNotiNetflixContent.background = borderFull
						GlideApp.with(activity).load(R.drawable.netflix_full).into(requireView().imgNotiNetflix)
					}
				}

				R.id.imgNotiHBO -> {
					if (requireView().imgNotiHBOContent.background == borderFull) {
						requireView().imgNotiHBOContent.background = borderVacio
						GlideApp.with(activity).load(R.drawable.hbo_overlay).into(requireView().imgNotiHBO)
					} else {
						requireView().imgNotiHBOContent.background = borderFull
						GlideApp.with(activity).load(R.drawable.hbo_full).into(requireView().imgNotiHBO)
					}
				}

				R.id.imgNotiPrimeVideo -> {
					if (requireView().imgNotiPrimeVideoContent.background == borderFull) {
						requireView().imgNotiPrimeVideoContent.background = borderVacio
						GlideApp.with(activity).load(R.drawable.prime_video_overlay).into(requireView().imgNotiPrimeVideo)
					} else {
						requireView().imgNotiPrimeVideoContent.background = borderFull
						GlideApp.with(activity).load(R.drawable.prime_video_full).into(requireView().imgNotiPrimeVideo)
					}
				}

				R.id.imgNotiDisney -> {
					if (requireView().imgNotiDisneyContent.background == borderFull) {
						requireView().imgNotiDisneyContent.background = borderVacio
						GlideApp.with(activity).load(R.drawable.disney_overlay).into(requireView().imgNotiDisney)
					} else {
						requireView().imgNotiDisneyContent.background = borderFull
						GlideApp.with(activity).load(R.drawable.disney_full).into(requireView().imgNotiDisney)
					}
				}

				R.id.imgNotiCatalogs -> {
					if (requireView().imgNotiCatalogsContent.background == borderFull) {
						requireView().imgNotiCatalogsContent.background = borderVacio
						GlideApp.with(activity).load(R.drawable.catalogs_overlay).into(requireView().imgNotiCatalogs)
					} else {
						requireView().imgNotiCatalogsContent.background = borderFull
						GlideApp.with(activity).load(R.drawable.catalogs_full).into(requireView().imgNotiCatalogs)
					}
				}

			}
		}

	}


	// Maps a header id to "1" if its tile shows `borderFull`, otherwise "0". The id-to-tile
	// pairing (1 Salamanca … 14 Catalogs) must match `inicioCabecera`. Any other id returns ""
	// instead of a digit.
	private fun getTokenCabeceras(idCabecera: Int): String {
		return when (idCabecera) {
			1 -> if (requireView().imgNotiSalamancaContent.background == borderFull) "1" else "0"
			2 -> if (requireView().imgNotiAvilaContent.background == borderFull) "1" else "0"
			3 -> if (requireView().imgNotiValladolidContent.background == borderFull) "1" else "0"
			4 -> if (requireView().imgNotiPalenciaContent.background == borderFull) "1" else "0"
			5 -> if (requireView().imgNotiSegoviaContent.background == borderFull) "1" else "0"
			6 -> if (requireView().imgNotiLeonContent.background == borderFull) "1" else "0"
			7 -> if (requireView().imgNotiBurgosContent.background == borderFull) "1" else "0"
			8 -> if (requireView().imgNotiSoriaContent.background == borderFull) "1" else "0"
			9 -> if (requireView().imgNotiZamoraContent.background == borderFull) "1" else "0"
			10 -> if (requireView().imgNotiNetflixContent.background == borderFull) "1" else "0"
			11 -> if (requireView().imgNotiHBOContent.background == borderFull) "1" else "0"
			12 -> if (requireView().imgNotiPrimeVideoContent.background == borderFull) "1" else "0"
			13 -> if (requireView().imgNotiDisneyContent.background == borderFull) "1" else "0"
			14 -> if (requireView().imgNotiCatalogsContent.background == borderFull) "1" else "0"
			else -> ""
		}
	}

	// Only selects: it sets `borderFull` and loads the full image for the tile with this id. Ids
	// outside 1–14 are ignored, and nothing happens while `act` is null.
	private fun inicioCabecera(idCabecera: Int) {
		act?.also { activity ->
			when (idCabecera) {
				1 -> {
					requireView().imgNotiSalamancaContent.background = borderFull
					GlideApp.with(activity).load(R.drawable.salamanca_full).into(requireView().imgNotiSalamanca)
				}

				2 -> {
					requireView().imgNotiAvilaContent.background = borderFull
					GlideApp.with(activity).load(R.drawable.avila_full).into(requireView().imgNotiAvila)
				}

				3 -> {
					requireView().imgNotiValladolidContent.background = borderFull
					GlideApp.with(activity).load(R.drawable.valladolid_full).into(requireView().imgNotiValladolid)
				}

				4 -> {
					requireView().imgNotiPalenciaContent.background = borderFull
					GlideApp.with(activity).load(R.drawable.palencia_full).into(requireView().imgNotiPalencia)
				}

				5 -> {
					requireView().imgNotiSegoviaContent.background = borderFull
					GlideApp.with(activity).load(R.drawable.segovia_full).into(requireView().imgNotiSegovia)
				}

				6 -> {
					requireView().imgNotiLeonContent.background = borderFull
					GlideApp.with(activity).load(R.drawable.leon_full).into(requireView().imgNotiLeon)
				}

				7 -> {
					requireView().imgNotiBurgosContent.background = borderFull
					GlideApp.with(activity).load(R.drawable.burgos_full).into(requireView().imgNotiBurgos)
				}

				8 -> {
					requireView().imgNotiSoriaContent.background = borderFull
					GlideApp.with(activity).load(R.drawable.soria_full).into(requireView().imgNotiSoria)
				}

				9 -> {
					requireView().imgNotiZamoraContent.background = borderFull
					GlideApp.with(activity).load(R.drawable.zamora_full).into(requireView().imgNotiZamora)
				}

				10 -> {
					requireView().imgNotiNetflixContent.background = borderFull
					GlideApp.with(activity).load(R.drawable.netflix_full).into(requireView().imgNotiNetflix)
				}

				11 -> {
					requireView().imgNotiHBOContent.background = borderFull
					GlideApp.with(activity).load(R.drawable.hbo_full).into(requireView().imgNotiHBO)
				}

				12 -> {
					requireView().imgNotiPrimeVideoContent.background = borderFull
					GlideApp.with(activity).load(R.drawable.prime_video_full).into(requireView().imgNotiPrimeVideo)
				}

				13 -> {
					requireView().imgNotiDisneyContent.background = borderFull
					GlideApp.with(activity).load(R.drawable.disney_full).into(requireView().imgNotiDisney)
				}

				14 -> {
					requireView().imgNotiCatalogsContent.background = borderFull
					GlideApp.with(activity).load(R.drawable.catalogs_full).into(requireView().imgNotiCatalogs)
				}
			}
		}

	}

	// Scales text from two base dimensions through `ConstantHelper.calcularSize`, using the level
	// in `idTamano`. The tile labels use the `texto_bold` base, while the save button and title
	// use `ts18`. `getDimension` returns pixels, so sizes are set with `COMPLEX_UNIT_PX` to avoid
	// applying the density a second time.
	private fun cambiarTamano(idTamano: Int) {
		act?.also { activity ->
			val tamanoTextboldtmp = activity.resources.getDimension(R.dimen.texto_bold)
			val tamanoTextDefaulttmp = activity.resources.getDimension(R.dimen.ts18)

			requireView().textNotiAvila.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tamanoTextboldtmp))
			requireView().textNotiBurgos.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tamanoTextboldtmp))
			requireView().textNotiLeon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tamanoTextboldtmp))
			requireView().textNotiPalencia.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tamanoTextboldtmp))
			requireView().textNotiSalamanca.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tamanoTextboldtmp))
			requireView().textNotiSegovia.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tamanoTextboldtmp))
			requireView().textNotiSoria.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tamanoTextboldtmp))
			requireView().textNotiValladolid.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tamanoTextboldtmp))
			requireView().textNotiZamora.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tamanoTextboldtmp))
			requireView().textNotiNetflix.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tamanoTextboldtmp))
			requireView().textNotiHBO.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tamanoTextboldtmp))
			requireView().textNotiPrimeVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tamanoTextboldtmp))
			requireView().textNotiDisney.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tamanoTextboldtmp))
			requireView().textNotiCatalogs.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tamanoTextboldtmp))
			requireView().btnGuardarNoti.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tamanoTextDefaulttmp))
			requireView().textTituNoti.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConstantHelper.calcularSize(idTamano, tamanoTextDefaulttmp))
		}

	}

	// Shows a success toast and stores the selection as "token_cabeceras", which
	// `inicializarCabeceras` reads next time. The string is recomputed from the tiles as they are
	// when the response arrives, not taken from the request. Nothing is stored unless the activity
	// is a `MainActivity`.
	override fun subscriptionOK(responser: RegisterResponser) {
		act?.also { activity->
			Toasty.success(activity, getString(R.string.suscrito), Toast.LENGTH_SHORT, true).show()
			val editor = if(act is MainActivity) (act as MainActivity).getPreferences()?.edit() else null
			editor?.putString("token_cabeceras", obtenerStrCabeceras())
			// `apply` writes the preferences in the background, and the toast is already shown.
			editor?.apply()
		}
	}

	// Only shows an error toast and ignores the message. Preferences are not touched, so the next
	// visit restores the last selection saved successfully.
	override fun subscriptionKO(error: String) {
		act?.also {
			Toasty.error(it, getString(R.string.error_subscrito), Toast.LENGTH_SHORT, true).show()
		}
	}

	companion object {

		/**
		 * Creates the fragment with an empty argument bundle. No arguments are read, because all
		 * state comes from preferences.
		 */
		fun newInstance(): NotificacionesFragment {

			val args = Bundle()
			val fragment = NotificacionesFragment()
			fragment.arguments = args
			return fragment
		}
	}


}
