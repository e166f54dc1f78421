/*
 * Exposes the navigation graph's global actions to the card details screen as static factory
 * methods, each of which hands back whatever NavigationGraphDirections builds for the same action
 * name. Most return plain NavDirections with no arguments. The transaction detail and thread
 * details actions need an argument from the caller and return the graph's own typed action class.
 * No state is kept here, and none of the methods depends on another having been called first.
 */
package pl.evtario.mkarta.ui.card;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import pl.evtario.mkarta.NavigationGraphDirections;
import pl.evtario.mkarta.ui.transaction.TransactionScreenItem;

public class CardDetailsFragmentDirections {
  /**
   * The private constructor keeps the class from being instantiated, so its factories are reached
   * only statically.
   */
  private CardDetailsFragmentDirections() {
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
    // This uses the graph's global action, which targets the card details destination even when it
    // is called from that same screen.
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
   * The typed return type is passed through as is, so callers keep access to whatever the graph's
   * action class offers beyond plain NavDirections.
   */
  @NonNull
  public static NavigationGraphDirections.ActionGlobalTransactionDetailFragment actionGlobalTransactionDetailFragment(
      @NonNull TransactionScreenItem transactionScreenItem) {
    // The transaction item goes through unchanged, and the non-null contract is declared by the
    // annotation rather than checked here.
    return NavigationGraphDirections.actionGlobalTransactionDetailFragment(transactionScreenItem);
  }

  /**
   * messageId is required and is passed through unchanged.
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
