/*
 * Pairs an error text with a read-only shouldGoBack flag.
 */
package pl.evtario.mkarta.ui.login

data class ErrorMessage(val error: String, val shouldGoBack: Boolean)
