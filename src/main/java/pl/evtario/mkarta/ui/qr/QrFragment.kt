/*
 * Draws the selected card number from QrViewModel twice, as a QR code and as a CODE_128 barcode,
 * into two image views. onViewCreated runs handleViews first and then bindViewModel. handleViews
 * calls requireView, so it only works once the view exists.
 */
package pl.evtario.mkarta.ui.qr

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import pl.evtario.mkarta.R
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.ui.base.BaseFragment

class QrFragment : BaseFragment(R.layout.fragment_qr) {

    private val viewModel: QrViewModel by viewModel()
    private val customNavigator: CustomNavigator by inject()
    override val screenNameResId: Int = R.string.screen_name_qr

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        bindViewModel()
    }

    private fun handleViews(): Unit = with(viewModel) {
        // With no card number, neither bitmap is made and both image views keep whatever the
        // layout gives them.
        currentCardNumber?.let {
            val barcodeEncoder = BarcodeEncoder()

            // The QR code is encoded as a 250 by 250 bitmap.
            val qrBitmap = barcodeEncoder.encodeBitmap(
                currentCardNumber,
                BarcodeFormat.QR_CODE,
                250, 250
            )

            requireView().findViewById<ImageView>(R.id.qr)
                .setImageBitmap(qrBitmap)

            // The same number is encoded a second time as a 300 by 150 barcode, wider than it is
            // tall for the linear format.
            val barcodeBitmap = barcodeEncoder.encodeBitmap(
                currentCardNumber,
                BarcodeFormat.CODE_128,
                300, 150
            )

            requireView().findViewById<ImageView>(R.id.barcode)
                .setImageBitmap(barcodeBitmap)
        }
    }

    private fun bindViewModel() {
    }
}
