/*
 * Exposes the fragment_container view id in this package.
 */
package resources;

import com.norvotix.japanese.R;

public final class Ids {
    public static final int fragment_container = R.id.fragment_container;
}
