/*
 * Pairs a discount with a nullable distance, and the pair is declared Serializable.
 */
package pl.evtario.mkarta.ui.discount.model

import java.io.Serializable

import pl.evtario.mkarta.api.Discounts

data class DiscountItem(val discount: Discounts, val distance: Float?) : Serializable
