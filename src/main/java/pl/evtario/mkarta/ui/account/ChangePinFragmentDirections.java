/*
 * Re-exposes each global action of NavigationGraphDirections under the change-PIN screen's own
 * directions class, so that screen can navigate to any global destination without naming the
 * top-level graph class. Each method forwards its arguments unchanged and returns the delegate's
 * result. Null handling, argument Bundles and equality therefore match the top-level factories
 * exactly.
 */
package pl.evtario.mkarta.ui.account;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import pl.evtario.mkarta.NavigationGraphDirections;
import pl.evtario.mkarta.ui.transaction.TransactionScreenItem;

public class ChangePinFragmentDirections {
  /**
   * Private, so the class is used only through its static methods.
   */
  private ChangePinFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalQrFragment() {
    return NavigationGraphDirections.actionGlobalQrFragment();
  }

  @NonNull
  public static NavDirections actionGlobalHomepageFragment() {
    return NavigationGraphDirections.actionGlobalHomepageFragment();
  }

  @NonNull
  public static NavDirections actionGlobalMessageListFragment() {
    return NavigationGraphDirections.actionGlobalMessageListFragment();
  }

  @NonNull
  public static NavDirections actionGlobalShareCardFragment() {
    return NavigationGraphDirections.actionGlobalShareCardFragment();
  }

  @NonNull
  public static NavDirections actionGlobalSharedCardListFragment() {
    return NavigationGraphDirections.actionGlobalSharedCardListFragment();
  }

  @NonNull
  public static NavDirections actionGlobalCardDetailsFragment() {
    return NavigationGraphDirections.actionGlobalCardDetailsFragment();
  }

  @NonNull
  public static NavDirections actionGlobalMyAccountFragment() {
    return NavigationGraphDirections.actionGlobalMyAccountFragment();
  }

  @NonNull
  public static NavDirections actionGlobalTransactionsFragment() {
    return NavigationGraphDirections.actionGlobalTransactionsFragment();
  }

  /**
   * Targets the change-PIN destination itself, because the full set of global actions is mirrored
   * here.
   */
  @NonNull
  public static NavDirections actionGlobalChangePinFragment() {
    return NavigationGraphDirections.actionGlobalChangePinFragment();
  }

  /**
   * The returned object can be adjusted with setDiscount before it is passed to navigate. A null
   * item throws IllegalArgumentException inside the delegate.
   */
  @NonNull
  public static NavigationGraphDirections.ActionGlobalTransactionDetailFragment actionGlobalTransactionDetailFragment(
      @NonNull TransactionScreenItem discount) {
    return NavigationGraphDirections.actionGlobalTransactionDetailFragment(discount);
  }

  /**
   * Passes messageId straight through; the delegate stores it without checking for null.
   */
  @NonNull
  public static NavigationGraphDirections.ActionGlobalThreadsDetailsFragment actionGlobalThreadsDetailsFragment(
      @NonNull String messageId) {
    return NavigationGraphDirections.actionGlobalThreadsDetailsFragment(messageId);
  }

  /**
   * Moves into the discount sub-graph as a whole rather than to a single fragment, and carries no
   * arguments.
   */
  @NonNull
  public static NavDirections actionGlobalDiscountSubGraph() {
    return NavigationGraphDirections.actionGlobalDiscountSubGraph();
  }
}
