/*
 * Lists products as tappable rows in a non-cancelable AlertDialog that is shown from the
 * constructor, so setListener always comes after the dialog is on screen. A tap's index maps back
 * into the products list, which the click handler keeps. The state field is a plain value the host
 * sets and reads back.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.norvotix.japanese.R;
import com.norvotix.utils.ProductInfo;

import java.util.ArrayList;

/**
 * Hint packs for sale: one row per product (title and price). It shows itself when built. A row
 * calls onBuy with its product, the close button onClose.
 */
public class HintsDialog {
    private final AlertDialog dialog;
    private Listener listener;
    /**
     * Starts at 1 until the host calls setState.
     */
    private int state = 1;

    public interface Listener {
        boolean onClose();

        boolean onBuy(ProductInfo product);
    }

    public HintsDialog(Activity activity, final ArrayList<ProductInfo> products, int style) {
        String[] rows = new String[products.size()];
        for (int i = 0; i < rows.length; i++) {
            // Rows follow the products' order, so a row index is also the product's index. For a
            // product titled "10 hints" priced "0.99", the game_buy string is formatted with "10
            // hints 0.99".
            rows[i] = activity.getString(R.string.game_buy, products.get(i).getTitle() + " " + products.get(i).getPrice());
        }
        dialog = new AlertDialog.Builder(activity, style)
                .setItems(rows, (d, which) -> {
                    if (listener != null) {
                        listener.onBuy(products.get(which));
                    }
                })
                .setNegativeButton(R.string.game_close, (d, which) -> {
                    if (listener != null) {
                        listener.onClose();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The dialog's page, kept across recreation by the host.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
