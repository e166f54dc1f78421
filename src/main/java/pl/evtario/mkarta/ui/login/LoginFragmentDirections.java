/*
 * Gives the login screen static navigation actions, each forwarding to the same-named global
 * action of LoginNavigationGraphDirections. The set includes an action back to this same screen.
 */
package pl.evtario.mkarta.ui.login;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import pl.evtario.mkarta.LoginNavigationGraphDirections;

public class LoginFragmentDirections {
  /**
   * The class holds only static methods, so the private constructor blocks instances.
   */
  private LoginFragmentDirections() {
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
