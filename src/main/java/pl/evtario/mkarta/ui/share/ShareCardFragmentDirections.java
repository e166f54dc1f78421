/*
 * Lets the share-card screen start any of the app-wide navigation actions by delegating each
 * static method to NavigationGraphDirections, which builds the action object. No fields exist
 * here, so results depend only on the arguments passed. The returned NavDirections, or a typed
 * action carrying an argument, is handed to a NavController by the caller.
 */
package pl.evtario.mkarta.ui.share;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import pl.evtario.mkarta.NavigationGraphDirections;
import pl.evtario.mkarta.ui.transaction.TransactionScreenItem;

public class ShareCardFragmentDirections {
  /**
   * Private constructor; only the static methods are meant to be used.
   */
  private ShareCardFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalQrFragment() {
    // Plain delegation with no arguments, so the result is the same kind of action on every call.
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
    // The TransactionScreenItem is not copied or checked here. TransactionDetailFragmentArgs later
    // rejects a discount that is absent or null with IllegalArgumentException.
    return NavigationGraphDirections.actionGlobalTransactionDetailFragment(discount);
  }

  /**
   * A null messageId is allowed here.
   */
  @NonNull
  public static NavigationGraphDirections.ActionGlobalThreadsDetailsFragment actionGlobalThreadsDetailsFragment(
      @Nullable String messageId) {
    // Forwarded without any check in this class.
    return NavigationGraphDirections.actionGlobalThreadsDetailsFragment(messageId);
  }

  @NonNull
  public static NavDirections actionGlobalDiscountSubGraph() {
    // Argument-free, like most of the actions above, so only the destination differs.
    return NavigationGraphDirections.actionGlobalDiscountSubGraph();
  }
}
