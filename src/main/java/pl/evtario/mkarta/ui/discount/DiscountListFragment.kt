/*
 * Shows a searchable list of discounts in a RecyclerView, fed by a view model shared across the
 * discount navigation sub-graph, and passes the device's last known location to that view model.
 * onViewCreated first sets up the views, then the observers, then the permission flow, because the
 * observers and the search listener use the views set up in handleViews. Each edit to the search
 * field goes to the view model as the search phrase. The view model's screen items come back and
 * are diffed by discount id into the adapter, and tapping an item opens its details through the
 * injected navigator.
 */
package pl.evtario.mkarta.ui.discount

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationServices
import com.hftopto.genericadapter.GenericTypedAdapter
import kotlinx.coroutines.tasks.await
import org.koin.android.ext.android.inject
import org.koin.androidx.navigation.koinNavGraphViewModel
import pl.evtario.mkarta.R
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.navigation.DiscountDetailsAction
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.evtario.mkarta.ui.discount.binders.DiscoutBinder
import pl.evtario.mkarta.ui.discount.model.DiscountItem
import pl.evtario.mkarta.view.LoadingLayout
import pl.calnovan.alertDialog
import pl.calnovan.observeNonNull
import pl.calnovan.showErrorDialog
import timber.log.Timber

class DiscountListFragment : BaseFragment(R.layout.fragment_list_discount) {

    override val screenNameResId = R.string.screen_name_discount_list
    /**
     * Scoped to discount_sub_graph, so every screen in that navigation graph gets the same view
     * model instance and its state, while the graph stays on the back stack.
     */
    private val viewModel: DiscountListViewModel by koinNavGraphViewModel(R.id.discount_sub_graph)
    private val customNavigator: CustomNavigator by inject()

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment reaches the STARTED state. Calling it later, for example from a click, would
     * throw.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissionsMap ->
            Timber.d("permission granted: $permissionsMap")

            when {
                // Location is fetched when every requested permission is granted. Any denial, or an
                // empty result from a cancelled request, leaves the view model without a location.
                permissionsMap.isNotEmpty() && permissionsMap.values.all { granted -> granted } -> {
                    getLocation()
                }
            }
        }

    /**
     * The binder gets a reference to discountsOnClick, so a tap on any bound item lands there with
     * that item's DiscountItem.
     */
    internal val adapter = GenericTypedAdapter(DiscoutBinder(::discountsOnClick))

    internal fun discountsOnClick(discount: DiscountItem) {
        DiscountDetailsAction(discount).let { customNavigator.execute(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        bindViewModel()
        handlePermissions()
    }

    private fun handlePermissions() {
        // There are three cases, checked in order. If both permissions are already granted, the
        // location is read at once. If neither needs a rationale, the system is asked directly.
        // This holds on a first request and also after a permanent denial, when the result simply
        // comes back denied. Otherwise a rationale dialog comes first, and the request runs only
        // if the user taps the positive button. Holding only coarse access fails the first check.
        when {
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED -> {

                getLocation()
            }
            !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) -> {

                requestPermissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            }
            else -> {
                alertDialog(
                    message = getString(R.string.location_permission_rationale),
                    positiveBtnLabel = getString(R.string.ok),
                    callback = { ok -> if (ok)
                        requestPermissionLauncher.launch(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                        )
                    }
                )
            }
        }
    }

    /**
     * The lint warning is suppressed because both callers reach getLocation only after both
     * location permissions are confirmed granted.
     */
    @SuppressLint("MissingPermission")
    private fun getLocation() {
        // The lookup suspends until the fragment is at least STARTED. lastLocation can complete
        // with null when no cached fix exists, and that null is still written to the view model,
        // replacing any earlier value.
        lifecycleScope.launchWhenStarted {
            val location: Location? =
                LocationServices.getFusedLocationProviderClient(requireActivity())
                    .lastLocation
                    .await()
            viewModel.currentLocation = location
            Timber.d("current location: $location")
        }
    }

    private var currentLocation: Location? = null

    private fun bindViewModel() {
        viewModel.errorEvent.observeNonNull(viewLifecycleOwner) {
            showErrorDialog(it)
        }
        // The loading layout is looked up again on every emission, so this relies on the view
        // still being attached while the view lifecycle is active.
        viewModel.isLoading.observeNonNull(viewLifecycleOwner) { isLoading ->
            requireView().findViewById<LoadingLayout>(R.id.loadingLayout).setLoading(isLoading)
        }
        // DiffUtil compares adapter.data, the list still shown, against the incoming items, so the
        // adapter animates only the rows that changed.
        viewModel.screenItems.observeNonNull(viewLifecycleOwner) { items ->
            adapter.setDataWithAnimations(
                items,
                true,
                object : DiffUtil.Callback() {

                    override fun getOldListSize(): Int =
                        adapter.data.size

                    override fun getNewListSize(): Int =
                        items.size

                    // Rows count as the same row when their discount ids match. A discount whose
                    // fields changed but whose id stayed the same is therefore animated as a
                    // change, not as a removal plus an insertion.
                    override fun areItemsTheSame(
                        oldItemPosition: Int,
                        newItemPosition: Int
                    ): Boolean {
                        val oldItem = adapter.data[oldItemPosition]
                        val newItem = items[newItemPosition]
                        return oldItem.discount.id == newItem.discount.id
                    }

                    // This calls equals on DiscountItem, so a row is rebound only when the whole
                    // item differs.
                    override fun areContentsTheSame(
                        oldItemPosition: Int,
                        newItemPosition: Int
                    ): Boolean {
                        val oldItem = adapter.data[oldItemPosition]
                        val newItem = items[newItemPosition]
                        return oldItem == newItem
                    }

                })
        }
    }

    private fun handleViews() {

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        requireView().findViewById<EditText>(R.id.search).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(
                searchPhrase: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {}

            // Every edit, including one that leaves an empty string, sets the view model's search
            // phrase. The clear button is shown only while there is text.
            override fun afterTextChanged(searchPhrase: Editable?) {
                val searchPhraseString = searchPhrase.toString()
                viewModel.searchPhrase = searchPhraseString
                requireView().findViewById<ImageView>(R.id.clear).visibility =
                    if (searchPhraseString.isNotEmpty())
                        View.VISIBLE
                    else
                        View.GONE
            }
        })

        // The initial visibility is set from the text already in the field, because the watcher
        // only reacts to later changes.
        requireView().findViewById<ImageView>(R.id.clear).apply {
            visibility =
                if (requireView().findViewById<EditText>(R.id.search).text.isNotEmpty())
                    View.VISIBLE
                else
                    View.GONE

            setOnClickListener {
                // Setting empty text fires afterTextChanged, which resets the search phrase to an
                // empty string and hides this button.
                requireView().findViewById<EditText>(R.id.search).setText("")
                hideKeyboard()
            }
        }

    }

}
