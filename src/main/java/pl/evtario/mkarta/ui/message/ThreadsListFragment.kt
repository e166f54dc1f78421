/*
 * Shows the user's message threads in a list, and tapping a thread opens its details through
 * CustomNavigator. When the view is created, it first attaches the layout manager and adapter to
 * the RecyclerView, then starts the view model's fetch and observes its LiveData. Errors open a
 * dialog, the loading flag drives the LoadingLayout, and each new thread list replaces the adapter
 * data and toggles the empty view.
 */
package pl.evtario.mkarta.ui.message

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hftopto.genericadapter.GenericTypedAdapter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.Thread
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.navigation.MessageDetailsAction
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.evtario.mkarta.view.LoadingLayout
import pl.calnovan.observeNonNull
import pl.calnovan.showErrorDialog

class ThreadsListFragment : BaseFragment(R.layout.fragment_list_message) {

    override val screenNameResId: Int = R.string.screen_name_message_list

    private val viewModel: ThreadsListViewModel by viewModel()
    private val customNavigator: CustomNavigator by inject()
    /**
     * The adapter belongs to the fragment instance, so it outlives view recreation. threadOnClick
     * is passed into the binder to handle taps on a row.
     */
    private val adapter = GenericTypedAdapter(ThreadsBinder(::threadOnClick))

    private fun threadOnClick(thread: Thread) {
        customNavigator.execute(MessageDetailsAction(thread.id))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        bindViewModel()
    }

    private fun handleViews() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun bindViewModel() {
        // Runs on every onViewCreated, so coming back to this screen reloads the threads.
        viewModel.fetchData()

        // Observers are tied to viewLifecycleOwner so they are removed with the view and not
        // stacked when it is recreated.
        viewModel.errorEvent.observeNonNull(viewLifecycleOwner, ::showErrorDialog)

        viewModel.isLoading.observeNonNull(viewLifecycleOwner) { isLoading ->
            requireView().findViewById<LoadingLayout>(R.id.loadingLayout).setLoading(isLoading)
        }

        viewModel.screenItems.observeNonNull(viewLifecycleOwner) { threads ->
            adapter.setData(threads)
            // An empty list still goes to the adapter first, clearing old rows, and then the empty
            // view is shown instead.
            if (threads.isEmpty()) {
                requireView().findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.emptyView).visibility = View.GONE
            }
        }
    }
}
