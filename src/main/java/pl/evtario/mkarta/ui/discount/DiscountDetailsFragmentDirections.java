/*
 * Supplies the navigation actions available from the discount details screen. The map action
 * carries the chosen DiscountItem. The nested action class keeps that item in a map and turns it
 * into a Bundle under "discount" in getArguments, which is the key
 * DiscountMapFragmentArgs.fromBundle reads on the receiving side. The global return to the
 * discount list is delegated to DiscountSubGraphDirections and carries no arguments.
 */
package pl.evtario.mkarta.ui.discount;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import pl.evtario.mkarta.DiscountSubGraphDirections;
import pl.evtario.mkarta.R;
import pl.evtario.mkarta.ui.discount.model.DiscountItem;

public class DiscountDetailsFragmentDirections {
  private DiscountDetailsFragmentDirections() {
  }

  @NonNull
  public static ActionDiscountDetailsFragmentToDiscountMapFragment actionDiscountDetailsFragmentToDiscountMapFragment(
      @NonNull DiscountItem discount) {
    // Callers go through this factory because the action's constructor is private. The returned
    // object can still be changed through setDiscount before it is navigated with.
    return new ActionDiscountDetailsFragmentToDiscountMapFragment(discount);
  }

  @NonNull
  public static NavDirections actionGlobalDiscountListFragment() {
    // This delegates to the sub-graph's global action, so every discount screen that does the same
    // reaches the list through one shared action.
    return DiscountSubGraphDirections.actionGlobalDiscountListFragment();
  }

  public static class ActionDiscountDetailsFragmentToDiscountMapFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    /**
     * A null discount is refused at construction, so getArguments always has a value to write.
     */
    private ActionDiscountDetailsFragmentToDiscountMapFragment(@NonNull DiscountItem discount) {
      if (discount == null) {
        throw new IllegalArgumentException("Argument \"discount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("discount", discount);
    }

    @NonNull
    public ActionDiscountDetailsFragmentToDiscountMapFragment setDiscount(
        @NonNull DiscountItem discount) {
      // The same null check as the constructor keeps the argument non-null after any later change.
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
      Bundle __result = new Bundle();
      // The Bundle is rebuilt on each call, so changes made through setDiscount are always
      // reflected.
      if (arguments.containsKey("discount")) {
        DiscountItem discount = (DiscountItem) arguments.get("discount");
        // Parcelable is preferred over Serializable when DiscountItem implements both, which
        // matches the reading order expected in DiscountMapFragmentArgs.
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
      ActionDiscountDetailsFragmentToDiscountMapFragment that = (ActionDiscountDetailsFragmentToDiscountMapFragment) object;
      if (arguments.containsKey("discount") != that.arguments.containsKey("discount")) {
        return false;
      }
      if (getDiscount() != null ? !getDiscount().equals(that.getDiscount()) : that.getDiscount() != null) {
        return false;
      }
      // The action id is also compared, so actions holding equal discounts but aimed at different
      // actions stay unequal.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getDiscount() != null ? getDiscount().hashCode() : 0);
      // For example, a discount hash of 5 gives 31 * 1 + 5 = 36, then 31 * 36 plus the action id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @NonNull
    public String toString() {
      return "ActionDiscountDetailsFragmentToDiscountMapFragment(actionId=" + getActionId() + "){"
          + "discount=" + getDiscount()
          + "}";
    }

    @Override
    @IdRes
    public int getActionId() {
      // The resource id ties this object to the map action declared in the navigation graph.
      return R.id.action_discountDetailsFragment_to_discountMapFragment;
    }
  }
}
