/*
 * Supplies the global action that jumps to the discount list destination, as a NavDirections value
 * holding only an action ID and no arguments.
 */
package pl.evtario.mkarta;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class DiscountSubGraphDirections {
  private DiscountSubGraphDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalDiscountListFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_discountListFragment);
  }
}
