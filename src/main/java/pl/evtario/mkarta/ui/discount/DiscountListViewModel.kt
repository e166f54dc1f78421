/*
 * Loads discounts and categories from the repository once at creation and turns them into a
 * filtered, distance-sorted list of `DiscountItem`s in `screenItems`. Assigning discounts,
 * location or search phrase reruns `updateDiscounts()`, and assigning categories rebuilds the
 * category filter entries. Filters exist twice: `filters` is a draft edited by the click handlers,
 * and `appliedFilters` is what `updateDiscounts()` reads. `applyFilters()` copies the draft into
 * the applied list and refreshes the screen, while `cancelFilters()` throws the draft away.
 */
package pl.evtario.mkarta.ui.discount

import android.content.res.Resources
import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import java.text.Normalizer
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.Category
import pl.evtario.mkarta.api.Discounts
import pl.evtario.mkarta.api.safeExecute
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.evtario.mkarta.ui.discount.model.DiscountItem
import pl.evtario.mkarta.ui.discount.model.FilterCategory
import pl.evtario.mkarta.ui.discount.model.FilterHeader
import pl.evtario.mkarta.ui.discount.model.FilterItem
import pl.evtario.mkarta.ui.discount.model.FilterType
import pl.evtario.mkarta.ui.discount.model.FilterValue
import pl.calnovan.mutableLiveData

class DiscountListViewModel(
    val mkartaApiRepository: MkartaApiRepository,
    private val resources: Resources
) : ViewModel() {

    /**
     * Gets one event for each failed request, so a single load can post up to two messages.
     */
    val errorEvent = LiveEvent<String>()

    val screenItems = MutableLiveData<List<DiscountItem>>()

    var discounts: List<Discounts> = emptyList()
        set(value) {
            field = value
            updateDiscounts()
        }

    var categories: List<Category> = emptyList()
        set(value) {
            field = value
            updateFilterCategories()
        }

    var currentLocation: Location? = null
        set(value) {
            field = value
            updateDiscounts()
        }

    var searchPhrase: String = ""
        set(value) {
            field = value
            updateDiscounts()
        }

    /**
     * The filter list the screen list is built from; it changes only through `applyFilters()` and
     * `updateFilterCategories()`, so editing the draft has no effect on results until applied.
     */
    var appliedFilters: MutableStateFlow<List<FilterItem>> = MutableStateFlow(
        listOf(
            FilterHeader("HEADER1", resources.getString(R.string.percent_discounts)),
            FilterValue(FilterType.PERCENT, 10f, false),
            FilterValue(FilterType.PERCENT, 20f, false),
            FilterValue(FilterType.PERCENT, 30f, false),
            FilterValue(FilterType.PERCENT, 40f, false),
            FilterValue(FilterType.PERCENT, 50f, false),
            FilterHeader("HEADER2", resources.getString(R.string.value_discounts)),
            FilterValue(FilterType.VALUE, 10f, false),
            FilterValue(FilterType.VALUE, 20f, false),
            FilterValue(FilterType.VALUE, 30f, false),
            FilterValue(FilterType.VALUE, 40f, false),
            FilterValue(FilterType.VALUE, 50f, false)
        )
    )

    /**
     * Draft edited by `onFilterClicked` and `onFilterCategoryClicked`; it starts as the same list
     * instance as `appliedFilters`, and each edit replaces it with a new list.
     */
    val filters: MutableStateFlow<List<FilterItem>> = MutableStateFlow(appliedFilters.value)

    val isLoading = mutableLiveData(false)

    init {
        viewModelScope.launch {
            isLoading.value = true
            // The two requests run one after the other, and neither failure stops the other result
            // from being handled.
            val discountsResponse = safeExecute { mkartaApiRepository.getDiscounts() }
            val categoriesResponse = safeExecute { mkartaApiRepository.getCategories() }

            val categories = categoriesResponse.data
            if (categories != null) {
                // Categories are assigned before discounts, so the category filter entries are in
                // place before the first list built from loaded data.
                this@DiscountListViewModel.categories = categories.category
            } else {
                errorEvent.postValue(categoriesResponse.errorMessage)
            }

            val discounts = discountsResponse.data
            if (discounts != null) {
                this@DiscountListViewModel.discounts = discounts.discountsExt
            } else {
                errorEvent.postValue(discountsResponse.errorMessage)
            }

            // Reset after both responses are handled, whether they succeeded or not.
            isLoading.value = false
        }
    }

    private fun updateFilterCategories() {
        // Drops the old category header and entries first, so assigning categories again replaces
        // them instead of duplicating them. The draft gets the same category entries and keeps its
        // pending value choices.
        val filters = appliedFilters.value.filterNot { it is FilterCategory || it.id == "HEADERCATEGORY" }.toMutableList()
        if (categories.isNotEmpty()) {
            filters.add(FilterHeader("HEADERCATEGORY", resources.getString(R.string.categories)))
            filters.addAll(categories.map { FilterCategory(it, false) })
        }
        appliedFilters.value = filters
        this.filters.value = this.filters.value.filterNot { it is FilterCategory || it.id == "HEADERCATEGORY" } +
            filters.filter { it is FilterCategory || it.id == "HEADERCATEGORY" }
    }

    private fun updateDiscounts() {
        val valueFilters = appliedFilters.value.filterIsInstance<FilterValue>()
        val categoriesFilters = appliedFilters.value.filterIsInstance<FilterCategory>()
        val selectedCategories = categoriesFilters.filter { it.isChecked }
            .map { it.category.category }
            .toSet()

        screenItems.value = discounts.asSequence()
            .filter {
                searchPhrase.isBlank() || it.name.normalize().contains(searchPhrase.normalize())
            }
            .filter {
                // Only the first checked filter of each type counts; `onFilterClicked` keeps at
                // most one checked per type anyway.
                val percentFilter = valueFilters.find { filter -> filter.isChecked && filter.filterType == FilterType.PERCENT }
                val valueFilter = valueFilters.find { filter -> filter.isChecked && filter.filterType == FilterType.VALUE }
                if (percentFilter == null && valueFilter == null) {
                    true
                } else {
                    // discount type 1 is checked against value filters, type 2 against percent filters
                    if (it.discountType == 1 && valueFilter != null) {
                        it.discountValue >= valueFilter.value
                    } else if (it.discountType == 2 && percentFilter != null) {
                        it.discountValue >= percentFilter.value
                    } else {
                        false
                    }
                }
            }
            .filter { selectedCategories.isEmpty() || selectedCategories.contains(it.category) }
            .map {
                DiscountItem(
                    it,
                    currentLocation?.takeIf { _ -> it.pos.posLatitude != null && it.pos.posLongitude != null }?.let { location ->
                        Location("").apply {
                            latitude = it.pos.posLatitude!!.replace(',', '.').toDouble()
                            longitude = it.pos.posLongitude!!.replace(',', '.').toDouble()
                        }.distanceTo(location)
                    }
                )
            }
            .sortedBy { it.distance ?: Float.MAX_VALUE }
            .toList()
    }

    /**
     * Used on both the name and the phrase, so matching ignores case and accents: "Łódź" loses its
     * combining marks, is lowercased to "łodz", and becomes "lodz" once 'ł', which has no
     * decomposition, is replaced.
     */
    private fun String.normalize() = Normalizer.normalize(this, Normalizer.Form.NFD)
        .replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
        .lowercase(Locale.getDefault())
        .replace('ł', 'l')

    /**
     * Works like a radio group per filter type that can also be cleared: the clicked entry is
     * toggled from the passed object's `isChecked`, and every other entry of the same type is
     * unchecked. Only the draft changes.
     */
    fun onFilterClicked(filter: FilterValue) {
        filters.value = mutableListOf<FilterItem>().apply {
            filters.value.forEach {
                add(
                    if (it is FilterValue) {
                        if (filter.id == it.id) {
                            it.copy(isChecked = !filter.isChecked)
                        } else if (filter.filterType == it.filterType) {
                            it.copy(isChecked = false)
                        } else {
                            it
                        }
                    } else {
                        it
                    }
                )
            }
        }
    }

    /**
     * Categories toggle independently, so any number can be checked at once; only the draft
     * changes.
     */
    fun onFilterCategoryClicked(filter: FilterCategory) {
        filters.value = mutableListOf<FilterItem>().apply {
            filters.value.forEach {
                add(
                    if (it is FilterCategory) {
                        if (filter.id == it.id) {
                            it.copy(isChecked = !filter.isChecked)
                        } else {
                            it
                        }
                    } else {
                        it
                    }
                )
            }
        }
    }

    fun applyFilters() {
        // The draft list itself becomes the applied list, and the screen list is rebuilt right
        // after because assigning `appliedFilters` does not trigger `updateDiscounts()`.
        appliedFilters.value = filters.value
        updateDiscounts()
    }

    fun cancelFilters() {
        // Discards draft edits by pointing the draft back at the applied list.
        filters.value = appliedFilters.value
    }
}
