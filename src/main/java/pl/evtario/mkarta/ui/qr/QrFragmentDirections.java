/*
 * Gives the QR screen its own entry point to the app-wide navigation actions by forwarding every
 * static call to NavigationGraphDirections. The actions, and any argument they carry, are built in
 * that shared class; this class keeps no state of its own. A caller passes the returned
 * NavDirections to a NavController to move to the target destination.
 */
package pl.evtario.mkarta.ui.qr;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import pl.evtario.mkarta.NavigationGraphDirections;
import pl.evtario.mkarta.ui.transaction.TransactionScreenItem;

public class QrFragmentDirections {
  /**
   * Private, so the class is reached only through its static methods and is never instantiated.
   */
  private QrFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalQrFragment() {
    // Returns whatever NavigationGraphDirections builds, and nothing is cached here, so each call
    // yields an independent result.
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
    // The item is passed straight through. @NonNull is only a contract at this point, while
    // TransactionDetailFragmentArgs, which uses the same argument name discount, throws if that
    // value is missing or null.
    return NavigationGraphDirections.actionGlobalTransactionDetailFragment(discount);
  }

  /**
   * Unlike discount, the messageId argument may be null.
   */
  @NonNull
  public static NavigationGraphDirections.ActionGlobalThreadsDetailsFragment actionGlobalThreadsDetailsFragment(
      @Nullable String messageId) {
    // Forwarded as given, with no check of its own in this method.
    return NavigationGraphDirections.actionGlobalThreadsDetailsFragment(messageId);
  }

  @NonNull
  public static NavDirections actionGlobalDiscountSubGraph() {
    // Takes no argument, so the returned NavDirections gets no argument from this class.
    return NavigationGraphDirections.actionGlobalDiscountSubGraph();
  }
}
