package res;

import com.norvotix.japanese.R;

public final class Ids {
    public static final int nps_container = R.id.nps_container;
}
