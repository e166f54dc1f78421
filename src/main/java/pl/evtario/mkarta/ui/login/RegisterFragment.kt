/*
 * Runs a registration form: handleViews wires the inputs, the contact-type spinner, the agreements
 * list and the register button, and bindViewModel then renders what RegisterViewModel publishes
 * (errors, loading, agreement state, per-field errors and success). Agreement checks travel from
 * list rows and the select-all box into the view model, and come back through the agreements
 * LiveData to redraw both the list and the box. Name and surname edits rewrite the login field,
 * and email edits rebuild the spinner's choices. On success the activity is replaced by
 * MainActivity, after an optional biometric question.
 */
package pl.evtario.mkarta.ui.login

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.biometric.BiometricManager
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hftopto.genericadapter.GenericTypedAdapter

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.Agreement
import pl.evtario.mkarta.api.RegisterRequest
import pl.evtario.mkarta.navigation.BackAction
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.ui.account.UserData
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.evtario.mkarta.ui.main.MainActivity
import pl.evtario.mkarta.view.LoadingLayout
import pl.evtario.mkarta.view.RegisterEditText
import pl.calnovan.PreferenceHelper
import pl.calnovan.alertDialog
import pl.calnovan.observeNonNull

import timber.log.Timber

/**
 * Views are looked up with findViewById on every use, so every lookup needs the view to exist,
 * from onViewCreated onward.
 */
class RegisterFragment : BaseFragment(R.layout.fragment_register) {
    override val screenNameResId = R.string.screen_name_login
    /**
     * Koin resolves both the view model and the navigator lazily, on first access.
     */
    internal val viewModel by viewModel<RegisterViewModel>()
    private val customNavigator: CustomNavigator by inject()
    /**
     * Built at construction with a bound reference to onAgreementCheckedChanged, so each row's
     * checkbox change is forwarded to the view model.
     */
    private val adapter =
        GenericTypedAdapter(
            AgreementBinder(::onAgreementCheckedChanged)
        )


    @Suppress("unused")
    lateinit var prefs: SharedPreferences

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // handleViews runs before bindViewModel, so the select-all listener is already attached
        // before the agreements observer first swaps it out.
        super.onViewCreated(view, savedInstanceState)
        prefs = PreferenceHelper.defaultPrefs(requireContext())
        handleViews()
        bindViewModel()
    }

    private fun bindViewModel() {
        // The dialog's own callback argument is ignored; only shouldGoBack decides whether closing
        // it also navigates back.
        viewModel.errorEvent.observeNonNull(viewLifecycleOwner) {
            alertDialog(
                message = it.error,
                positiveBtnLabel = getString(R.string.ok),
                callback = { _ ->
                    if (it.shouldGoBack)
                        customNavigator.execute(BackAction())
                }
            )
        }
        viewModel.isLoading.observeNonNull(viewLifecycleOwner) {
            requireView().findViewById<LoadingLayout>(R.id.loadingLayout).setLoading(it)
        }
        viewModel.success.observeNonNull(viewLifecycleOwner) {
            val context = requireContext()
            val biometricManager = BiometricManager.from(context)
            // Without usable biometrics, or when the view model says not to ask for this result,
            // the question is skipped and the app goes straight to the main screen.
            if (biometricManager.canAuthenticate() != BiometricManager.BIOMETRIC_SUCCESS || !viewModel.shouldAskForBiometric(
                    it
                )
            ) {
                startActivity(Intent(context, MainActivity::class.java))
                requireActivity().finish()
                return@observeNonNull
            }
            // The value the dialog hands to its callback is stored as the biometric preference
            // before MainActivity starts, so any answer still ends this activity.
            alertDialog(
                title = getString(R.string.auto_login),
                message = getString(R.string.finger_print_question),
                positiveBtnLabel = getString(R.string.yes),
                negativeBtnLabel = getString(R.string.no),
                callback = {
                    viewModel.authorizationRepository.useBiometric = it
                    startActivity(Intent(requireContext(), MainActivity::class.java))
                    requireActivity().finish()
                }
            )
        }
        viewModel.agreements.observeNonNull(viewLifecycleOwner) {
            // Posting queues the data swap on the list's message queue, so it runs after the
            // current event returns, for example a row's own checkbox callback.
            requireView().findViewById<RecyclerView>(R.id.agreementsRecyclerView).post {
                adapter.setData(it)
            }
            // A null check counts as unchecked, and an empty list gives 0 == 0, so select-all
            // shows checked. For example, 2 of 3 checked gives 2 != 3, so it shows unchecked.
            val allChecked = it.count { it.check == true } == it.size
            if (allChecked != requireView().findViewById<CheckBox>(R.id.selectAll).isChecked) {
                // The listener is removed while the box is set from code; otherwise the change
                // would call checkAllAgreements and feed back into the agreements it was drawn
                // from.
                requireView().findViewById<CheckBox>(R.id.selectAll)
                    .setOnCheckedChangeListener(null)
                requireView().findViewById<CheckBox>(R.id.selectAll).isChecked = allChecked
                requireView().findViewById<CheckBox>(R.id.selectAll)
                    .setOnCheckedChangeListener(selectAllCheckedChangeListener)
            }
        }
        viewModel.errorFieldsEvent.observeNonNull(viewLifecycleOwner) {
            if (it.error != null)
                // A non-null error scrolls to the top before the matching field is marked and
                // focused; a null error is passed to setError with no scroll or focus change.
                requireView().findViewById<NestedScrollView>(R.id.scrollview).fullScroll(View.FOCUS_UP)
            // Server field names map onto views: "msisdn" goes to the phone field and "password"
            // to the pin field. Any other name is ignored.
            when (it.field) {
                "login" -> {
                    requireView().findViewById<RegisterEditText>(R.id.login).setError(it.error)
                    if (it.error != null) {
                        requireView().findViewById<RegisterEditText>(R.id.login).requestFocus()
                    }
                }

                "surname" -> {
                    requireView().findViewById<RegisterEditText>(R.id.surname).setError(it.error)
                    if (it.error != null) {
                        requireView().findViewById<RegisterEditText>(R.id.surname).requestFocus()
                    }
                }

                "msisdn" -> {
                    requireView().findViewById<RegisterEditText>(R.id.phone).setError(it.error)
                    if (it.error != null) {
                        requireView().findViewById<RegisterEditText>(R.id.phone).requestFocus()
                    }
                }

                "name" -> {
                    requireView().findViewById<RegisterEditText>(R.id.name).setError(it.error)
                    if (it.error != null) {
                        requireView().findViewById<RegisterEditText>(R.id.name).requestFocus()
                    }
                }

                "email" -> {
                    requireView().findViewById<RegisterEditText>(R.id.email).setError(it.error)
                    if (it.error != null) {
                        requireView().findViewById<RegisterEditText>(R.id.email).requestFocus()
                    }
                }

                "password" -> {
                    requireView().findViewById<RegisterEditText>(R.id.pin).setError(it.error)
                    if (it.error != null) {
                        requireView().findViewById<RegisterEditText>(R.id.pin).requestFocus()
                    }
                }

                "pesel" -> {
                    requireView().findViewById<RegisterEditText>(R.id.pesel).setError(it.error)
                    if (it.error != null) {
                        requireView().findViewById<RegisterEditText>(R.id.pesel).requestFocus()
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so agreements are reloaded each time the fragment comes back to the
        // foreground.
        viewModel.loadAgreements()
    }

    private fun handleViews() {
        val context = requireContext()
        // The spinner starts with only "SMS", which matches the empty-email state that the email
        // watcher restores.
        val mobile = arrayListOf("SMS")

        val spinnerAdapter = object : ArrayAdapter<String>(
            context,
            android.R.layout.simple_spinner_dropdown_item,
            android.R.id.text1,
            mobile
        ) {
        }
        requireView().findViewById<Spinner>(R.id.conntactTypeSpinner).adapter = spinnerAdapter
        // count - 1 selects the last entry, here the only one.
        requireView().findViewById<Spinner>(R.id.conntactTypeSpinner)
            .setSelection(spinnerAdapter.count - 1)
        requireView().findViewById<Spinner>(R.id.conntactTypeSpinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    val selectedItemText = parent.getItemAtPosition(position) as String
                    // Only positions 0 and 1 are applied to the view model and shown in black;
                    // later positions are greyed and leave the preferred type unchanged.
                    // getChildAt(0) is the view showing the current selection.
                    if (position < 2) {
                        viewModel.setPreferredContactTypeByName(selectedItemText)
                        val selectedTextView = parent.getChildAt(0) as TextView
                        selectedTextView.setTextColor(Color.BLACK)
                    } else {
                        val selectedTextView = parent.getChildAt(0) as TextView
                        selectedTextView.setTextColor(Color.GRAY)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }


            }
        requireView().findViewById<RegisterEditText>(R.id.email).addTextChangedListener(object :
            TextWatcher {

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Runs on every keystroke, so the choices are rebuilt and the selection reset to
                // the last entry each time, dropping any choice made while typing.
                if (s == null || s.isEmpty()) {
                    spinnerAdapter.clear()
                    spinnerAdapter.addAll(arrayListOf("SMS"))
                    spinnerAdapter.notifyDataSetChanged()
                    // The preferred type is set to the second entry of the resource array, not to
                    // the spinner's "SMS" text.
                    viewModel.setPreferredContactTypeByName(resources.getStringArray(R.array.prefered_contact_type_array)[1])
                    requireView().findViewById<Spinner>(R.id.conntactTypeSpinner)
                        .setSelection(spinnerAdapter.count - 1, true)
                } else {
                    spinnerAdapter.clear()
                    // With an email present, every entry from the resource array is offered. If
                    // the array has more than two entries, the selected last one falls in the grey
                    // branch above and is not applied.
                    spinnerAdapter.addAll(resources.getStringArray(R.array.prefered_contact_type_array).toList())
                    spinnerAdapter.notifyDataSetChanged()
                    requireView().findViewById<Spinner>(R.id.conntactTypeSpinner)
                        .setSelection(spinnerAdapter.count - 1, true)
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        requireView().findViewById<RecyclerView>(R.id.agreementsRecyclerView).layoutManager =
            LinearLayoutManager(
                activity
            )
        requireView().findViewById<RecyclerView>(R.id.agreementsRecyclerView).adapter = adapter
        requireView().findViewById<RegisterEditText>(R.id.name)
            .addTextChangedListener(object : android.text.TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Logged at error level on every callback, so typing in the name field writes
                    // three log lines per change.
                    Timber.e("updateStartButtonTextWatcher afterTextChanged")
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                    Timber.e("updateStartButtonTextWatcher beforeTextChanged")
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    Timber.e("updateStartButtonTextWatcher onTextChanged")
                    // Both fields are read from the views rather than from s, so this check and
                    // the surname watcher's give the same login for the same pair.
                    if (viewModel.canBuildLogin(
                            requireView().findViewById<RegisterEditText>(R.id.name).text,
                            requireView().findViewById<RegisterEditText>(R.id.surname).text,
                        )
                    ) {
                        // Overwrites the login field whenever a login can be built, so a
                        // hand-edited login is replaced on the next name or surname change.
                        requireView().findViewById<RegisterEditText>(R.id.login).text = (
                            viewModel.buildLogin(
                                requireView().findViewById<RegisterEditText>(R.id.name).text,
                                requireView().findViewById<RegisterEditText>(R.id.surname).text,
                            )
                        )
                    }
                }

            })
        requireView().findViewById<RegisterEditText>(R.id.surname)
            .addTextChangedListener(object : android.text.TextWatcher {
                override fun afterTextChanged(s: Editable) {

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Mirrors the name watcher, so editing either field keeps the generated login
                    // in step.
                    if (viewModel.canBuildLogin(
                            requireView().findViewById<RegisterEditText>(R.id.name).text,
                            requireView().findViewById<RegisterEditText>(R.id.surname).text
                        )
                    ) {
                        requireView().findViewById<RegisterEditText>(R.id.login).text = (
                            viewModel.buildLogin(
                                requireView().findViewById<RegisterEditText>(R.id.name).text,
                                requireView().findViewById<RegisterEditText>(R.id.surname).text
                            )
                        )
                    }
                }

            })
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {

            customNavigator.execute(BackAction())
        }
        requireView().findViewById<CheckBox>(R.id.selectAll)
            .setOnCheckedChangeListener(selectAllCheckedChangeListener)
        requireView().findViewById<TextView>(R.id.registerButton).setOnClickListener {
            // Nothing happens until agreements have loaded, since a null value skips building the
            // request.
            viewModel.agreements.value?.let {
                // The birthdate comes from the PESEL text and falls back to an empty string. The
                // contact type falls back to the SMS constant when the view model holds none.
                val request = RegisterRequest(
                    agreements = it,
                    birthdate = viewModel.getBirthDateFromPesel(
                        requireView().findViewById<RegisterEditText>(
                            R.id.pesel
                        ).text
                    ).orEmpty(),
                    email = requireView().findViewById<RegisterEditText>(R.id.email).text,
                    login = requireView().findViewById<RegisterEditText>(R.id.login).text,
                    msisdn = requireView().findViewById<RegisterEditText>(R.id.phone).text,
                    preferredContact = viewModel.preferredContactType
                        ?: UserData.PREFERRED_CONTACT_SMS,
                    name = requireView().findViewById<RegisterEditText>(R.id.name).text,
                    password = requireView().findViewById<RegisterEditText>(R.id.pin).text,
                    pesel = requireView().findViewById<RegisterEditText>(R.id.pesel).text,
                    surname = requireView().findViewById<RegisterEditText>(R.id.surname).text,

                    )
                // Validation runs first, so an invalid form never calls register; field errors are
                // expected to come back through errorFieldsEvent.
                if (viewModel.validateFields(request)) {
                    viewModel.register(request)
                }
            }
        }
    }

    /**
     * Receives each row's change and passes the flag and agreement to the view model, which
     * republishes the list for the observer above.
     */
    fun onAgreementCheckedChanged(check: Boolean, agreement: Agreement) {
        viewModel.checkAgreement(check, agreement)
    }

    /**
     * isChecked is ignored, so the view model decides the new state. The observer then syncs the
     * box, which is why it detaches this listener while doing so.
     */
    private val selectAllCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked -> viewModel.checkAllAgreements() }
}
