/*
 * Supplies the thread-details screen with the same twelve global navigation actions as
 * HomepageFragmentDirections, each delegating to the like-named method of
 * NavigationGraphDirections. The private constructor leaves only the static methods usable. This
 * class differs from the other two main-graph direction classes in one place:
 * actionGlobalThreadsDetailsFragment takes a @Nullable messageId, so from this screen that action
 * can be built with null.
 */
package pl.evtario.mkarta.ui.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import pl.evtario.mkarta.NavigationGraphDirections;
import pl.evtario.mkarta.ui.transaction.TransactionScreenItem;

public class ThreadsDetailsFragmentDirections {
  private ThreadsDetailsFragmentDirections() {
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
   * The item is forwarded as given to NavigationGraphDirections, which returns the typed action
   * that carries it.
   */
  @NonNull
  public static NavigationGraphDirections.ActionGlobalTransactionDetailFragment actionGlobalTransactionDetailFragment(
      @NonNull TransactionScreenItem item) {
    return NavigationGraphDirections.actionGlobalTransactionDetailFragment(item);
  }

  /**
   * A null messageId opens a new thread. ThreadsDetailsFragmentArgs rejects arguments that lack
   * the key.
   */
  @NonNull
  public static NavigationGraphDirections.ActionGlobalThreadsDetailsFragment actionGlobalThreadsDetailsFragment(
      @Nullable String messageId) {
    // null is forwarded as is, and no check or default is applied here.
    return NavigationGraphDirections.actionGlobalThreadsDetailsFragment(messageId);
  }

  /**
   * Like the other parameterless actions, this one carries no arguments and is returned as plain
   * NavDirections.
   */
  @NonNull
  public static NavDirections actionGlobalDiscountSubGraph() {
    return NavigationGraphDirections.actionGlobalDiscountSubGraph();
  }
}
