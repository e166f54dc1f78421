/*
 * The two actions a PushRequest can carry: START and LOGIN.
 */
package pl.evtario.mkarta.api

enum class PushAction {
    START,
    LOGIN,
}
