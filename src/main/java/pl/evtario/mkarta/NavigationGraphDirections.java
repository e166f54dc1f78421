/*
 * Builds NavDirections for the app's global navigation actions, so any screen can reach the QR,
 * homepage, message, card-sharing, account, transaction and PIN-change destinations or the
 * discount sub-graph. Actions without data return a plain ActionOnlyNavDirections wrapping the
 * action ID. The two actions that carry data return nested classes that keep their arguments in a
 * private map. Those classes offer chainable setters and turn the map into a Bundle in
 * getArguments when the NavController navigates. They define equals and hashCode over both
 * argument and action ID, so two directions with the same target and payload compare equal.
 */
package pl.evtario.mkarta;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import pl.evtario.mkarta.ui.transaction.TransactionScreenItem;

public class NavigationGraphDirections {
  private NavigationGraphDirections() {
  }

  /**
   * Each argument-free factory creates a new ActionOnlyNavDirections, whose getArguments yields an
   * empty Bundle; the destination is chosen by the R.id action constant alone.
   */
  @NonNull
  public static NavDirections actionGlobalQrFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_qrFragment);
  }

  @NonNull
  public static NavDirections actionGlobalHomepageFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_homepageFragment);
  }

  @NonNull
  public static NavDirections actionGlobalMessageListFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_messageListFragment);
  }

  @NonNull
  public static NavDirections actionGlobalShareCardFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_shareCardFragment);
  }

  @NonNull
  public static NavDirections actionGlobalSharedCardListFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_sharedCardListFragment);
  }

  @NonNull
  public static NavDirections actionGlobalCardDetailsFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_cardDetailsFragment);
  }

  @NonNull
  public static NavDirections actionGlobalMyAccountFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_myAccountFragment);
  }

  @NonNull
  public static NavDirections actionGlobalTransactionsFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_transactionsFragment);
  }

  @NonNull
  public static NavDirections actionGlobalChangePinFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_changePinFragment);
  }

  /**
   * A null item throws IllegalArgumentException from the nested class's constructor, so a missing
   * transaction fails at the call site rather than at the destination.
   */
  @NonNull
  public static ActionGlobalTransactionDetailFragment actionGlobalTransactionDetailFragment(
      @NonNull TransactionScreenItem discount) {
    return new ActionGlobalTransactionDetailFragment(discount);
  }

  /**
   * The messageId is stored as passed, with no null check, and is later written into the Bundle as
   * a String entry.
   */
  @NonNull
  public static ActionGlobalThreadsDetailsFragment actionGlobalThreadsDetailsFragment(
      @NonNull String messageId) {
    return new ActionGlobalThreadsDetailsFragment(messageId);
  }

  @NonNull
  public static NavDirections actionGlobalDiscountSubGraph() {
    return new ActionOnlyNavDirections(R.id.action_global_discount_sub_graph);
  }

  /**
   * Carries one TransactionScreenItem under the key "discount". The constructor sets the key and
   * only setDiscount replaces it, so the key is present for the object's whole life.
   */
  public static class ActionGlobalTransactionDetailFragment implements NavDirections {
    @NonNull
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionGlobalTransactionDetailFragment(@NonNull TransactionScreenItem discount) {
      // Null is rejected up front, so getDiscount can keep its @NonNull contract.
      if (discount == null) {
        throw new IllegalArgumentException("Argument \"discount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("discount", discount);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionGlobalTransactionDetailFragment setDiscount(TransactionScreenItem discount) {
      if (discount == null) {
        throw new IllegalArgumentException("Argument \"discount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("discount", discount);
      return this;
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // A fresh Bundle is built on each call, so setter calls made before navigating are reflected
      // in it.
      Bundle __result = new Bundle();
      if (arguments.containsKey("discount")) {
        TransactionScreenItem discount = (TransactionScreenItem) arguments.get("discount");
        // The branch is chosen by the declared type, not the instance. If TransactionScreenItem
        // implements Parcelable, the item goes in with putParcelable; otherwise Serializable is
        // tried, and a type implementing neither throws UnsupportedOperationException. A null item
        // also takes the Parcelable branch, because Class.cast accepts null.
        if (Parcelable.class.isAssignableFrom(TransactionScreenItem.class) || discount == null) {
          __result.putParcelable("discount", (Parcelable) Parcelable.class.cast(discount));
        } else if (Serializable.class.isAssignableFrom(TransactionScreenItem.class)) {
          __result.putSerializable("discount", (Serializable) Serializable.class.cast(discount));
        } else {
          throw new UnsupportedOperationException(TransactionScreenItem.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public TransactionScreenItem getDiscount() {
      return (TransactionScreenItem) arguments.get("discount");
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionGlobalTransactionDetailFragment that = (ActionGlobalTransactionDetailFragment) object;
      // Key presence is compared before values, so an absent key and a key mapped to null are told
      // apart.
      if (arguments.containsKey("discount") != that.arguments.containsKey("discount")) {
        return false;
      }
      // Null-tolerant comparison that delegates to TransactionScreenItem.equals when this side
      // holds an item.
      if (getDiscount() != null ? !getDiscount().equals(that.getDiscount()) : that.getDiscount() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Uses the usual 31 multiplier. With a null item the result is 31 * (31 * 1 + 0) + actionId,
      // which is 961 + actionId. A non-null item adds 31 times its hash code.
      result = 31 * result + (getDiscount() != null ? getDiscount().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Prints the numeric action ID and the item through its own toString.
      return "ActionGlobalTransactionDetailFragment(actionId=" + getActionId() + "){"
          + "discount=" + getDiscount()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_global_transactionDetailFragment;
    }
  }

  /**
   * Carries a String under the key "messageId", using the same map-based pattern as the
   * transaction action but without null checks.
   */
  public static class ActionGlobalThreadsDetailsFragment implements NavDirections {
    @NonNull
    private final HashMap arguments = new HashMap();

    private ActionGlobalThreadsDetailsFragment(@NonNull String messageId) {
      this.arguments.put("messageId", messageId);
    }

    @NonNull
    public ActionGlobalThreadsDetailsFragment setMessageId(@NonNull String messageId) {
      this.arguments.put("messageId", messageId);
      return this;
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("messageId")) {
        String messageId = (String) arguments.get("messageId");
        // Stored with putString, so this argument needs no Parcelable or Serializable test.
        __result.putString("messageId", messageId);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getMessageId() {
      return (String) arguments.get("messageId");
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionGlobalThreadsDetailsFragment that = (ActionGlobalThreadsDetailsFragment) object;
      // The same presence-then-value comparison as the transaction action, with String.equals for
      // the ID.
      if (arguments.containsKey("messageId") != that.arguments.containsKey("messageId")) {
        return false;
      }
      if (getMessageId() != null ? !getMessageId().equals(that.getMessageId()) : that.getMessageId() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // For messageId "a" (hash 97), the result is 31 * (31 + 97) + actionId, which is 3968 +
      // actionId.
      result = 31 * result + (getMessageId() != null ? getMessageId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalThreadsDetailsFragment(actionId=" + getActionId() + "){"
          + "messageId=" + getMessageId()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_global_threadsDetailsFragment;
    }
  }
}
