/*
 * A single navigation step that acts on an activity; CustomNavigator supplies the currently
 * resumed one.
 */
package pl.evtario.mkarta.navigation

import android.app.Activity

interface NavigationAction {
    fun execute(activity: Activity)
}
