package res;

import com.norvotix.japanese.R;

public final class Layouts {
    public static final int activity_nps = R.layout.activity_nps;
}
