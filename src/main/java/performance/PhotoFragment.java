/*
 * Shows one image in the shared overlay layout with a visible close control; a tap on that control
 * or the back key, both through Overlays, dismisses the fragment. setPhotoUri must be called
 * before the view is created, because onCreateView reads photoUri only once.
 */
package performance;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvotix.japanese.R;

import helpers.Overlays;

/**
 * Shows a photo over the screen.
 */
public class PhotoFragment extends Fragment {
    private int mode;
    private Uri photoUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overlay, container, false);
        TextView title = view.findViewById(R.id.overlayTitle_tv);
        View close = view.findViewById(R.id.overlayClose_tv);
        ImageView image = view.findViewById(R.id.overlayImage_iv);
        image.setVisibility(View.VISIBLE);
        // Without an earlier setPhotoUri, photoUri is null and the image view stays empty.
        image.setImageURI(photoUri);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(v -> Overlays.close(this));
        Overlays.closeOnBack(this, close);
        return view;
    }

    /**
     * How the photo was picked (2 = from the gallery, for the main screen).
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }
}
