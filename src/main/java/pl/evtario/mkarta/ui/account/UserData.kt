/*
 * Carries a citizen's account details for the account screens, either built directly or copied
 * from a GetCitizenResponse.
 */
package pl.evtario.mkarta.ui.account

import pl.evtario.mkarta.api.GetCitizenResponse

data class UserData(val name : String, val surname : String, val pesel : String, val phone : String, val login : String, val email : String?, val preferredContact : Int) {

    /**
     * Copies each response field one to one, except that msisdn becomes phone.
     */
    constructor(data : GetCitizenResponse) : this(
            name = data.name,
            surname = data.surname,
            pesel = data.pesel,
            phone = data.msisdn,
            login = data.login,
            email = data.email,
            preferredContact = data.preferredContact
    )

    companion object {
        // Codes compared against preferredContact.
        const val PREFERRED_CONTACT_EMAIL = 1
        const val PREFERRED_CONTACT_SMS = 2
    }

}
