/*
 * Gives the shared-card list screen the same set of global navigation actions by delegating every
 * static method to NavigationGraphDirections. The actions are built there, and this class holds no
 * state. Callers hand the returned NavDirections, or the typed action for the argument-taking
 * destinations, to a NavController to navigate.
 */
package pl.evtario.mkarta.ui.share;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import pl.evtario.mkarta.NavigationGraphDirections;
import pl.evtario.mkarta.ui.transaction.TransactionScreenItem;

public class SharedCardListFragmentDirections {
  /**
   * Private, since the class only groups static helpers and holds nothing to instantiate.
   */
  private SharedCardListFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalQrFragment() {
    // Each no-argument method simply returns the shared action, so calling it from this screen or
    // from another screen's directions class gives an equivalent result.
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

  @NonNull
  public static NavDirections actionGlobalChangePinFragment() {
    return NavigationGraphDirections.actionGlobalChangePinFragment();
  }

  @NonNull
  public static NavigationGraphDirections.ActionGlobalTransactionDetailFragment actionGlobalTransactionDetailFragment(
      @NonNull TransactionScreenItem discount) {
    // Passes the item through untouched. The required discount argument is checked for presence
    // and null by TransactionDetailFragmentArgs when it is read back.
    return NavigationGraphDirections.actionGlobalTransactionDetailFragment(discount);
  }

  /**
   * The messageId argument is nullable, unlike discount.
   */
  @NonNull
  public static NavigationGraphDirections.ActionGlobalThreadsDetailsFragment actionGlobalThreadsDetailsFragment(
      @Nullable String messageId) {
    // No check is made here before forwarding.
    return NavigationGraphDirections.actionGlobalThreadsDetailsFragment(messageId);
  }

  @NonNull
  public static NavDirections actionGlobalDiscountSubGraph() {
    // The last action, which like most here carries no argument from this class.
    return NavigationGraphDirections.actionGlobalDiscountSubGraph();
  }
}
