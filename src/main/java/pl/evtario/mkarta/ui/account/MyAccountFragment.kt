/*
 * Shows and edits the signed-in user's account. It renders profile data, a regulation link, a
 * preferred-contact spinner and per-field errors from MyAccountViewModel, and sends back edits to
 * phone, email, login, contact type and the biometric checkbox. onViewCreated builds the spinner
 * adapter before handleViews wires the listeners and bindViewModel registers the observers,
 * because both use that adapter. onStart switches the window to resize for the keyboard and onStop
 * restores the earlier mode. A successful logout finishes the host activity and starts
 * SplashActivity.
 */
package pl.evtario.mkarta.ui.account

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import pl.evtario.mkarta.R
import pl.evtario.mkarta.navigation.ChangePinAction
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.evtario.mkarta.ui.splash.SplashActivity
import pl.evtario.mkarta.view.LoadingLayout
import pl.evtario.mkarta.view.RegisterEditText
import pl.calnovan.observeNonNull
import pl.calnovan.showErrorDialog
import pl.calnovan.toast

class MyAccountFragment : BaseFragment(R.layout.fragment_myaccount) {


    override val screenNameResId = R.string.screen_name_my_account

    private val viewModel: MyAccountViewModel by viewModel()

    private val customNavigator: CustomNavigator by inject()

    private lateinit var spinnerAdapter: ArrayAdapter<String>

    /**
     * Holds the window's soft-input mode from before onStart overrode it. It stays null until
     * onStart runs, and while it is null onStop leaves the window alone.
     */
    private var originalMode: Int? = null

    override fun onStart() {
        super.onStart()
        // This is read before the override below, so onStop can restore the host's own mode rather
        // than a fixed default.
        originalMode = requireActivity().window?.attributes?.softInputMode
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

    }

    override fun onStop() {
        super.onStop()
        originalMode?.let {
            activity?.window?.setSoftInputMode(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter starts empty and availableSpinnerOptions fills it later. It must be assigned
        // before handleViews attaches it to the spinner and before any observer runs, or the
        // lateinit access would throw.
        spinnerAdapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, mutableListOf<String>())
        handleViews()
        bindViewModel()
    }

    private fun bindViewModel() {
        viewModel.errorEvent.observeNonNull(viewLifecycleOwner) { showErrorDialog(it) }

        viewModel.isLoading.observeNonNull(viewLifecycleOwner) { isLoading ->
            requireView().findViewById<LoadingLayout>(R.id.loadingLayout).setLoading(isLoading)
        }

        viewModel.canChangeData.observeNonNull(viewLifecycleOwner) { canChangeData ->
            requireView().findViewById<TextView>(R.id.changeDataButton).isEnabled = canChangeData
        }

        // A null email is shown as an empty string, and the other fields are assigned as received.
        viewModel.userData.observeNonNull(viewLifecycleOwner) {
            requireView().findViewById<RegisterEditText>(R.id.name).text = it.name
            requireView().findViewById<RegisterEditText>(R.id.surname).text = it.surname
            requireView().findViewById<RegisterEditText>(R.id.pesel).text = it.pesel
            requireView().findViewById<RegisterEditText>(R.id.phone).text = it.phone
            requireView().findViewById<RegisterEditText>(R.id.login).text = it.login
            requireView().findViewById<RegisterEditText>(R.id.email).text = it.email ?: ""
        }

        // The pair holds a label and a link. A null or empty label hides the button. A label with
        // a null link shows the button but sets no click listener here.
        viewModel.regulationButton.observeNonNull(viewLifecycleOwner) {
            if (it.first.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.declarationButton).visibility = View.GONE

            } else {
                requireView().findViewById<TextView>(R.id.declarationButton).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.declarationButton).text = it.first

                // The link opens through an ACTION_VIEW intent, so whatever app handles that URI
                // shows it.
                it.second?.let { url ->
                    requireView().findViewById<TextView>(R.id.declarationButton).setOnClickListener {
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse(url)
                        startActivity(i)
                    }
                }
            }
        }

        // first is the stored contact type counted from 1, and second holds the labels. For
        // example, first = 2 selects adapter index 1, and that selection can fire onItemSelected,
        // which reports the type back to the view model.
        viewModel.availableSpinnerOptions.observeNonNull(viewLifecycleOwner) {
            spinnerAdapter.clear()
            spinnerAdapter.addAll(it.second)
            //options are starting from 1
            requireView().findViewById<Spinner>(R.id.conntactTypeSpinner).setSelection(it.first -1)
        }

        // A false value is ignored. The activity is finished before the splash screen starts, so
        // back navigation cannot return here.
        viewModel.logoutSuccess.observeNonNull(viewLifecycleOwner) {
            if (it) {
                requireActivity().finish()
                startActivity(Intent(requireActivity(), SplashActivity::class.java))
            }
        }

        // Clearing focus on the decor view takes focus away from the field that was just edited.
        viewModel.dataChangeSuccess.observeNonNull(viewLifecycleOwner) {
            toast(R.string.profile_edit_success)
            activity?.window?.decorView?.clearFocus()
        }

        // Field keys follow the names used by the view model, so "msisdn" maps to the phone view.
        // A null error clears that field's error without scrolling or focusing. An unknown key can
        // still scroll to the top but marks no field.
        viewModel.errorFieldsEvent.observeNonNull(viewLifecycleOwner) { errorFieldEvent ->

            if(errorFieldEvent.error != null) {
                requireView().findViewById<ScrollView>(R.id.scrollView).fullScroll(ScrollView.FOCUS_UP)
            }

            when(errorFieldEvent.field) {
                "email" -> {
                    requireView().findViewById<RegisterEditText>(R.id.email).setError(errorFieldEvent.error)
                    if(errorFieldEvent.error != null) {
                        requireView().findViewById<RegisterEditText>(R.id.email).requestFocus()
                    }
                }
                "login" -> {
                    requireView().findViewById<RegisterEditText>(R.id.login).setError(errorFieldEvent.error)
                    if(errorFieldEvent.error != null) {
                        requireView().findViewById<RegisterEditText>(R.id.login).requestFocus()
                    }
                }
                "msisdn" -> {
                    requireView().findViewById<RegisterEditText>(R.id.phone).setError(errorFieldEvent.error)
                    if(errorFieldEvent.error != null) {
                        requireView().findViewById<RegisterEditText>(R.id.phone).requestFocus()
                    }
                }
            }
        }

    }

    private fun handleViews() {
        // This is a fixed mask and the real PIN is never shown. Changing it goes through
        // ChangePinAction.
        requireView().findViewById<RegisterEditText>(R.id.change_pin_ed).text = "****"
        // The checkbox state is set before the listener below is attached, so this initial
        // assignment does not write back through saveUseBiometric.
        requireView().findViewById<CheckBox>(R.id.biometricCheckbox).isChecked = viewModel.biometricEnabled
        requireView().findViewById<CheckBox>(R.id.biometricCheckbox).setOnCheckedChangeListener { _, isChecked ->
            saveUseBiometric(isChecked)
        }
        requireView().findViewById<TextView>(R.id.changePin).setOnClickListener {
            customNavigator.execute(ChangePinAction())
        }

        requireView().findViewById<Spinner>(R.id.conntactTypeSpinner).adapter = spinnerAdapter
        requireView().findViewById<Spinner>(R.id.conntactTypeSpinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {

                }

                override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {

                    // The shown label is looked up in the full resource array instead of using the
                    // adapter position. For example, the array's first label gives 0 + 1 = 1. A
                    // label missing from the array gives -1 + 1 = 0.
                    val value = spinnerAdapter.getItem(pos) as String
                    val regularArray = resources.getStringArray(R.array.prefered_contact_type_array)
                    val clickedPos = regularArray.indexOf(value) + 1      //options are starting from 1
                    viewModel.preferredContactUpdated(clickedPos)

                    // This recolours the spinner's displayed view: adapter positions 0 and 1 are
                    // black and later ones are gray. If no child exists, nothing is recoloured.
                    val v = parent.getChildAt(0) as TextView?
                    if(pos < 2){
                        v?.setTextColor(Color.BLACK)
                    }else{
                        v?.setTextColor(Color.GRAY)
                    }
                }
            }

        // Every text change sends the field's current text to the matching view-model method, so
        // the view model always sees the latest phone, email and login.
        requireView().findViewById<RegisterEditText>(R.id.phone).addTextChangedListener(object :
            EmptyTextWatcher() {
            override fun textChanged(text: String) {
                viewModel.phoneUpdated(text)
            }
        })

        requireView().findViewById<RegisterEditText>(R.id.email).addTextChangedListener(object :
            EmptyTextWatcher() {
            override fun textChanged(text: String) {
                viewModel.emailUpdated(text)
            }
        })

        requireView().findViewById<RegisterEditText>(R.id.login).addTextChangedListener(object :
            EmptyTextWatcher() {
            override fun textChanged(text: String) {
                viewModel.loginUpdated(text)
            }
        })

        // The click only delegates. Any feedback the screen shows comes from the observers
        // registered in bindViewModel.
        requireView().findViewById<TextView>(R.id.changeDataButton).setOnClickListener {
            viewModel.changeData()
        }

        requireView().findViewById<TextView>(R.id.deactivateAccountButton).setOnClickListener {
            viewModel.deleteUserAccount()
        }

        requireView().findViewById<TextView>(R.id.logoutButton).setOnClickListener {
            viewModel.logOut()
        }

    }

    /**
     * This writes the flag straight to the view model's property. It is also called by the
     * checkbox listener on every user toggle.
     */
    fun saveUseBiometric(permission: Boolean) {
        viewModel.biometricEnabled = permission
    }
}
