/*
 * Resolves each lesson picture to a file under the app's files directory and decodes it;
 * loadBitmap relies on getImagePath to create that file first.
 */
package helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.norvotix.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lesson pictures. Each is unpacked on first use from assets/images/APPID_IMAGEID.png (a PNG or an
 * animated PNG) into files/ImagesDirectory; a picture the assets lack gets a plain grey placeholder.
 */
public final class ImageLoader {

    public static Bitmap loadBitmap(Context context, int appId, int imageId) {
        // Fails without throwing: an IOException gives null, and a file that BitmapFactory cannot
        // decode also gives null.
        try (InputStream in = new BufferedInputStream(new FileInputStream(getImagePath(context, appId, imageId)))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getImagePath(Context context, int appId, int imageId) {
        // For example, appId 3 and imageId 42 give 3_42.png, the name used for both the asset and
        // the cached file.
        String name = appId + "_" + imageId + ".png";
        File file = new File(context.getFilesDir(), "ImagesDirectory/" + name);
        // An existing file is reused as it is; the placeholder is written only when copying the
        // asset fails.
        if (!file.exists() && !AppUtils.copyAsset(context, "images/" + name, file)) {
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap placeholder = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                placeholder.eraseColor(Color.LTGRAY);
                placeholder.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // Removes a partly written file so the next call tries again instead of reading
                // it.
                file.delete();
            }
        }
        return file.getAbsolutePath();
    }
}
