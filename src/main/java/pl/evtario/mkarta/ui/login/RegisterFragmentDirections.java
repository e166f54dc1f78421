/*
 * Lets the register screen reach the login, register and reset-password destinations through
 * static methods that forward to LoginNavigationGraphDirections. The set matches
 * LoginFragmentDirections exactly.
 */
package pl.evtario.mkarta.ui.login;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import pl.evtario.mkarta.LoginNavigationGraphDirections;

public class RegisterFragmentDirections {
  /**
   * The private constructor leaves only the static methods usable.
   */
  private RegisterFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalLoginFragment() {
    return LoginNavigationGraphDirections.actionGlobalLoginFragment();
  }

  @NonNull
  public static NavDirections actionGlobalRegisterFragment() {
    return LoginNavigationGraphDirections.actionGlobalRegisterFragment();
  }

  @NonNull
  public static NavDirections actionGlobalResetPasswordFragment() {
    return LoginNavigationGraphDirections.actionGlobalResetPasswordFragment();
  }
}
