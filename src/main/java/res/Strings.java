package res;

import com.norvotix.japanese.R;

public final class Strings {
    public static final int favorites_dialog_title = R.string.favorites_dialog_title;
    public static final int favorites_dialog_message = R.string.favorites_dialog_message;
    public static final int favorites_dialog_confirm = R.string.favorites_dialog_confirm;
    public static final int favorites_dialog_cancel = R.string.favorites_dialog_cancel;
}
