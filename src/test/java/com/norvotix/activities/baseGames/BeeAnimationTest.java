/*
 * Checks that each Lottie asset AppUtils.getBeeAnimationName returns for the progress steps loads
 * and draws an opaque pixel at the centre of a 64×64 bitmap.
 */
package com.norvotix.activities.baseGames;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.norvotix.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The bee files showBeeAnimation loads for each progress step draw a bee at their centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeeAnimationTest {

    @Test
    public void everyBeeFileDrawsAShape() {
        Context context = RuntimeEnvironment.getApplication();
        // Steps progress upward from 0 in increments of 0.2 while it stays below 1.
        for (float progress = 0f; progress < 1f; progress += 0.2f) {
            String name = AppUtils.getBeeAnimationName(progress);
            // fromAssetSync parses on the calling thread. getValue() holds the composition, or
            // null if the asset could not be parsed.
            LottieComposition composition = LottieCompositionFactory.fromAssetSync(context, name).getValue();
            LottieDrawable drawable = new LottieDrawable();
            drawable.setComposition(composition);
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            drawable.draw(new Canvas(bitmap));
            // The asset name is the failure message, so a file that draws nothing is named in the
            // report; 0xFF alpha means fully opaque.
            assertEquals(name, 0xFF, Color.alpha(bitmap.getPixel(32, 32)));
        }
    }
}
