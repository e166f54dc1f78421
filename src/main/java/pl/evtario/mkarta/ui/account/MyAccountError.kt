/*
 * Holds an optional error text and the field name it belongs to.
 */
package pl.evtario.mkarta.ui.account

class MyAccountError(val error: String? = null, val field: String = "")
