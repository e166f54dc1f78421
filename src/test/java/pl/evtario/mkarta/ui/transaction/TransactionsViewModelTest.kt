package pl.evtario.mkarta.ui.transaction

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import pl.evtario.mkarta.AppTest
import pl.evtario.mkarta.repo.MkartaApiRepository

class TransactionsViewModelTest : AppTest() {
    private fun load(vm: TransactionsViewModel) {
        vm.getTransactions()
        waitFor { vm.isListLoading() == false }
    }

    @Test
    fun pagesAppendNewestFirstUntilAnEmptyPageStopsThem() {
        loginAs("jankow", "1234")
        startMain()
        waitFor { get<MkartaApiRepository>().selectedCardData != null }
        val vm = get<TransactionsViewModel>()
        load(vm)
        assertEquals(20 to 1, vm.screenItems.value!!.size to vm.pagination)
        load(vm)
        val dates = vm.screenItems.value!!.map { it.transaction.date }
        // The second page adds 12 rows, giving 32 in all and pagination 2, and the dates stay
        // newest first across the join.
        assertEquals(32 to 2, dates.size to vm.pagination)
        assertEquals(dates.sortedDescending(), dates)
        load(vm)
        assertEquals(32 to 2, vm.screenItems.value!!.size to vm.pagination)
        // Stopped: no request is made any more (the loading flag is not even raised).
        vm.getTransactions()
        assertEquals(false, vm.isLoading.value)
        // Clearing pagination also clears the list and lets requests run again.
        vm.resetPagination()
        assertTrue(vm.screenItems.value!!.isEmpty())
        load(vm)
        assertEquals(20 to 1, vm.screenItems.value!!.size to vm.pagination)
    }
}
