/*
 * Lists the navigation actions available from the thread-list screen as static methods that
 * delegate to NavigationGraphDirections. The set matches HomepageFragmentDirections exactly, so
 * every main-graph global action can be reached from here, including the one leading back to the
 * message list. actionGlobalThreadsDetailsFragment takes a non-null messageId, the one argument
 * that ThreadsDetailsFragmentArgs requires.
 */
package pl.evtario.mkarta.ui.message;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import pl.evtario.mkarta.NavigationGraphDirections;
import pl.evtario.mkarta.ui.transaction.TransactionScreenItem;

public class ThreadsListFragmentDirections {
  /**
   * The class holds only static methods, so the private constructor blocks instances.
   */
  private ThreadsListFragmentDirections() {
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
   * Returns the graph's typed action class for the transaction-detail destination, built from the
   * given item.
   */
  @NonNull
  public static NavigationGraphDirections.ActionGlobalTransactionDetailFragment actionGlobalTransactionDetailFragment(
      @NonNull TransactionScreenItem item) {
    return NavigationGraphDirections.actionGlobalTransactionDetailFragment(item);
  }

  /**
   * messageId is declared non-null here, while ThreadsDetailsFragmentDirections allows null for
   * the same action. ThreadsDetailsFragmentArgs.fromBundle throws when the key is missing, but not
   * when its value is null.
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
