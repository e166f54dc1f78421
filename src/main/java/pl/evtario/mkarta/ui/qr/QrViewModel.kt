/*
 * Reads the selected card's number from the repository once, at construction.
 */
package pl.evtario.mkarta.ui.qr

import androidx.lifecycle.ViewModel
import pl.evtario.mkarta.repo.MkartaApiRepository

class QrViewModel(
    mkartaApiRepository: MkartaApiRepository
) : ViewModel() {

    /**
     * This is null if any link in the chain is null.
     */
    val currentCardNumber = mkartaApiRepository.selectedCardData?.data?.card?.cardNumber

}
