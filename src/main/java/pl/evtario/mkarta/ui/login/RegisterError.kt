/*
 * Pairs an optional error message with a field name, both empty by default.
 */
package pl.evtario.mkarta.ui.login

class RegisterError (
    val error: String? = null,
    val field: String = ""
)
