/*
 * Supplies the reset-password screen with the three global actions of
 * LoginNavigationGraphDirections, each a one-line delegation. The set includes a route back to
 * this screen itself.
 */
package pl.evtario.mkarta.ui.login;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import pl.evtario.mkarta.LoginNavigationGraphDirections;

public class ResetPasswordFragmentDirections {
  /**
   * The private constructor keeps this static-only class from being instantiated.
   */
  private ResetPasswordFragmentDirections() {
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
