/*
 * A checkable filter value whose id joins type and number, e.g. VALUE10.0.
 */
package pl.evtario.mkarta.ui.discount.model

data class FilterValue(
        val filterType: FilterType,
        val value: Float,
        val isChecked: Boolean
) : FilterItem {
    override val id: String = "$filterType$value"
}
