/*
 * Holds the single required navigation argument, a TransactionScreenItem under the key discount,
 * in a private map and converts it to and from a Bundle or a SavedStateHandle. fromBundle and
 * fromSavedStateHandle read the key and throw when it is absent or null. toBundle and
 * toSavedStateHandle write the value back, as Parcelable when the type allows and otherwise as
 * Serializable. The nested Builder fills its own map and copies it into a new instance on build,
 * and equals and hashCode depend only on the discount value.
 */
package pl.evtario.mkarta.ui.transaction;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class TransactionDetailFragmentArgs implements NavArgs {
  /**
   * Keyed by argument name. The two factory methods and Builder(discount) put discount here, or
   * throw before doing so.
   */
  private final HashMap arguments = new HashMap();

  private TransactionDetailFragmentArgs() {
  }

  private TransactionDetailFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static TransactionDetailFragmentArgs fromBundle(@NonNull Bundle bundle) {
    TransactionDetailFragmentArgs __result = new TransactionDetailFragmentArgs();
    // Lets the Bundle resolve the app's own classes when it unpacks a parcelled
    // TransactionScreenItem. Without it, the lookup may use a class loader that does not know
    // them.
    bundle.setClassLoader(TransactionDetailFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("discount")) {
      // Depends only on the interfaces TransactionScreenItem declares, so within one build this
      // always takes the same branch.
      if (Parcelable.class.isAssignableFrom(TransactionScreenItem.class) || Serializable.class.isAssignableFrom(TransactionScreenItem.class)) {
        // If the value stored under discount has another type, this cast throws
        // ClassCastException.
        TransactionScreenItem discount = (TransactionScreenItem) bundle.get("discount");
        if (discount == null) {
          throw new IllegalArgumentException("Argument \"discount\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("discount", discount);
      } else {
        throw new UnsupportedOperationException(TransactionScreenItem.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // No default value is defined, so a missing key is an error rather than a null argument.
      throw new IllegalArgumentException("Required argument \"discount\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static TransactionDetailFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    TransactionDetailFragmentArgs __result = new TransactionDetailFragmentArgs();
    if (savedStateHandle.contains("discount")) {
      // Unlike fromBundle, there is no Parcelable or Serializable check here. The generic get is
      // cast on assignment, so a value of another type throws ClassCastException.
      TransactionScreenItem discount = savedStateHandle.get("discount");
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
  public TransactionScreenItem getDiscount() {
    return (TransactionScreenItem) arguments.get("discount");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("discount")) {
      TransactionScreenItem discount = (TransactionScreenItem) arguments.get("discount");
      // A null discount also takes this branch, since Parcelable.class.cast(null) returns null and
      // a null entry is stored.
      if (Parcelable.class.isAssignableFrom(TransactionScreenItem.class) || discount == null) {
        __result.putParcelable("discount", Parcelable.class.cast(discount));
      } else if (Serializable.class.isAssignableFrom(TransactionScreenItem.class)) {
        // Reached only when the type is Serializable but not Parcelable.
        __result.putSerializable("discount", Serializable.class.cast(discount));
      } else {
        throw new UnsupportedOperationException(TransactionScreenItem.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("discount")) {
      TransactionScreenItem discount = (TransactionScreenItem) arguments.get("discount");
      if (Parcelable.class.isAssignableFrom(TransactionScreenItem.class) || discount == null) {
        __result.set("discount", Parcelable.class.cast(discount));
      } else if (Serializable.class.isAssignableFrom(TransactionScreenItem.class)) {
        __result.set("discount", Serializable.class.cast(discount));
      } else {
        throw new UnsupportedOperationException(TransactionScreenItem.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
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
    TransactionDetailFragmentArgs that = (TransactionDetailFragmentArgs) object;
    // Key presence is compared first. An instance holding discount never equals one lacking the
    // key, even though getDiscount returns null for the latter.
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
    // Example: with a discount whose hashCode is 5, the result is 31 * 1 + 5 = 36. With no
    // discount, it is 31.
    result = 31 * result + (getDiscount() != null ? getDiscount().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "TransactionDetailFragmentArgs{"
        + "discount=" + getDiscount()
        + "}";
  }

  /**
   * Creates args either from scratch with a discount or as a modified copy of existing args.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(TransactionDetailFragmentArgs original) {
      // Copies the entries, so later setDiscount calls leave the original args unchanged.
      this.arguments.putAll(original.arguments);
    }

    public Builder(@NonNull TransactionScreenItem discount) {
      // @NonNull is not enforced at run time, so the null check is done explicitly here and in
      // setDiscount.
      if (discount == null) {
        throw new IllegalArgumentException("Argument \"discount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("discount", discount);
    }

    @NonNull
    public TransactionDetailFragmentArgs build() {
      // The private constructor copies the map, so changing the builder after build does not alter
      // the returned args.
      TransactionDetailFragmentArgs result = new TransactionDetailFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setDiscount(@NonNull TransactionScreenItem discount) {
      if (discount == null) {
        throw new IllegalArgumentException("Argument \"discount\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("discount", discount);
      return this;
    }

    @NonNull
    public TransactionScreenItem getDiscount() {
      return (TransactionScreenItem) arguments.get("discount");
    }
  }
}
