/*
 * Holds the thread-details screen's one required argument, messageId, in a map and converts it to
 * and from a Bundle or a SavedStateHandle. Instances come either from fromBundle or
 * fromSavedStateHandle, which throw IllegalArgumentException when the key is absent, or from the
 * Builder, whose constructors set the key. Every instance therefore carries messageId, possibly as
 * null. Feeding a toBundle result back into fromBundle yields an equal instance.
 */
package pl.evtario.mkarta.ui.message;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ThreadsDetailsFragmentArgs implements NavArgs {
  /**
   * Map keyed by argument name, with messageId as its only entry; the unchecked String casts in
   * the getters rely on that.
   */
  private final HashMap arguments = new HashMap();

  private ThreadsDetailsFragmentArgs() {
  }

  /**
   * Copies the builder's map, so later setMessageId calls on the same Builder leave instances it
   * already built unchanged.
   */
  private ThreadsDetailsFragmentArgs(@NonNull HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static ThreadsDetailsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ThreadsDetailsFragmentArgs __result = new ThreadsDetailsFragmentArgs();
    // Set before reading so the bundle unparcels its contents with this class's loader.
    bundle.setClassLoader(ThreadsDetailsFragmentArgs.class.getClassLoader());
    // Only the key's presence is checked: a key mapped to null passes and is stored as null.
    if (bundle.containsKey("messageId")) {
      String messageId;
      messageId = bundle.getString("messageId");
      __result.arguments.put("messageId", messageId);
    } else {
      throw new IllegalArgumentException("Required argument \"messageId\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static ThreadsDetailsFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    ThreadsDetailsFragmentArgs __result = new ThreadsDetailsFragmentArgs();
    if (savedStateHandle.contains("messageId")) {
      String messageId;
      messageId = savedStateHandle.get("messageId");
      __result.arguments.put("messageId", messageId);
    } else {
      throw new IllegalArgumentException("Required argument \"messageId\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  public String getMessageId() {
    return (String) arguments.get("messageId");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // The key is written whenever the map holds it, even with a null value, and fromBundle accepts
    // a null value.
    if (arguments.containsKey("messageId")) {
      String messageId = (String) arguments.get("messageId");
      __result.putString("messageId", messageId);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("messageId")) {
      String messageId = (String) arguments.get("messageId");
      __result.set("messageId", messageId);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ThreadsDetailsFragmentArgs that = (ThreadsDetailsFragmentArgs) object;
    // Key presence is compared first, so an instance holding messageId as null differs from one
    // with no key; the values are then compared null-safely.
    if (arguments.containsKey("messageId") != that.arguments.containsKey("messageId")) {
      return false;
    }
    if (getMessageId() != null ? !getMessageId().equals(that.getMessageId()) : that.getMessageId() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // With a null messageId this gives 31*1+0 = 31; otherwise it is 31 plus the string's hash,
    // wrapping on int overflow.
    result = 31 * result + (getMessageId() != null ? getMessageId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ThreadsDetailsFragmentArgs{" +
        "messageId=" + getMessageId() +
        "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(@NonNull String messageId) {
      this.arguments.put("messageId", messageId);
    }

    /**
     * Starts from a copy of an existing instance's map, so edits made here leave that instance
     * unchanged.
     */
    public Builder(@NonNull ThreadsDetailsFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public ThreadsDetailsFragmentArgs build() {
      ThreadsDetailsFragmentArgs result = new ThreadsDetailsFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setMessageId(@NonNull String messageId) {
      this.arguments.put("messageId", messageId);
      return this;
    }

    @NonNull
    public String getMessageId() {
      return (String) arguments.get("messageId");
    }
  }
}
