/*
 * Declares a single lookup that returns the offer code for a given Context.
 */
package scheduling;

import android.content.Context;

/**
 * Gives the discount offer code the next offer notification shows.
 */
public interface OfferSource {

    String getOffer(Context context);
}
