/*
 * The two kinds a FilterValue can have: VALUE or PERCENT.
 */
package pl.evtario.mkarta.ui.discount.model

enum class FilterType {
    VALUE,
    PERCENT
}
