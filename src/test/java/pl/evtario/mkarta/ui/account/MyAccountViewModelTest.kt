/*
 * Checks how MyAccountViewModel validates a save for a logged-in account. For each case, errorsFor
 * sets the login, phone and e-mail fields, and optionally the preferred contact, then calls
 * changeData and collects what errorFieldsEvent emits. The cases go from empty fields, to values
 * that are too short, to a malformed phone, to an e-mail contact with no address. The last case is
 * a phone written with brackets, slashes and dots, which passes and leads to a successful save.
 */
package pl.evtario.mkarta.ui.account

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import pl.evtario.mkarta.AppTest

class MyAccountViewModelTest : AppTest() {
    /** Sets the fields, asks to save and returns the non-null field errors (field to message). */
    private fun MyAccountViewModel.errorsFor(login: String, phone: String, email: String, contact: Int? = null): Map<String, String> {
        // Every emitted event is collected for the call, including events for fields that passed,
        // which carry a null error.
        val errors = mutableListOf<MyAccountError>()
        val observer = androidx.lifecycle.Observer<MyAccountError> { errors += it }
        errorFieldsEvent.observeForever(observer)
        loginUpdated(login); phoneUpdated(phone); emailUpdated(email)
        contact?.let { preferredContactUpdated(it) }
        changeData()
        // settle runs before the observer is removed, so events emitted while the save is handled
        // are still gathered.
        settle()
        errorFieldsEvent.removeObserver(observer)
        // Events with a null error are dropped, so a field that passes adds no entry. If one field
        // is reported twice, associate keeps the later message.
        return errors.filter { it.error != null }.associate { it.field to it.error!! }
    }

    @Test
    fun validationRules() {
        loginAs("annnow", "4321")
        val viewModel = get<MyAccountViewModel>()
        // Waits for the account data to load, so the fields that errorsFor sets are not
        // overwritten by the loaded data afterwards.
        waitFor { viewModel.userData.value != null }
        assertEquals(mapOf("login" to "Login nie może być pusty", "msisdn" to "Podaj numer telefonu", "email" to "Nieprawidłowy e-mail"),
            viewModel.errorsFor("", "", "anna@"))
        assertEquals(mapOf("login" to "Login jest za krótki", "msisdn" to "Numer telefonu jest za krótki"),
            viewModel.errorsFor("an", "1234567", "anna@example.org"))
        assertEquals(mapOf("msisdn" to "Nieprawidłowy numer telefonu"), viewModel.errorsFor("ann", "12345678", ""))
        assertEquals(mapOf("msisdn" to "Nieprawidłowy numer telefonu"), viewModel.errorsFor("ann", "600-100-20a", ""))
        // Contact 1 is the e-mail contact here: with it chosen, an empty e-mail becomes an error
        // although the same empty e-mail passes in the cases before.
        assertEquals(mapOf("email" to "Kontakt e-mail wymaga adresu e-mail"), viewModel.errorsFor("ann", "123456789", "", 1))
        // No save has succeeded yet, because every earlier attempt had at least one field error.
        assertNull(viewModel.dataChangeSuccess.value)
        assertEquals(emptyMap<String, String>(), viewModel.errorsFor("ann", "(48) 600/100.200", ""))
        waitFor { viewModel.dataChangeSuccess.value == true }
    }
}
