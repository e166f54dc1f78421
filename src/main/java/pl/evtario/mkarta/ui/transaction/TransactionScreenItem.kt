package pl.evtario.mkarta.ui.transaction

import java.io.Serializable
import pl.evtario.mkarta.api.Transaction

/**
 * Wraps a Transaction for list rows; Serializable lets it travel in Bundles.
 */
data class TransactionScreenItem(val transaction: Transaction) : Serializable
