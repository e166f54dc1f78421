/*
 * Shows a list of header, value and category filter items for the discount list and lets the user
 * apply them. The view model is scoped to the discount_sub_graph navigation graph rather than to
 * this fragment, so its filter state outlives this screen while that graph is active. Item clicks
 * are passed to the view model, which publishes a new list through filters, and the adapter diffs
 * that list against its current rows. The apply button commits the filters, then navigates back.
 */
package pl.evtario.mkarta.ui.discount

import android.os.Bundle
import android.view.View
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.hftopto.genericadapter.GenericTypedAdapter
import kotlinx.android.synthetic.main.fragment_discount_filter.*
import org.koin.android.ext.android.inject
import org.koin.androidx.navigation.koinNavGraphViewModel
import pl.evtario.mkarta.R
import pl.evtario.mkarta.navigation.BackAction
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.evtario.mkarta.ui.discount.binders.FilterCategoryBinder
import pl.evtario.mkarta.ui.discount.binders.FilterHeaderBinder
import pl.evtario.mkarta.ui.discount.binders.FilterValueBinder
import pl.evtario.mkarta.ui.discount.model.FilterItem
import pl.calnovan.observeNonNull
import pl.calnovan.showErrorDialog

class DiscountFilterFragment : BaseFragment(R.layout.fragment_discount_filter) {

    private val customNavigator: CustomNavigator by inject()
    override val screenNameResId: Int = R.string.screen_name_discount_filter
    private val viewModel: DiscountListViewModel by koinNavGraphViewModel(R.id.discount_sub_graph)
    /**
     * The binders do not change adapter rows themselves; a click only reaches the view model, and
     * the shown rows change only when filters emits a new list.
     */
    internal val adapter = GenericTypedAdapter<FilterItem>(
        FilterHeaderBinder(),
        FilterValueBinder {
            viewModel.onFilterClicked(it)
        },
        FilterCategoryBinder {
            viewModel.onFilterCategoryClicked(it)
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate rather than onViewCreated, so it runs once per fragment instance and
        // not again when only the view is recreated from the back stack, nor when the fragment is
        // recreated from saved state (e.g. after a rotation) with the draft still pending.
        if (savedInstanceState == null) viewModel.cancelFilters()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        bindViewModel()
    }

    private fun handleViews() {
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        applyButton.setOnClickListener {
            // Applying first and navigating second means the committed filters are already in the
            // shared view model when the previous screen resumes.
            viewModel.applyFilters()
            customNavigator.execute(BackAction())
        }
    }

    private fun bindViewModel() {
        viewModel.errorEvent.observeNonNull(viewLifecycleOwner) {
            showErrorDialog(it)
        }
        viewModel.isLoading.observeNonNull(viewLifecycleOwner) {
            loadingLayout.setLoading(it)
        }
        // Collection of the filters flow is tied to the view lifecycle, so it stops when the view
        // is destroyed while the fragment lives on.
        viewModel.filters.asLiveData().observeNonNull(viewLifecycleOwner) {
            adapter.setDataWithAnimations(it, true, object : DiffUtil.Callback() {
                override fun getOldListSize() = adapter.data.size

                override fun getNewListSize() = it.size

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int)
                    = adapter.data[oldItemPosition].id == it[newItemPosition].id

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int)
                    = adapter.data[oldItemPosition] == it[newItemPosition]
            })
        }
    }
}
