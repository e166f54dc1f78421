/*
 * Hosts the app's screens under a bottom menu and a toolbar. Menu clicks go to the view model,
 * which picks a navigation action, and its badge and title LiveData flow back into the menu and
 * the toolbar title. A fragment lifecycle listener on the nav host's child manager runs
 * onScreenShown each time a BaseFragment's view is created. That updates the title, the unread
 * count and the toolbar icons. Unread threads are also fetched again on every resume.
 */
package pl.evtario.mkarta.ui.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import pl.calnovan.observeNonNull
import pl.evtario.mkarta.R
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.navigation.DiscountFilterAction
import pl.evtario.mkarta.navigation.SharedCardListAction
import pl.evtario.mkarta.ui.base.BaseActivity
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.evtario.mkarta.ui.discount.DiscountListFragment
import pl.evtario.mkarta.ui.homepage.HomepageFragment
import pl.evtario.mkarta.ui.share.ShareCardFragment
import pl.evtario.mkarta.view.BottomMenuView

class MainActivity : BaseActivity(R.layout.activity_main) {
    private val viewModel: MainActivityViewModel by viewModel()
    private val customNavigator: CustomNavigator by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bottomMenu = findViewById<BottomMenuView>(R.id.bottomMenu)
        bottomMenu.onClicked = viewModel::onMenuClicked
        viewModel.badge.observeNonNull(this, bottomMenu::setBadges)
        viewModel.screenName.observeNonNull(this) {
            findViewById<TextView>(R.id.toolbarTitle).text = it
        }
        // The !! requires activity_main to contain nav_host_fragment. Listening on its child
        // manager sees the screens that navigation swaps in, not the host itself.
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
            .registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                    if (f is BaseFragment) onScreenShown(f)
                }
            }, false)
    }

    override fun onResume() {
        super.onResume()
        viewModel.fetchUnreadThreads()
    }

    /**
     * The home screen sets its own toolbar actions; the discount list opens the filters and the
     * share screen opens the list of my shares.
     */
    private fun onScreenShown(fragment: BaseFragment) {
        viewModel.showScreenName(fragment.screenNameResId)
        viewModel.fetchUnreadThreads()
        // more_toolbar gets a new click listener only for the discount list and share screens. On
        // the home screen it keeps whatever listener it had, and on every other screen it is
        // hidden.
        val more = findViewById<ImageView>(R.id.more_toolbar)
        when (fragment) {
            is DiscountListFragment -> more.setOnClickListener { customNavigator.execute(DiscountFilterAction()) }
            is ShareCardFragment -> more.setOnClickListener { customNavigator.execute(SharedCardListAction()) }
        }
        more.visibility = if (fragment is HomepageFragment || fragment is DiscountListFragment ||
            fragment is ShareCardFragment) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.history_toolbar).visibility =
            if (fragment is HomepageFragment) View.VISIBLE else View.GONE
    }
}
