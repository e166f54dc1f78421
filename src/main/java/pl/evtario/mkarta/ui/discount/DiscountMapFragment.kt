/*
 * Shows one discount's point of sale on an embedded map, with a details panel and a button that
 * passes the coordinates to an external map app. Each fragment lifecycle callback is forwarded to
 * the MapView in the layout, starting with its onCreate in onViewCreated, which must come before
 * the later forwards. handleViews fills the panel from the navigation arguments and calls
 * setUpMap, which adds a custom bitmap marker once the map is delivered. Coordinates arrive as
 * strings; a decimal comma is turned into a dot, and missing or unparsable values fall back to
 * 0.0.
 */
package pl.evtario.mkarta.ui.discount

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.navArgs
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import org.koin.android.ext.android.inject
import pl.evtario.mkarta.R
import pl.evtario.mkarta.navigation.BackAction
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.calnovan.FormatUtil
import pl.calnovan.createBitmapFromView
import timber.log.Timber

class DiscountMapFragment : BaseFragment(R.layout.fragment_discount_map) {


    /**
     * Assigned inside the getMapAsync callback, so it stays null until the map is ready.
     */
    private var googleMap: GoogleMap? = null
    override val screenNameResId = R.string.screen_name_discount_map


    val args: DiscountMapFragmentArgs by navArgs()
    private val customNavigator: CustomNavigator by inject()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The MapView gets its own onCreate with the same saved state, before any of the onStart,
        // onResume and later forwards below reach it.
        view.findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)

        handleViews()
        bindViewModel()
    }

    override fun onStart() {
        super.onStart()
        requireView().findViewById<MapView>(R.id.mapView).onStart()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<MapView>(R.id.mapView).onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The view is gone while the fragment waits on the back stack.
        view?.findViewById<MapView>(R.id.mapView)?.onSaveInstanceState(outState)
    }

    override fun onResume() {
        requireView().findViewById<MapView>(R.id.mapView).onResume()
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<MapView>(R.id.mapView).onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        requireView().findViewById<MapView>(R.id.mapView).onLowMemory()
    }


    private fun handleViews() {

        setUpMap()
        requireView().findViewById<ImageView>(R.id.close).setOnClickListener {
            customNavigator.execute(BackAction())
        }
        with(args.discount.discount) {
            requireView().findViewById<TextView>(R.id.title).text = pos.posName
            requireView().findViewById<TextView>(R.id.distance)
                .text = args.discount.distance?.let { FormatUtil.formatDistance(it) } ?: ""
            requireView().findViewById<TextView>(R.id.address).text = "${pos.posCity}, ${pos.posAddress}"
            requireView().findViewById<TextView>(R.id.name).text = name
            // A null or blank description hides the whole view rather than leaving an empty text
            // block.
            if (!description.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.description).text = description
            } else {
                requireView().findViewById<TextView>(R.id.description).visibility = View.GONE
            }
            // For example, a latitude of "52,23" becomes 52.23, while a null or unparsable
            // longitude becomes 0.0, giving geo:0,0?q=52.23,0.0 followed by the name in
            // parentheses.
            requireView().findViewById<TextView>(R.id.navigate).setOnClickListener {
                // Create a Uri from an intent string. Use the result to create an Intent. The
                // coordinates are read as for the map's marker below.
                val gmmIntentUri =
                    Uri.parse("geo:0,0?q=" + (pos.posLatitude?.replace(',', '.')?.toDoubleOrNull() ?: 0.0) + "," +
                            (pos.posLongitude?.replace(',', '.')?.toDoubleOrNull() ?: 0.0) + " (" + pos.posName + ")")
                // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                startActivity(mapIntent)
            }
        }
    }


    private fun bindViewModel() {

    }


    private fun setUpMap() {
        val markersList = mutableListOf<Marker>()

        // The map is delivered later through this callback, so camera placement and the marker are
        // set up there rather than when handleViews runs.
        requireView().findViewById<MapView>(R.id.mapView).getMapAsync {
            googleMap = it
            // The same parsing as the navigate button: "50,06" becomes 50.06, and null or text
            // that is not a number gives 0.0.
            val latLng = LatLng(
                args.discount.discount.pos.posLatitude?.replace(',', '.')?.toDoubleOrNull() ?: 0.0,
                args.discount.discount.pos.posLongitude?.replace(',', '.')?.toDoubleOrNull() ?: 0.0
            )
            // Centres the camera on the point of sale at a fixed zoom level of 15.
            it.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
            val inflater =
                activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated without a parent and then turned into a bitmap, because the marker icon
            // takes an image, not a view.
            val view = inflater.inflate(R.layout.view_custom_map_marker, null)
            view.findViewById<TextView>(R.id.name).text = args.discount.discount.pos.posName
            // Type 1 formats the value through the price_format string, type 2 formats it as a
            // percent, and any other type leaves the label empty.
            view.findViewById<TextView>(R.id.value).text = when (args.discount.discount.discountType) {
                1 -> getString(R.string.price_format, args.discount.discount.discountValue)
                2 -> FormatUtil.formatPercent(args.discount.discount.discountValue)
                else -> ""
            }
            val bitmap = createBitmapFromView(requireContext(), view)
            // Horizontal anchor: centre of the value label within the marker view
            val u =
                (view.findViewById<View>(R.id.container).left + (view.findViewById<View>(R.id.value).measuredWidth / 2)).toFloat() / view.measuredWidth

            Timber.d("u: $u, v: ${0.5f}")
            // The anchor puts the marker's point under the value label. For a container left of
            // 20, a label width of 60 and a view width of 200, u is (20 + 30) / 200 = 0.25, and v
            // is 0.5, the vertical middle.
            val marker = it.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .title(args.discount.discount.pos.merchantName).anchor(u, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            )
            // addMarker's result is nullable here, so a marker is added to the list only when one
            // was returned.
            marker?.let { markersList.add(marker) }
        }
    }
}
