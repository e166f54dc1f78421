/*
 * Shows the selected card's header (number, image, inactive mask, owner or holder name) above a
 * paged list of that card's transactions. Tapping a row opens its detail through the navigator.
 * Views are wired once per view in onViewCreated. The fragment then observes the view model's
 * error, loading and item streams against the view lifecycle. Every onStart resets pagination and
 * requests transactions, and scrolling to the last row asks for more.
 */
package pl.evtario.mkarta.ui.transaction

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hftopto.genericadapter.GenericTypedAdapter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import pl.evtario.mkarta.R
import pl.evtario.mkarta.navigation.BackAction
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.navigation.TransactionDetailAction
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.evtario.mkarta.view.LoadingLayout
import pl.calnovan.copy
import pl.calnovan.observeNonNull
import pl.calnovan.showErrorDialog

class TransactionsFragment : BaseFragment(R.layout.fragment_list_transaction) {
    override val screenNameResId = R.string.screen_name_transactions

    private val transactionsViewModel: TransactionsViewModel by viewModel()
    private val customNavigator: CustomNavigator by inject()

    /**
     * Built with the fragment rather than its view, so the same adapter and its data survive view
     * recreation; the binder gets transactionsOnClick as the row click handler.
     */
    private val adapter: GenericTypedAdapter<TransactionScreenItem> =
        GenericTypedAdapter(TransactionBinder(::transactionsOnClick))

    /**
     * The tapped item itself is handed to the detail action; nothing is looked up here.
     */
    private fun transactionsOnClick(transactionScreenItem: TransactionScreenItem) {
        customNavigator.execute(TransactionDetailAction(transactionScreenItem))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        handleViews()
        bindViewModel()
    }

    override fun onStart() {
        super.onStart()

        // Runs on each start, not only the first, and the reset comes before the request so that
        // the fetch begins from the reset paging state.
        transactionsViewModel.resetPagination()
        transactionsViewModel.getTransactions()
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so it lets go of the old list before the view is dropped.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = null
        super.onDestroyView()
    }

    private fun handleViews() {
        // e.g. "1234567812345678" becomes "1234 5678 1234 5678"; a missing number shows nothing.
        val cardNumber = transactionsViewModel.selectedCardData?.data?.card?.cardNumber
        // Card number shown in groups of four digits
        val cardNumberFormatted = cardNumber?.chunked(4)?.joinToString(" ")

        requireView().findViewById<TextView>(R.id.cardNr).text = cardNumberFormatted
        // Without card data or a drawable, resource 0 is passed, which leaves the ImageView with
        // no image.
        requireView().findViewById<ImageView>(R.id.image)
            .setImageResource(
                transactionsViewModel.selectedCardData?.drawableResource
                    ?: 0
            )
        requireView().findViewById<TextView>(R.id.selectedCardTitle).visibility = View.VISIBLE
        // Looked up nullably, so a layout without inactiveMask is skipped; the mask shows only
        // when the card status equals 2, and a missing card hides it.
        requireView().findViewById<View>(R.id.inactiveMask)?.let { view ->
            view.visibility =
                when (transactionsViewModel.selectedCardData?.data?.card?.status == 2) {
                    true -> View.VISIBLE
                    else -> View.GONE
                }
        }

        // With no card at all, the owner label is left as the layout set it.
        transactionsViewModel.selectedCardData?.data?.card?.let {
            if (it.isOwner) {
                requireView().findViewById<TextView>(R.id.itsOwner).text =
                    getString(R.string.owner_card)

                requireView().findViewById<TextView>(R.id.itsOwner).setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.white
                    )
                )
            } else {
                requireView().findViewById<TextView>(R.id.itsOwner).text =
                    "${transactionsViewModel.selectedCardData?.data?.citizen?.name} ${transactionsViewModel.selectedCardData?.data?.citizen?.surname}"

                requireView().findViewById<TextView>(R.id.itsOwner).setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.connectedCardTextColor
                    )
                )
            }
        }
        requireView().findViewById<ImageView>(R.id.xMark)
            .setOnClickListener { customNavigator.execute(BackAction()) }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The next page is asked for once the last row has come into view and no page is loading.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The cast relies on the LinearLayoutManager set above. An empty list yields -1,
                // which the first check rejects. With 20 items, a request fires when row 19 is the
                // last visible. onScrolled also runs after layout with zero deltas, so a list that
                // fits on screen asks for the next page without any scrolling.
                val lastVisible = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (lastVisible >= 0 && lastVisible == adapter.itemCount - 1 && transactionsViewModel.isListLoading() == false) {
                    transactionsViewModel.getTransactions()
                }
            }
        })
    }

    private fun bindViewModel() {
        // Bound to viewLifecycleOwner, so observers detach with the view and are added afresh on
        // the next onViewCreated rather than piling up.
        transactionsViewModel.errorEvent.observeNonNull(viewLifecycleOwner) { errorMessage ->
            showErrorDialog(errorMessage)
        }
        transactionsViewModel.isLoading.observeNonNull(viewLifecycleOwner) { isLoading ->
            requireView().findViewById<LoadingLayout>(R.id.loadingLayout)
                .setLoading(isLoading)
        }
        transactionsViewModel.screenItems.observeNonNull(viewLifecycleOwner) {
            // The title view belongs to the activity and is skipped when the fragment has none.
            activity?.findViewById<TextView>(R.id.toolbarTitle)?.let { textView ->
                textView.text = getString(R.string.last_transactions_label)
            }
            // The old data is copied before setDataWithAnimations replaces it, so the diff
            // compares the previous list with the new one.
            adapter.setDataWithAnimations(it, true, TransactionsDiffCallback(adapter.data.copy(), it))
        }
    }
}
