/*
 * Holds and converts the single required "discount" argument that the discount map screen
 * receives. It is filled from the Bundle that the details screen's action builds, or from a
 * SavedStateHandle, or through its Builder. Every one of these refuses a missing or null discount.
 * The value sits in a raw HashMap under "discount", and toBundle and toSavedStateHandle write it
 * back under that same key, so renaming the key would break reading on one side. equals, hashCode
 * and toString all work through getDiscount.
 */
package pl.evtario.mkarta.ui.discount;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

import pl.evtario.mkarta.ui.discount.model.DiscountItem;

public class DiscountMapFragmentArgs implements NavArgs {
  /**
   * Only the "discount" key is used. Every public way of creating an instance stores a non-null
   * DiscountItem under it.
   */
  private final HashMap arguments = new HashMap();

  private DiscountMapFragmentArgs() {
  }

  /**
   * putAll copies the builder's map, so later builder changes leave this instance alone. The
   * DiscountItem reference itself is shared.
   */
  private DiscountMapFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  public static DiscountMapFragmentArgs fromBundle(@NonNull Bundle bundle) {
    DiscountMapFragmentArgs __result = new DiscountMapFragmentArgs();
    // The class loader is set before reading so that the Parcelable or Serializable DiscountItem
    // can be rebuilt from the app's classes.
    bundle.setClassLoader(DiscountMapFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("discount")) {
      DiscountItem discount;
      // The check looks at the declared type, so it has the same outcome for every call. It throws
      // only if DiscountItem implements neither interface.
      if (Parcelable.class.isAssignableFrom(DiscountItem.class) || Serializable.class.isAssignableFrom(DiscountItem.class)) {
        discount = (DiscountItem) bundle.get("discount");
      } else {
        throw new UnsupportedOperationException(DiscountItem.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // An explicit null under the key is refused just like an absent key, but with its own
      // message.
      if (discount == null) {
        throw new IllegalArgumentException("Argument \"discount\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("discount", discount);
    } else {
      throw new IllegalArgumentException("Required argument \"discount\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static DiscountMapFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    DiscountMapFragmentArgs __result = new DiscountMapFragmentArgs();
    // This path does no class-loader or type check. A stored value of another type fails with a
    // ClassCastException at the generic get.
    if (savedStateHandle.contains("discount")) {
      DiscountItem discount;
      discount = savedStateHandle.get("discount");
      if (discount == null) {
        throw new IllegalArgumentException("Argument \"discount\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("discount", discount);
    } else {
      throw new IllegalArgumentException("Required argument \"discount\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public DiscountItem getDiscount() {
    // This is non-null for any instance obtained through fromBundle, fromSavedStateHandle or the
    // Builder.
    return (DiscountItem) arguments.get("discount");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("discount")) {
      DiscountItem discount = (DiscountItem) arguments.get("discount");
      // Parcelable is written first when DiscountItem implements both interfaces, and a null value
      // also lands in this branch.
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
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("discount")) {
      DiscountItem discount = (DiscountItem) arguments.get("discount");
      // The branch order matches toBundle, so the handle stores the same form the Bundle would.
      if (Parcelable.class.isAssignableFrom(DiscountItem.class) || discount == null) {
        __result.set("discount", (Parcelable) Parcelable.class.cast(discount));
      } else if (Serializable.class.isAssignableFrom(DiscountItem.class)) {
        __result.set("discount", (Serializable) Serializable.class.cast(discount));
      } else {
        throw new UnsupportedOperationException(DiscountItem.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    DiscountMapFragmentArgs that = (DiscountMapFragmentArgs) object;
    // Instances differ if only one holds the key, even when both getters would return null.
    if (arguments.containsKey("discount") != that.arguments.containsKey("discount")) {
      return false;
    }
    if (getDiscount() != null ? !getDiscount().equals(that.getDiscount()) : that.getDiscount() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // For example, a discount hash of 5 yields 31 * 1 + 5 = 36, and a null discount yields 31.
    result = 31 * result + (getDiscount() != null ? getDiscount().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "DiscountMapFragmentArgs{"
        + "discount=" + getDiscount()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * This copies the arguments of an existing instance so one value can be swapped without
     * changing the original.
     */
    public Builder(DiscountMapFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * A null discount is rejected up front, so build() never produces an instance missing its
     * argument.
     */
    public Builder(@NonNull DiscountItem discount) {
      if (discount == null) {
        throw new IllegalArgumentException("Argument \"discount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("discount", discount);
    }

    @NonNull
    public DiscountMapFragmentArgs build() {
      DiscountMapFragmentArgs result = new DiscountMapFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setDiscount(@NonNull DiscountItem discount) {
      if (discount == null) {
        throw new IllegalArgumentException("Argument \"discount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("discount", discount);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public DiscountItem getDiscount() {
      // This returns the builder's current pending value, not one from an instance already built.
      return (DiscountItem) arguments.get("discount");
    }
  }
}
