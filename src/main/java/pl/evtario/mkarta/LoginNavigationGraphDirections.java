/*
 * Provides static factories for three argument-free global actions, to the login, registration and
 * password-reset destinations. Callers hand the returned NavDirections to a NavController, which
 * resolves the action ID in the graph.
 */
package pl.evtario.mkarta;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class LoginNavigationGraphDirections {
  /**
   * Private, so the class serves only as a holder of static factories.
   */
  private LoginNavigationGraphDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalLoginFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_loginFragment);
  }

  @NonNull
  public static NavDirections actionGlobalRegisterFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_registerFragment);
  }

  @NonNull
  public static NavDirections actionGlobalResetPasswordFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_resetPasswordFragment);
  }
}
