/*
 * Tests DiscountListViewModel's filtering of the six stub discounts for jankow, working with its
 * filter list directly instead of through the screen. The helpers find a threshold or category
 * entry in filters.value and pass it to the click handlers. Clicks change only a pending choice:
 * applyFilters commits it to the list, and cancelFilters returns the checked entries to the last
 * applied set. The search phrase then narrows the list that is already filtered.
 */
package pl.evtario.mkarta.ui.discount

import org.junit.Assert.assertEquals
import org.junit.Test
import pl.evtario.mkarta.AppTest
import pl.evtario.mkarta.ui.discount.model.FilterCategory
import pl.evtario.mkarta.ui.discount.model.FilterType
import pl.evtario.mkarta.ui.discount.model.FilterValue

class DiscountListViewModelTest : AppTest() {
    private fun loaded(): DiscountListViewModel {
        loginAs("jankow", "1234")
        // Waits until loading ends, so screenItems and filters hold the server's data.
        return get<DiscountListViewModel>().also { vm -> waitFor { vm.isLoading.value == false } }
    }

    /**
     * Fails with a null pointer if screenItems is not set yet.
     */
    private fun DiscountListViewModel.ids() = screenItems.value!!.map { it.discount.id }

    private fun DiscountListViewModel.click(type: FilterType, value: Float) =
        onFilterClicked(filters.value.filterIsInstance<FilterValue>().first { it.filterType == type && it.value == value })

    private fun DiscountListViewModel.clickCategory(category: String) =
        onFilterCategoryClicked(filters.value.filterIsInstance<FilterCategory>().first { it.category.category == category })

    private fun DiscountListViewModel.checked() =
        filters.value.filter { it is FilterValue && it.isChecked || it is FilterCategory && it.isChecked }.map { it.id }

    @Test
    fun thresholdsActOnlyOnceAppliedAndOnePerGroup() {
        val vm = loaded()
        vm.click(FilterType.PERCENT, 20f)
        // A click alone changes only the pending choice, so all six discounts stay listed until
        // applyFilters.
        assertEquals(6, vm.ids().size)
        vm.applyFilters()
        // percent thresholds keep percent discounts at or above them and drop amount discounts
        assertEquals(listOf("d1", "d3"), vm.ids())
        vm.click(FilterType.VALUE, 20f)
        vm.applyFilters()
        // With thresholds from both groups applied, the list is their union: the percent matches
        // d1 and d3 plus the amount match d4.
        assertEquals(listOf("d1", "d3", "d4"), vm.ids())
        vm.click(FilterType.PERCENT, 50f)
        // Only one threshold per group stays checked: picking 50% unchecks 20%, and clicking VALUE
        // 20 again unchecks it, leaving only PERCENT50.0.
        vm.click(FilterType.VALUE, 20f)
        assertEquals(listOf("PERCENT50.0"), vm.checked())
        vm.cancelFilters()
        // Cancelling discards both pending changes and restores the applied pair.
        assertEquals(listOf("PERCENT20.0", "VALUE20.0"), vm.checked())
        // PERCENT20 is checked, so this click unchecks it, leaving only the amount threshold,
        // which keeps d4 alone.
        vm.click(FilterType.PERCENT, 20f)
        vm.applyFilters()
        assertEquals(listOf("d4"), vm.ids())
        vm.click(FilterType.VALUE, 20f)
        vm.applyFilters()
        // With no threshold applied, every discount comes back.
        assertEquals(listOf("d1", "d2", "d3", "d4", "d5", "d6"), vm.ids())
    }

    @Test
    fun categoriesAndSearchNarrowTogether() {
        val vm = loaded()
        assertEquals(listOf("1", "2", "3"), vm.filters.value.filterIsInstance<FilterCategory>().map { it.id })
        vm.clickCategory("1")
        // Each click toggles a category, so three clicks on 3 leave it checked together with 1.
        vm.clickCategory("3")
        vm.clickCategory("3")
        vm.clickCategory("3")
        vm.applyFilters()
        assertEquals(listOf("d1", "d2", "d5", "d6"), vm.ids())
        // Search looks only within the four discounts of categories 1 and 3.
        vm.searchPhrase = "10 ZL"
        assertEquals(listOf("d2"), vm.ids())
        // A blank phrase matches everything and restores the four category matches.
        vm.searchPhrase = "  "
        assertEquals(4, vm.ids().size)
        vm.click(FilterType.PERCENT, 10f)
        vm.applyFilters()
        // The percent threshold combines with the applied categories: only discounts that pass
        // both stay.
        assertEquals(listOf("d1", "d5"), vm.ids())
    }
}
