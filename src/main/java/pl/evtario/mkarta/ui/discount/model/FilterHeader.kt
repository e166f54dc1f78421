/*
 * A filter list entry that holds only an id and a title.
 */
package pl.evtario.mkarta.ui.discount.model

data class FilterHeader(override val id: String, val title: String) : FilterItem
