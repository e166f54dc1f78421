/*
 * Gives filter headers, categories and values one shared id property.
 */
package pl.evtario.mkarta.ui.discount.model

interface FilterItem {
    val id: String
}
