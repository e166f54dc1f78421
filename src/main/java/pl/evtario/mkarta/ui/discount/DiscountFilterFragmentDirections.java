/*
 * Gives the discount filter screen one route back, the sub-graph's global action to the discount
 * list, with no arguments.
 */
package pl.evtario.mkarta.ui.discount;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import pl.evtario.mkarta.DiscountSubGraphDirections;

public class DiscountFilterFragmentDirections {
  private DiscountFilterFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalDiscountListFragment() {
    return DiscountSubGraphDirections.actionGlobalDiscountListFragment();
  }
}
