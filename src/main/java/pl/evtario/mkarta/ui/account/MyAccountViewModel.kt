/*
 * Backs the account screen: it loads the citizen record when created, exposes it through LiveData,
 * and keeps an edited copy that the UI's update callbacks change field by field. Each edit goes
 * through the editedUserData setter, which recomputes whether saving is allowed and which
 * preferred-contact options the spinner offers. changeData validates the edited copy, reports a
 * result for each field on errorFieldsEvent, and only then sends the update. Every network action
 * sets isLoading around a safeExecute call, treats null data as failure and posts the response's
 * errorMessage on errorEvent.
 */
package pl.evtario.mkarta.ui.account

import android.text.TextUtils
import android.util.Patterns
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.launch
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.GetCitizenResponse
import pl.evtario.mkarta.api.UserUpdateRequest
import pl.evtario.mkarta.api.safeExecute
import pl.evtario.mkarta.repo.AuthorizationRepository
import pl.evtario.mkarta.repo.MkartaApiRepository
import pl.evtario.mkarta.repo.NfcShareRepository
import pl.calnovan.AndroidResources
import pl.calnovan.mutableLiveData

class MyAccountViewModel(
    val mkartaApiRepository: MkartaApiRepository,
    val nfcShareRepository: NfcShareRepository,
    val authorizationRepository: AuthorizationRepository,
    val resources: AndroidResources
) : ViewModel() {

    /**
     * Raw response from the last successful fetch. changeData takes its agreements from here and
     * sends an empty list if no fetch has succeeded yet.
     */
    var apiUserData: GetCitizenResponse? = null

    private var _userData = MutableLiveData<UserData>()
    val userData: MutableLiveData<UserData> = _userData

    private var _regulationButton = MutableLiveData<Pair<String?, String?>>()
    val regulationButton: MutableLiveData<Pair<String?, String?>> = _regulationButton

    private var _canChangeData = mutableLiveData(false)
    val canChangeData: MutableLiveData<Boolean> = _canChangeData

    private var _isLoading = mutableLiveData(false)
    val isLoading: MutableLiveData<Boolean> = _isLoading

    private var _logoutSuccess = MutableLiveData<Boolean>()
    val logoutSuccess: MutableLiveData<Boolean> = _logoutSuccess

    /**
     * LiveEvent hands a value to an observer once instead of replaying it, so a success or error
     * is not shown again when the screen re-subscribes.
     */
    private var _dataChangeSuccess = LiveEvent<Boolean>()
    val dataChangeSuccess: MutableLiveData<Boolean> = _dataChangeSuccess

    val errorEvent = LiveEvent<String>()
    val errorFieldsEvent = LiveEvent<MyAccountError>()

    /**
     * Holds no state of its own; every read and write goes straight to the authorization
     * repository.
     */
    var biometricEnabled: Boolean
        get() = authorizationRepository.useBiometric
        set(value) {
            authorizationRepository.useBiometric = value
        }

    /**
     * Working copy of the form, null until the first fetch succeeds, so every updater does nothing
     * before then.
     */
    private var editedUserData: UserData? = null
        set(value) {
            field = value
            // UserData supports copy, so this is a data class and the comparison is field by
            // field: saving is allowed only while some field differs from the loaded data.
            // postValue delivers the result later on the main thread.
            _canChangeData.postValue(editedUserData != userData.value)
            // Posts the selected contact type, SMS when the edited data is null, together with the
            // options that fit the current email.
            _availableSpinnerOptions.postValue(
                (editedUserData?.preferredContact ?: UserData.PREFERRED_CONTACT_SMS) to getAvailablePreferredContactOptions(
                    editedUserData
                )
            )
        }

    private var _availableSpinnerOptions = MutableLiveData<Pair<Int, List<String?>>>()
    val availableSpinnerOptions: MutableLiveData<Pair<Int, List<String?>>> = _availableSpinnerOptions

    init {
        fetchUserData()
    }

    /**
     * With a null or empty email the first entry of the string array is dropped, so a three-entry
     * array yields its last two.
     */
    private fun getAvailablePreferredContactOptions(userData: UserData?): List<String?> {
        val availableOptions =
            resources.getStringArray(R.array.prefered_contact_type_array).toList()

        return if (userData?.email.isNullOrEmpty()) {
            availableOptions.drop(1)
        } else {
            availableOptions
        }
    }

    fun deleteUserAccount() {
        viewModelScope.launch {
            _isLoading.value = true

            val response = safeExecute { mkartaApiRepository.deleteUserAccount() }
            val deleteResponse = response.data

            // A response with null data counts as a failure, and its errorMessage is shown. On
            // success the screen leaves as after a logout.
            val success = deleteResponse != null

            if (success) {
                _logoutSuccess.value = true
                // Clears the card number kept for NFC sharing, as logOut does.
                nfcShareRepository.sharedCardNumber = ""
            } else {
                errorEvent.postValue(response.errorMessage)
            }
            _isLoading.value = false
        }
    }

    /**
     * Runs from init and can be called again to reload.
     */
    fun fetchUserData() {
        viewModelScope.launch {
            _isLoading.value = true

            val response = safeExecute { mkartaApiRepository.getCitizen() }
            val usersResponse = response.data
            if (usersResponse != null) {
                apiUserData = usersResponse
                val user = UserData(usersResponse)
                _availableSpinnerOptions.value =
                    usersResponse.preferredContact to getAvailablePreferredContactOptions(user)
                // userData is set before editedUserData so that the setter compares equal values
                // and canChangeData becomes false after a load.
                _userData.value = user
                editedUserData = user
                _regulationButton.value =
                    usersResponse.declaration_Button to usersResponse.declaration_Link
            } else {
                errorEvent.postValue(response.errorMessage)
            }
            _isLoading.value = false
        }
    }

    fun logOut() {
        viewModelScope.launch {
            _isLoading.value = true

            val response = safeExecute { mkartaApiRepository.logout() }
            val logOutResponse = response.data

            val success = logOutResponse != null

            if (success) {
                _logoutSuccess.value = true
                nfcShareRepository.sharedCardNumber = ""
            } else {
                errorEvent.postValue(response.errorMessage)
            }
            _isLoading.value = false
        }
    }

    /**
     * Validation runs synchronously before any coroutine starts, and nothing is sent if a field
     * fails. A null email is sent as an empty string.
     */
    fun changeData() {
        editedUserData?.let { userData ->
            userData.let {
                userData.apply {
                    if (validateFields(login, email ?: "", phone, it.preferredContact)) {
                        viewModelScope.launch {
                            _isLoading.value = true

                            val response = safeExecute {
                                mkartaApiRepository.updateCitizen(
                                    UserUpdateRequest(
                                        cardUID = mkartaApiRepository.currentCardUUID,
                                        agreements = apiUserData?.agreements ?: emptyList(),
                                        email = email ?: "",
                                        login = login,
                                        msisdn = phone,
                                        preferredContact = preferredContact
                                    )
                                )
                            }
                            val changeDataResponse = response.data

                            val success = changeDataResponse != null
                            if (success) {
                                _dataChangeSuccess.value = true
                                // On success the loaded data takes the edited values, so later
                                // edits are compared against what was saved.
                                _userData.value =
                                    copy(phone = phone, login = login, email = email, preferredContact = preferredContact)
                            } else {
                                errorEvent.postValue(response.errorMessage)
                            }
                            _isLoading.value = false
                        }
                    }
                }
            }
        }
    }

    /**
     * The infix and on Boolean evaluates both sides, unlike &&, so a failing field does not stop
     * later validators.
     */
    private fun validateFields(
        login: String,
        email: String,
        phone: String,
        preferredContact: Int
    ): Boolean {
        var isValid: Boolean

        // Every validator runs so that each field reports its own error
        isValid = validateLogin(login)
        isValid = isValid and validatePhone(phone)
        isValid = isValid and validateEmail(preferredContact, email)

        return isValid
    }

    /**
     * Each outcome sends an event for the login field, and a null message clears an error shown
     * before. For example, "ab" gives the too-short message and "abc" passes.
     */
    private fun validateLogin(login: String): Boolean {
        var isValid = false
        if (login.isEmpty()) {
            isValid = false
            errorFieldsEvent.value = MyAccountError(
                resources.getString(R.string.login_cannot_be_empty),
                "login"
            )
        } else if (login.length < 3) {
            isValid = false
            errorFieldsEvent.value = MyAccountError(
                resources.getString(R.string.login_too_short),
                "login"
            )
        } else {
            isValid = true
            errorFieldsEvent.value = MyAccountError(null, "login")
        }
        return isValid
    }

    private fun validateEmail(preferredContact: Int, email: String): Boolean {
        // && binds tighter than ||, so this accepts either a well-formed address or an empty
        // string.
        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches() || email.isEmpty()) {
            // An empty email is rejected only when email is the preferred contact type.
            if (preferredContact == UserData.PREFERRED_CONTACT_EMAIL && email.isEmpty()) {
                errorFieldsEvent.value = MyAccountError(
                    resources.getString(R.string.preffered_contact_type_hint),
                    "email"
                )
                return false
            } else {
                // A valid address, or an empty one with another contact type, clears the email
                // error.
                errorFieldsEvent.value = MyAccountError(null, "email")
                return true
            }
        } else {
            errorFieldsEvent.value = MyAccountError(
                resources.getString(R.string.email_not_valid),
                "email"
            )
            return false
        }
    }

    private fun validatePhone(msisdn: String): Boolean {
        // The pattern is anchored at both ends, so containsMatchIn has to match the whole string:
        // optional plus signs, an optional bracketed prefix of 1 to 4 digits, then digits, spaces,
        // dots, slashes or hyphens.
        val phonePattern = "^[+]*[(]{0,1}[0-9]{1,4}[)]{0,1}[-\\s\\./0-9]*\$"
        val isPhoneRegex = phonePattern.toRegex()
        val isPhoneNumber = isPhoneRegex.containsMatchIn(msisdn)

        // A number must match and have at least 9 characters. "123456789" passes. "1234567" gets
        // the too-short message. "12345678" matches the pattern but, at exactly 8 characters,
        // falls through to the not-valid message, as does any 8-or-more character string that does
        // not match.
        if (isPhoneNumber && msisdn.length > 8) {
            errorFieldsEvent.value = MyAccountError(null, "msisdn")
            return true
        } else {
            if (msisdn.length < 8) {
                if (msisdn.isEmpty()) {
                    errorFieldsEvent.value = MyAccountError(
                        resources.getString(R.string.empty_telephone_nr),
                        "msisdn"
                    )
                } else {
                    errorFieldsEvent.value = MyAccountError(
                        resources.getString(R.string.telephone_nr_to_shory),
                        "msisdn"
                    )
                }
            } else {
                errorFieldsEvent.value = MyAccountError(
                    resources.getString(R.string.telephone_nr_not_valid),
                    "msisdn"
                )
            }
        }
        return false
    }

    /**
     * Every updater replaces the edited data through copy, so the setter runs and recomputes
     * canChangeData and the spinner options.
     */
    fun phoneUpdated(text: String) {
        editedUserData = editedUserData?.copy(phone = text)
    }

    fun emailUpdated(text: String) {
        // Clearing the email resets the preferred contact to SMS, since the email option is then
        // dropped from the spinner. The arguments are evaluated only when editedUserData is not
        // null.
        editedUserData = editedUserData?.copy(
            email = text,
            preferredContact = if (text.isNotEmpty()) editedUserData?.preferredContact!! else UserData.PREFERRED_CONTACT_SMS
        )
    }

    fun loginUpdated(text: String) {
        editedUserData = editedUserData?.copy(login = text)
    }

    fun preferredContactUpdated(preferredContact: Int) {
        editedUserData = editedUserData?.copy(preferredContact = preferredContact)
    }
}
