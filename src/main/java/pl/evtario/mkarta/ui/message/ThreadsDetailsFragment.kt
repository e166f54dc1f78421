/*
 * Shows one message thread as a chat list and lets the user send a reply. A view model keyed by
 * the message id from the navigation arguments does the loading and sending, and the fragment
 * observes its errors, loading flag and message list. Each new list replaces the adapter data,
 * scrolls to the newest message and clears the input. A sent reply's text therefore stays in the
 * field until the view model publishes an updated list.
 */
package pl.evtario.mkarta.ui.message

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hftopto.genericadapter.GenericTypedAdapter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import pl.evtario.mkarta.R
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.evtario.mkarta.view.LoadingLayout
import pl.calnovan.observeNonNull
import pl.calnovan.showErrorDialog

class ThreadsDetailsFragment :
    BaseFragment(R.layout.fragment_threads_details) {

    override val screenNameResId = R.string.screen_name_message_details
    private val args: ThreadsDetailsFragmentArgs by navArgs()

    private val viewModel: ThreadsDetailsViewModel by viewModel {
        parametersOf(args.messageId)
    }

    private val customNavigator: CustomNavigator by inject()

    private val adapter = GenericTypedAdapter(MessagesBinder())

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        // handleViews must run first, because the screenItems observer casts the recycler's layout
        // manager to LinearLayoutManager, and that manager is only set there.
        bindViewModel()
    }

    private fun bindViewModel() {
        viewModel.errorEvent.observeNonNull(viewLifecycleOwner) {
            showErrorDialog(it)
        }

        viewModel.isLoading.observeNonNull(viewLifecycleOwner) {
            view!!.findViewById<LoadingLayout>(R.id.loadingLayout).setLoading(it)
        }
        viewModel.screenItems.observeNonNull(viewLifecycleOwner) {
            adapter.setData(it)
            (view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).apply {
                // Stacking from the end lays short conversations out from the bottom, next to the
                // input field.
                stackFromEnd = true
            }
            view!!.findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(adapter.itemCount - 1)
            view!!.findViewById<EditText>(R.id.newMessageInput).setText(null)
        }
    }

    private fun handleViews() {
        with(view!!) {
            findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = this@ThreadsDetailsFragment.adapter
            }
            findViewById<ImageView>(R.id.sendButton).setOnClickListener {
                // Sends the text in the field at the moment of the tap; the field is cleared by
                // the screenItems observer, not here.
                viewModel.sendMsg(this@ThreadsDetailsFragment.view!!.findViewById<EditText>(R.id.newMessageInput).text.toString())
            }
        }
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }
}
