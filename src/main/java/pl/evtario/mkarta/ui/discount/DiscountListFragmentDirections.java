/*
 * Supplies the navigation actions from the discount list screen. The filter action carries no data
 * and is a bare ActionOnlyNavDirections. The details action wraps the selected DiscountItem in a
 * nested NavDirections class, whose getArguments writes it under "discount" for
 * DiscountDetailsFragmentArgs.fromBundle to read. The global list action is delegated to
 * DiscountSubGraphDirections, and nothing is shared between the factories.
 */
package pl.evtario.mkarta.ui.discount;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import pl.evtario.mkarta.DiscountSubGraphDirections;
import pl.evtario.mkarta.R;
import pl.evtario.mkarta.ui.discount.model.DiscountItem;

public class DiscountListFragmentDirections {
  private DiscountListFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionDiscountListFragmentToDiscountFilterFragment() {
    // ActionOnlyNavDirections carries only the action id, so the filter screen receives an empty
    // argument set.
    return new ActionOnlyNavDirections(R.id.action_discountListFragment_to_discountFilterFragment);
  }

  @NonNull
  public static ActionDiscountListFragmentToDiscountDetailsFragment actionDiscountListFragmentToDiscountDetailsFragment(
      @NonNull DiscountItem discount) {
    // The private constructor means this factory is the only way to get the action, and the
    // factory enforces a non-null discount.
    return new ActionDiscountListFragmentToDiscountDetailsFragment(discount);
  }

  @NonNull
  public static NavDirections actionGlobalDiscountListFragment() {
    // Repeated here so the list screen can reach the same global action that its sibling screens
    // use.
    return DiscountSubGraphDirections.actionGlobalDiscountListFragment();
  }

  /**
   * Holds the selected discount until navigation asks for its arguments, and can be changed in
   * between through setDiscount.
   */
  public static class ActionDiscountListFragmentToDiscountDetailsFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionDiscountListFragmentToDiscountDetailsFragment(@NonNull DiscountItem discount) {
      // Rejecting null here keeps the "discount" key always present with a value, which the
      // receiving Args class requires.
      if (discount == null) {
        throw new IllegalArgumentException("Argument \"discount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("discount", discount);
    }

    @NonNull
    public ActionDiscountListFragmentToDiscountDetailsFragment setDiscount(
        @NonNull DiscountItem discount) {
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
      // A fresh Bundle is built per call, and the key "discount" must match what
      // DiscountDetailsFragmentArgs.fromBundle looks up.
      Bundle __result = new Bundle();
      if (arguments.containsKey("discount")) {
        DiscountItem discount = (DiscountItem) arguments.get("discount");
        // The Parcelable branch wins when both interfaces apply. The exception branch is reachable
        // only if DiscountItem implements neither interface.
        if (Parcelable.class.isAssignableFrom(DiscountItem.class) || discount == null) {
          __result.putParcelable("discount", (Parcelable) Parcelable.class.cast(discount));
        } else if (Serializable.class.isAssignableFrom(DiscountItem.class)) {
          __result.putSerializable("discount", (Serializable) Serializable.class.cast(discount));
        } else {
          throw new UnsupportedOperationException(DiscountItem.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public DiscountItem getDiscount() {
      return (DiscountItem) arguments.get("discount");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionDiscountListFragmentToDiscountDetailsFragment that = (ActionDiscountListFragmentToDiscountDetailsFragment) object;
      if (arguments.containsKey("discount") != that.arguments.containsKey("discount")) {
        return false;
      }
      if (getDiscount() != null ? !getDiscount().equals(that.getDiscount()) : that.getDiscount() != null) {
        return false;
      }
      // Two actions are equal only if both the discount and the action id match.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getDiscount() != null ? getDiscount().hashCode() : 0);
      // With a discount hash of 5, the running value is 36 before the action id is added as 31 *
      // 36 + id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @NonNull
    public String toString() {
      return "ActionDiscountListFragmentToDiscountDetailsFragment(actionId=" + getActionId() + "){"
          + "discount=" + getDiscount()
          + "}";
    }

    @Override
    @IdRes
    public int getActionId() {
      // This resource id is the one the navigation controller resolves to the details destination.
      return R.id.action_discountListFragment_to_discountDetailsFragment;
    }
  }
}
