/*
 * Login screen that sends the typed login, PIN and auto-login choice to LoginViewModel and reacts
 * to what it emits. On view creation it wires the click handlers and then observes errors, loading
 * state and the logged event. Only after that may it open a biometric prompt, when the repository
 * has biometrics enabled and a saved card UID. A completed login and a successful biometric check
 * both lead to MainActivity and finish the hosting activity. After a login on a device with usable
 * biometrics, the view model decides whether to first ask the user to enable biometric auto-login.
 */
package pl.evtario.mkarta.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import pl.evtario.mkarta.R
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.navigation.RegisterAction
import pl.evtario.mkarta.navigation.ResetPasswordAction
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.evtario.mkarta.ui.main.MainActivity
import pl.evtario.mkarta.view.LoadingLayout
import pl.evtario.mkarta.view.RegisterEditText
import pl.calnovan.alertDialog
import pl.calnovan.observeNonNull
import pl.calnovan.showErrorDialog
import pl.calnovan.toast

class LoginFragment: BaseFragment(R.layout.fragment_login) {
    override val screenNameResId: Int = R.string.screen_name_login

    internal val viewModel: LoginViewModel by viewModel()
    /**
     * Resolved lazily from the fragment's Koin scope, so the lookup happens only on the first tap
     * of restore or register.
     */
    private val customNavigator: CustomNavigator by lazy {
        getKoinScope().get<CustomNavigator>()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        bindViewModel()
        // The prompt opens only when this flag is true, the device reports BIOMETRIC_SUCCESS and a
        // card UID was saved. Any other result leaves the manual form on screen.
        if (viewModel.authorizationRepository.useBiometric  == true) {
                val biometricManager = BiometricManager.from(requireContext())
                when (biometricManager.canAuthenticate()) {
                    BiometricManager.BIOMETRIC_SUCCESS -> {
                        if (viewModel.authorizationRepository.savedCardUID.isNotEmpty())
                            instanceOfBiometricPrompt().authenticate(getPromptInfo())
                    }
                }
        }
    }

    private fun bindViewModel() {
        viewModel.errorEvent.observeNonNull(viewLifecycleOwner) { showErrorDialog(it) }
        viewModel.isLoading.observeNonNull(viewLifecycleOwner) { isLoading ->
            requireView().findViewById<LoadingLayout>(R.id.loadingLayout).setLoading(isLoading)
        }
        // Without usable biometrics the question is skipped and MainActivity opens directly, as in
        // the else branch.
        viewModel.logged.observeNonNull(viewLifecycleOwner) {
            val biometricManager = BiometricManager.from(requireContext())
            when (biometricManager.canAuthenticate()) {
                BiometricManager.BIOMETRIC_SUCCESS ->
                    if (viewModel.shouldAskForBiometric(it)) {
                        alertDialog(
                            title = getString(R.string.auto_login),
                            message = getString(R.string.finger_print_question),
                            positiveBtnLabel = getString(R.string.yes),
                            negativeBtnLabel = getString(R.string.no),
                            callback = { yes ->
                                viewModel.authorizationRepository.useBiometric = yes
                                activity?.run {
                                    startActivity(Intent(this, MainActivity::class.java))
                                    finish()
                                }
                            }
                        )
                    } else {
                        startActivity(Intent(requireContext(), MainActivity::class.java))
                        requireActivity().finish()
                    }
                else -> {
                    startActivity(Intent(requireContext(), MainActivity::class.java))
                    requireActivity().finish()
                }
            }
        }
    }

    private fun handleViews() {
        requireView().findViewById<TextView>(R.id.restorePassword).setOnClickListener {
            customNavigator.execute(ResetPasswordAction())
        }
        // Fields are read at click time, so the view model gets the current text and checkbox
        // state.
        requireView().findViewById<ConstraintLayout>(R.id.loginButton).setOnClickListener {
            viewModel.login(
                requireView().findViewById<RegisterEditText>(R.id.loginEdittext).text,
                requireView().findViewById<RegisterEditText>(R.id.pinEdittext).text,
                requireView().findViewById<CheckBox>(R.id.autoLoginCheckbox).isChecked
            )
        }
        requireView().findViewById<TextView>(R.id.registerButton).setOnClickListener {
            customNavigator.execute(RegisterAction())
        }
    }

    /**
     * Callbacks run on the main executor, so the toasts and navigation below run on the UI thread.
     */
    private fun instanceOfBiometricPrompt() =
        BiometricPrompt(this, ContextCompat.getMainExecutor(requireContext()), object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // Errors, including the user cancelling, only show the code and message; the user
                // stays on the login form.
                toast("$errorCode :: $errString")
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                // Called for an attempt that is not recognised; the prompt stays open for another
                // try.
                toast("Authentication failed for an unknown reason")
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // This path calls only the repository and sends no login request through the view
                // model.
                viewModel.authorizationRepository.biometricSuccess()
                requireActivity().finish()
                startActivity(Intent(requireContext(), MainActivity::class.java))
            }
        })

    private fun getPromptInfo() =
        BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.auto_login))
            .setSubtitle(getString(R.string.fingerprint_hint))
            .setDeviceCredentialAllowed(true)
            .build()
}
