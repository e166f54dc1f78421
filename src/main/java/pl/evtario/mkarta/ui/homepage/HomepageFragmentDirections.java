/*
 * Gives the homepage screen its navigation actions as static methods, each forwarding to the
 * method of the same name on NavigationGraphDirections and returning its result. The same twelve
 * global actions appear in ThreadsDetailsFragmentDirections and ThreadsListFragmentDirections.
 * Most return plain NavDirections, but the two that take an argument return the graph's typed
 * action classes, so the argument travels with the action.
 */
package pl.evtario.mkarta.ui.homepage;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import pl.evtario.mkarta.NavigationGraphDirections;
import pl.evtario.mkarta.ui.transaction.TransactionScreenItem;

public class HomepageFragmentDirections {
  /**
   * The class holds only static methods, so the private constructor keeps it from being
   * instantiated.
   */
  private HomepageFragmentDirections() {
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

  @NonNull
  public static NavDirections actionGlobalChangePinFragment() {
    return NavigationGraphDirections.actionGlobalChangePinFragment();
  }

  /**
   * Returns the typed action instead of NavDirections; the item is handed on to
   * NavigationGraphDirections as given.
   */
  @NonNull
  public static NavigationGraphDirections.ActionGlobalTransactionDetailFragment actionGlobalTransactionDetailFragment(
      @NonNull TransactionScreenItem item) {
    return NavigationGraphDirections.actionGlobalTransactionDetailFragment(item);
  }

  /**
   * messageId must be non-null here, while ThreadsDetailsFragmentDirections accepts null for the
   * same action.
   */
  @NonNull
  public static NavigationGraphDirections.ActionGlobalThreadsDetailsFragment actionGlobalThreadsDetailsFragment(
      @NonNull String messageId) {
    return NavigationGraphDirections.actionGlobalThreadsDetailsFragment(messageId);
  }

  @NonNull
  public static NavDirections actionGlobalDiscountSubGraph() {
    return NavigationGraphDirections.actionGlobalDiscountSubGraph();
  }
}
