/*
 * A single Robolectric scenario for ImageViewer inside a set-up BaseActivity, with user_id u1
 * saved in the settings preferences. The viewer shows lesson picture 2 of template 201, and its
 * size and one pixel are checked. A click on the favourite button stores the picture for u1. Once
 * the user id is blanked, a click opens a dialog instead, and its confirm finishes the activity.
 */
package com.norvotix.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.norvotix.activities.BaseActivity;
import com.norvotix.widgets.linearLayout.imageView.ImageViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import favorites.FavoritesStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {

    @Test
    public void showsLessonPictureAndOnlyRegisteredUsersAddFavorites() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        SharedPreferences settings = activity.getSharedPreferences("settings", 0);
        settings.edit().putString("user_id", "u1").commit();
        ImageViewer viewer = new ImageViewer(activity, null);
        activity.setContentView(viewer, new ViewGroup.LayoutParams(300, 400));
        // Template 201 with the animation flag: the picture (assets/images/2_1.png) and a favourite button.
        viewer.displayImage(true, 2, 201, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The image size is expected to equal the 300 px width the viewer was laid out with.
        assertEquals(300, viewer.getImageSize());
        assertEquals(0xFF3366CC, ((BitmapDrawable) viewer.mainImageView.getDrawable()).getBitmap().getPixel(5, 5));

        View favorite = viewer.getChildAt(2);
        favorite.performClick();
        // The store is opened for the same id u1, and lesson 2, item 1 match the second and fourth
        // displayImage arguments.
        FavoritesStore store = new FavoritesStore(activity, "u1");
        assertTrue(store.isFavorite(activity, 2, 1));

        // Signed out, a click toggles nothing: it shows the favourites dialog, whose confirm leaves the screen.
        settings.edit().putString("user_id", "").commit();
        favorite.performClick();
        // Still a favourite: the signed-out click did not toggle it off.
        assertTrue(store.isFavorite(activity, 2, 1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's handler run before the activity's finishing state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
