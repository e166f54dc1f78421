/*
 * ViewModel for a registration screen that checks form fields, loads the agreements to accept, and
 * registers the user and then logs them in. validateFields runs every field check and sends one
 * RegisterError per field through errorFieldsEvent, so the screen can show or clear each field's
 * message. register calls the repository's register, waits, then calls login, and emits the login
 * through success. Network failures go through errorEvent instead. isLoading is set by both
 * register and loadAgreements around their requests.
 */
package pl.evtario.mkarta.ui.login

import android.text.TextUtils
import android.util.Patterns

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.hadilq.liveevent.LiveEvent

import java.util.Locale

import kotlin.random.Random

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.Agreement
import pl.evtario.mkarta.api.RegisterRequest
import pl.evtario.mkarta.api.safeExecute
import pl.evtario.mkarta.repo.AuthorizationRepository
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.calnovan.AndroidResources
import pl.calnovan.mutableLiveData
import pl.evtario.mkarta.ui.account.UserData
import pl.utkala.polishidentifiersutils.PeselUtil

import timber.log.Timber

class RegisterViewModel(
    val mkartaApiRepository: MkartaApiRepository,
    val authorizationRepository: AuthorizationRepository,
    val resources: AndroidResources
) : ViewModel() {

    val isLoading = mutableLiveData(false)
    /**
     * The Boolean in ErrorMessage is true only for the activation-needed case in register; every
     * other error sends false.
     */
    val errorEvent = LiveEvent<ErrorMessage>()
    /**
     * A RegisterError with a null message means that field is valid and its shown error should be
     * cleared; the second value is the field key, such as "login" or "msisdn".
     */
    val errorFieldsEvent = LiveEvent<RegisterError>()
    val success = LiveEvent<String>()
    val agreements = mutableLiveData<List<Agreement>>(listOf())

    /**
     * Stays null until setPreferredContactTypeByName matches one of the first two array entries.
     */
    var preferredContactType: Int? = null

    /**
     * Index 0 of the string array maps to email and index 1 to SMS; any other text leaves the
     * previous value unchanged.
     */
    fun setPreferredContactTypeByName(item: String) {
        val arrayPrefs = resources.getStringArray(R.array.prefered_contact_type_array)
        if (item == arrayPrefs[0]) preferredContactType = UserData.PREFERRED_CONTACT_EMAIL
        else if (item == arrayPrefs[1]) preferredContactType = UserData.PREFERRED_CONTACT_SMS
    }

    fun register(registerRequest: RegisterRequest) {
        Timber.d("register()")
        viewModelScope.launch {
            Timber.d("register launch")
            isLoading.value = true

            // A null data field is the failure signal here, and errorMessage then carries the text
            // to show.
            val response = safeExecute {
                Timber.d("register safeExecute")
                mkartaApiRepository.register(registerRequest)
            }
            if (response.data != null) {
                // The server can accept the registration but report "NOLOGIN"; the user is then
                // told to activate the account, and no login is attempted.
                if (response.data.error.message == "NOLOGIN") {
                    errorEvent.postValue(
                        ErrorMessage(
                            resources.getString(R.string.error_activation_needed),
                            true
                        )
                    )
                } else {
                    Timber.d("register data")
                    delay(5000) // wait 5 seconds before logging in
                    Timber.d("register after wait")
                    val signInResponse = safeExecute {
                        mkartaApiRepository.login(registerRequest.login, registerRequest.password, false)
                    }
                    if (signInResponse.data != null) {
                        // Set directly rather than posted because this coroutine runs on
                        // viewModelScope's main dispatcher; success carries the login the screen
                        // should use.
                        success.value = registerRequest.login
                    } else {
                        errorEvent.postValue(ErrorMessage(signInResponse.errorMessage, false))
                    }
                }
            } else {
                errorEvent.postValue(ErrorMessage(response.errorMessage, false))
            }
            Timber.d("register finish")
            // Reached after every branch above, so the spinner is cleared whether registration,
            // login or neither succeeded.
            isLoading.value = false
        }
    }

    /**
     * Lowercased first three letters of name and surname, plus a number from 100 to 999, since
     * nextInt(900) gives 0..899. For example, "Anna" and "Kowalska" with a draw of 337 gives
     * "annkow437". Returns an empty string if either part is shorter than three characters.
     */
    fun buildLogin(name: String, surname: String): String = if (canBuildLogin(name, surname)) {
        name.substring(0, 3).lowercase(Locale.ROOT) + surname.substring(0, 3)
            .lowercase(Locale.ROOT) + (Random.nextInt(900) + 100)
    } else {
        ""
    }

    /**
     * Guards the substring(0, 3) calls in buildLogin, which would throw on shorter input.
     */
    fun canBuildLogin(name: String, surname: String) = name.length >= 3 && surname.length >= 3

    fun loadAgreements() {
        viewModelScope.launch {
            isLoading.value = true
            val response = safeExecute { mkartaApiRepository.getAgreements() }
            if (response.data != null) {
                agreements.value = response.data.agreements
            } else {
                errorEvent.postValue(ErrorMessage(response.errorMessage, false))
            }
            isLoading.value = false
        }
    }

    /**
     * Toggles all agreements together: if every one is checked they are all unchecked, otherwise
     * all become checked. With 3 agreements and 2 checked, 3 != 2, so all three are set to true.
     * An empty list stays empty.
     */
    fun checkAllAgreements(){
        val checked = agreements.value?.toList() ?: listOf()
        val allSize = checked.size
        val count = checked.count { it.check }
        agreements.value = checked.map {
            // copy creates new Agreement objects and map creates a new list, so observers receive
            // a fresh value.
            it.copy(check = allSize != count)
        }
    }

    /**
     * Matches by name and changes only the first match, in place through its mutable check field.
     * The list is reassigned even when nothing matches, which still notifies observers.
     */
    fun checkAgreement(isChecked: Boolean, agreement: Agreement) {
        val checked = agreements.value?.toMutableList() ?: mutableListOf()
        checked.firstOrNull { it.name == agreement.name }?.let {
            it.check = isChecked
        }
        agreements.value = checked

    }

    /**
     * Each validator is called before the results are combined, so every field gets its own error
     * or clear event instead of stopping at the first failure.
     */
    fun validateFields(registerRequest: RegisterRequest): Boolean {
        val isValidPesel = validatePesel(registerRequest.pesel)
        val isValidName = validateName(registerRequest.name)
        val isValidSurname = validateSurname(registerRequest.surname)
        val isValidLogin = validateLogin(registerRequest.login)
        val isValidPhone = validatePhone(registerRequest.msisdn)
        val isValidEmail = validateEmail(registerRequest.preferredContact, registerRequest.email)
        val isValidPassword = validatePassword(registerRequest.password)
        return isValidPesel && isValidName && isValidSurname && isValidPhone && isValidEmail && isValidPassword && isValidLogin
    }

    /**
     * A login must have at least three characters.
     */
    private fun validateLogin(login: String): Boolean {
        return when {
            login.isEmpty() -> {
                errorFieldsEvent.value = RegisterError(resources.getString(R.string.login_cannot_be_empty), "login")
                false
            }
            login.length < 3 -> {
                errorFieldsEvent.value = RegisterError(resources.getString(R.string.login_too_short), "login")
                false
            }
            else -> {
                errorFieldsEvent.value = RegisterError(null, "login")
                true
            }
        }
    }

    /**
     * Names need at least two characters; surnames follow the same rule below.
     */
    private fun validateName(name: String): Boolean {
        return when {
            name.isEmpty() -> {
                errorFieldsEvent.value = RegisterError(resources.getString(R.string.name_cannot_be_empty), "name")
                false
            }
            name.length < 2 -> {
                errorFieldsEvent.value = RegisterError(resources.getString(R.string.name_too_short), "name")
                false
            }
            else -> {
                errorFieldsEvent.value = RegisterError(null, "name")
                true
            }
        }
    }

    private fun validateSurname(surname: String): Boolean {
        return when {
            surname.isEmpty() -> {
                errorFieldsEvent.value = RegisterError(resources.getString(R.string.surname_cannot_be_empty), "surname")
                false
            }
            surname.length < 2 -> {
                errorFieldsEvent.value = RegisterError(resources.getString(R.string.surname_too_short), "surname")
                false
            }
            else -> {
                errorFieldsEvent.value = RegisterError(null, "surname")
                true
            }
        }
    }

    /**
     * The result depends only on the length being exactly 4; the when branches only choose which
     * message to send.
     */
    private fun validatePassword(password: String): Boolean {
        when {
            password.isEmpty() -> {
                errorFieldsEvent.value = RegisterError(resources.getString(R.string.password_cannot_be_empty), "password")
            }
            password.length != 4 -> {
                errorFieldsEvent.value = RegisterError(resources.getString(R.string.password_incorrect_length), "password")
            }
            password.length == 4 -> {
                errorFieldsEvent.value = RegisterError(null, "password")
            }
        }
        return password.length == 4
    }

    private fun validateEmail(prefferedContact: Int, email: String): Boolean {
        // An empty email counts as well formed here. A non-empty one must match Android's
        // EMAIL_ADDRESS pattern.
        val isValidMail = if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches() || email.isEmpty()) true else false
        return when {
            !isValidMail -> {
                errorFieldsEvent.value = RegisterError(resources.getString(R.string.email_not_valid), "email")
                false
            }
            // An empty email is rejected only when email is the chosen contact type, and the field
            // then shows the contact-type hint.
            prefferedContact == UserData.PREFERRED_CONTACT_EMAIL && email.isEmpty() -> {
                errorFieldsEvent.value = RegisterError(resources.getString(R.string.preffered_contact_type_hint), "email")
                false
            }
            else -> {
                errorFieldsEvent.value = RegisterError(null, "email")
                true
            }
        }
    }

    private fun validatePhone(phone: String): Boolean {
        // Accepts optional leading plus signs, an optional parenthesised group of 1 to 4 digits,
        // then digits, spaces, dashes, dots or slashes. For example, "+48 600 100 200" matches.
        val regex = """^[+]*[(]{0,1}[0-9]{1,4}[)]{0,1}[-\s\./0-9]*$"""

        // Needs more than 8 characters. A number of exactly 8 characters misses both the length
        // test here and the "< 8" check below, so it gets the not-valid message rather than the
        // too-short one.
        return if (phone.length > 8 && regex.toRegex().containsMatchIn(phone)) {
            errorFieldsEvent.value = RegisterError(null, "msisdn")
            true
        } else {
            when {
                phone.length < 8 -> {
                    when {
                        phone.isEmpty() -> {
                            errorFieldsEvent.value = RegisterError(resources.getString(R.string.empty_telephone_nr), "msisdn")
                        }
                        else -> {
                            errorFieldsEvent.value = RegisterError(resources.getString(R.string.telephone_nr_to_shory), "msisdn")
                        }
                    }
                }
                else -> {
                    errorFieldsEvent.value = RegisterError(resources.getString(R.string.telephone_nr_not_valid), "msisdn")
                }
            }
            false
        }
    }

    /**
     * Only strings longer than 10 characters go to PeselUtil. An empty string gets its own
     * message, and 1 to 10 characters count as too short; the length test runs first, and an empty
     * string cannot pass it.
     */
    private fun validatePesel(pesel: String): Boolean {
        return when {
            pesel.length > 10 -> {
                val isValid = PeselUtil(pesel).isValid
                if (isValid) {
                    errorFieldsEvent.value = RegisterError(null, "pesel")
                } else {
                    errorFieldsEvent.value = RegisterError(resources.getString(R.string.pesel_invalid), "pesel")
                }
                isValid
            }
            pesel.isEmpty() -> {
                errorFieldsEvent.value = RegisterError(resources.getString(R.string.pesel_cannot_be_empty), "pesel")
                false
            }
            else -> {
                errorFieldsEvent.value = RegisterError(resources.getString(R.string.pesel_to_short), "pesel")
                false
            }
        }
    }

    /**
     * Reads the birth date from PeselUtil as a string; it does not run the PESEL validation first.
     */
    fun getBirthDateFromPesel(pesel: String): String {
        return PeselUtil(pesel).birthDate
    }

    /**
     * Passes the decision to AuthorizationRepository for the given login.
     */
    fun shouldAskForBiometric(login: String): Boolean {
        return authorizationRepository.shouldAskForBiometric(login)
    }
}
