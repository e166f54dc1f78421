/*
 * Shows the user's shared cards as a vertical list, where tapping a card asks the view model to
 * stop sharing it. Once the view exists, the adapter is attached to the recycler view. The
 * fragment then observes errors, loading state and items, and starts the fetch. Each item list
 * replaces the adapter's data.
 */
package pl.evtario.mkarta.ui.share

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hftopto.genericadapter.GenericTypedAdapter
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.MyShares
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.evtario.mkarta.view.LoadingLayout
import pl.calnovan.observeNonNull
import pl.calnovan.showErrorDialog

class SharedCardListFragment : BaseFragment(R.layout.fragment_share_card_list) {
    override val screenNameResId: Int = R.string.screen_name_shared_list

    /**
     * The lazy value is created without synchronization, so it must only be read from the main
     * thread.
     */
    private val viewModel: SharedCardListViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel() }

    private val customNavigator: CustomNavigator by lazy { getKoinScope().get() }

    private val adapter = GenericTypedAdapter(MySharesBinder(::cardOnClick))

    /**
     * Only the card's shareId is passed on, and the list itself is not changed here.
     */
    fun cardOnClick(card: MyShares){
        viewModel.stopSharing(card.shareId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        handleViews()
        bindViewModel()
    }

    private fun bindViewModel() {
        viewModel.errorEvent.observeNonNull(viewLifecycleOwner) {
            showErrorDialog(it)
        }

        // The observer is tied to the view lifecycle, so view is non-null whenever this runs.
        viewModel.isLoading.observeNonNull(viewLifecycleOwner) {
            view!!.findViewById<LoadingLayout>(R.id.loadingLayout).setLoading(it)

        }

        viewModel.fetchCards()

        viewModel.screenItems.observeNonNull(viewLifecycleOwner){
            adapter.setData(it)
        }

    }

    /**
     * Uses view!!, so it can only run once the view exists, as it does from onViewCreated.
     */
    private fun handleViews(){
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
