/*
 * Wraps a category with its checked state; the id is the category's category string.
 */
package pl.evtario.mkarta.ui.discount.model

import pl.evtario.mkarta.api.Category

data class FilterCategory(
        val category: Category,
        val isChecked: Boolean
) : FilterItem {
    override val id: String = category.category
}
