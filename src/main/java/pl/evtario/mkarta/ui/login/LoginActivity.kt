/*
 * Login screen whose whole setup is the activity_login layout given to BaseActivity.
 */
package pl.evtario.mkarta.ui.login

import pl.evtario.mkarta.R
import pl.evtario.mkarta.ui.base.BaseActivity

class LoginActivity : BaseActivity(R.layout.activity_login)
