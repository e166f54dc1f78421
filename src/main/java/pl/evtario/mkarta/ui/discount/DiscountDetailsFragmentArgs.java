/*
 * Holds and converts the single required "discount" argument that the discount details screen
 * receives. Values come in through fromBundle, fromSavedStateHandle or the Builder, and each of
 * these rejects a missing or null discount. They are stored in a raw HashMap under the key
 * "discount". toBundle and toSavedStateHandle write the value back under that same key, so the key
 * string must stay identical in every reader and writer, including the directions classes that
 * build the Bundle. equals, hashCode and toString all read the value through getDiscount.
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

public class DiscountDetailsFragmentArgs implements NavArgs {
  /**
   * Maps argument name to value, and only the key "discount" is used. Every public creation path
   * stores a non-null DiscountItem here before the instance is handed out.
   */
  private final HashMap arguments = new HashMap();

  private DiscountDetailsFragmentArgs() {
  }

  /**
   * The map is copied with putAll, so later Builder.setDiscount calls do not change an instance
   * already built. The DiscountItem object itself is shared, not duplicated.
   */
  private DiscountDetailsFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  public static DiscountDetailsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    DiscountDetailsFragmentArgs __result = new DiscountDetailsFragmentArgs();
    // The Bundle is given this class's loader before any read, so that unmarshalling the stored
    // DiscountItem can resolve the app's own class.
    bundle.setClassLoader(DiscountDetailsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("discount")) {
      DiscountItem discount;
      // The test is on the declared class, not on the stored value, so it gives the same answer on
      // every call. If DiscountItem were neither Parcelable nor Serializable, every fromBundle
      // call would throw here.
      if (Parcelable.class.isAssignableFrom(DiscountItem.class) || Serializable.class.isAssignableFrom(DiscountItem.class)) {
        discount = (DiscountItem) bundle.get("discount");
      } else {
        throw new UnsupportedOperationException(DiscountItem.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // A key that is present but holds null is rejected separately from a missing key, so the two
      // cases raise different messages.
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
  public static DiscountDetailsFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    DiscountDetailsFragmentArgs __result = new DiscountDetailsFragmentArgs();
    // Unlike fromBundle, this path sets no class loader and does no type check. The value is cast
    // through the generic get, so a wrong stored type would surface as a ClassCastException, not
    // as an IllegalArgumentException.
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
    // This returns null only if the map lacks the key, which none of the public creation paths
    // allow.
    return (DiscountItem) arguments.get("discount");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("discount")) {
      DiscountItem discount = (DiscountItem) arguments.get("discount");
      // Parcelable is tested before Serializable, so a type implementing both is written with
      // putParcelable. A null value also takes this branch and is stored as a null Parcelable.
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
      // This uses the same branch order as toBundle, so both outputs store the value in the same
      // form for a given DiscountItem type.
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
    DiscountDetailsFragmentArgs that = (DiscountDetailsFragmentArgs) object;
    // Key presence is compared before the values, so an instance without the key never equals one
    // that has it, even if both getters return null.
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
    // For example, a discount whose hashCode is 5 gives 31 * 1 + 5 = 36, and a null discount gives
    // 31.
    result = 31 * result + (getDiscount() != null ? getDiscount().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "DiscountDetailsFragmentArgs{"
        + "discount=" + getDiscount()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * This copies the existing arguments, so build() can produce a modified duplicate without
     * touching the original.
     */
    public Builder(DiscountDetailsFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    public Builder(@NonNull DiscountItem discount) {
      if (discount == null) {
        throw new IllegalArgumentException("Argument \"discount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("discount", discount);
    }

    @NonNull
    public DiscountDetailsFragmentArgs build() {
      DiscountDetailsFragmentArgs result = new DiscountDetailsFragmentArgs(arguments);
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
      // This reads the builder's pending value, which may differ from any instance already built
      // from it.
      return (DiscountItem) arguments.get("discount");
    }
  }
}
