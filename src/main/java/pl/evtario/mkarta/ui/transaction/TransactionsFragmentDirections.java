/*
 * Lets the transactions list screen use the app-wide navigation actions, each delegating to
 * NavigationGraphDirections, which builds the action. This class holds no state, so every result
 * depends only on the arguments passed. Opening a transaction's detail needs a non-null
 * TransactionScreenItem, which the detail screen reads back through TransactionDetailFragmentArgs.
 */
package pl.evtario.mkarta.ui.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import pl.evtario.mkarta.NavigationGraphDirections;

public class TransactionsFragmentDirections {
  /**
   * Private so that no instance is ever created.
   */
  private TransactionsFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalQrFragment() {
    // Delegates without arguments; repeated calls do not share state.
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
    // Forwards the chosen item unchanged. A null or missing discount is rejected later by
    // TransactionDetailFragmentArgs with IllegalArgumentException.
    return NavigationGraphDirections.actionGlobalTransactionDetailFragment(discount);
  }

  /**
   * The messageId argument may be null, unlike discount.
   */
  @NonNull
  public static NavigationGraphDirections.ActionGlobalThreadsDetailsFragment actionGlobalThreadsDetailsFragment(
      @Nullable String messageId) {
    // Forwarded with no check in this class.
    return NavigationGraphDirections.actionGlobalThreadsDetailsFragment(messageId);
  }

  @NonNull
  public static NavDirections actionGlobalDiscountSubGraph() {
    // Carries no argument from this class.
    return NavigationGraphDirections.actionGlobalDiscountSubGraph();
  }
}
