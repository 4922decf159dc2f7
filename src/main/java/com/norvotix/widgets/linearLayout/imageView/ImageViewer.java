/*
 * Shows one image as a square tile with a frame drawable on top, and can expand it into a
 * full-screen, zoomable view. A display method stores animationEnabled and appId, then loadImage
 * rebuilds messageHandler and calls showImage. showImage loads the bitmap flattened onto
 * backgroundColor, picks the frame and the tap listeners, and loadImage may then swap in an APNG
 * drawable. toggleFullScreen animates a tagged copy of the image between the tile and full screen
 * inside the activity's content root. At full screen it adds a GestureImageView and a small
 * overlay marker that follows gesture offsets through messageHandler. onMeasure and onSizeChanged
 * keep the tile square and pass its side to the children and to an ImageSizeListener.
 */
package com.norvotix.widgets.linearLayout.imageView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.norvotix.activities.BaseActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SettingsStore;

import com.github.penfeizhou.animation.FrameAnimationDrawable;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.apng.decode.APNGDecoder;

import animation.Easing;
import animation.FadeAnimation;
import animation.ViewAnimator;

import data.ProgressRepository;

import dialogs.ConfirmDialog;

import events.MainEvent;

import favorites.FavoritesStore;

import feedback.FavoriteFeedback;

import gesture.GestureImageView;
import gesture.GestureImageViewListener;

import helpers.CallbackHandler;
import helpers.ImageLoader;

import res.Bools;
import res.Colors;
import res.Drawables;
import res.Integers;
import res.Strings;

import screen.FullScreenEvent;

import org.greenrobot.eventbus.EventBus;

public class ImageViewer extends RelativeLayout {

    /**
     * mainImageView draws the picture and backgroundView carries the frame. transitionImageView is
     * the copy that moves between the tile and full screen while the other views are swapped.
     */
    public ImageView transitionImageView, mainImageView, backgroundView;
    public ImageSizeListenerHolder imageSizeListenerHolder;
    public Bitmap bitmap;
    /**
     * imageId -1 means no image is shown. imageSize is the square side from onSizeChanged.
     * screenWidth and screenHeight come from readScreenSize and stay 0 unless the context is an
     * Activity.
     */
    public int backgroundColor, appId = 2, imageId, imageWidth, imageHeight, imageSize, screenWidth, screenHeight, orientation = 0;
    /**
     * padding is 4dp in pixels and pads the buttons. imagePadding is added to backgroundView's
     * location to get the start and end point of the transition.
     */
    public final int padding, imagePadding;
    public final String savedInstanceKey = "saved_instance";
    /**
     * fullScreenOpened is saved with the instance state and is checked by initMessageHandler to
     * reopen full screen after a rotation.
     */
    public boolean fullScreenOpened, animationEnabled = true;
    public GestureImageView gestureImageView;
    public ImageView overlayImageView;
    public RelativeLayout fullScreenLayout, overlayLayout;
    /**
     * maxDimension is the reference length that maps gesture offsets and zoom onto the overlay
     * marker. scaledWidth and scaledHeight are the marker's current size.
     */
    public float maxDimension = 0, scaledWidth = 0, scaledHeight = 0;
    /**
     * Recreated on every loadImage and restore; it resizes and moves overlayImageView from values
     * sent by the gesture listener.
     */
    public CallbackHandler messageHandler;
    /**
     * True when showImage received a positive delay; the animated path is chosen from it.
     */
    public boolean animated = false;

    /**
     * imageId is set to -1 before init, so a tile without an image never calls setImageBitmap from
     * showImage.
     */
    public ImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        imageId = -1;
        imagePadding = getResources().getInteger(Integers.image_padding);
        padding = AppUtils.dpToPx(4.0F);
        imageSize = 0;
        fullScreenOpened = false;
        init();
    }

    public int getImageSize() {
        return imageSize;
    }

    /**
     * Creates the holder lazily, so setOnImageSizeChanged works even when no holder existed yet.
     */
    private ImageSizeListenerHolder getOrCreateListenerHolder() {
        if (imageSizeListenerHolder != null) {
            return imageSizeListenerHolder;
        } else {
            return imageSizeListenerHolder = new ImageSizeListenerHolder();
        }
    }

    /**
     * Loads the image for the current appId and imageId and returns a same-sized ARGB_8888 copy
     * drawn over a layer filled with backgroundColor. Transparent pixels therefore show that
     * colour: a 100x80 image with a clear border becomes a 100x80 opaque bitmap. Returns null when
     * the loader returns null or throws, including on OutOfMemoryError.
     */
    private Bitmap getBitmap() {

        try {

            Bitmap tempBitmap = ImageLoader.loadBitmap(getContext(), appId, imageId);
            Bitmap.Config conf = Bitmap.Config.ARGB_8888;

            if (tempBitmap != null) {

                Bitmap result = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(), conf);

                // The background layer is filled first and then copied as mutable ARGB_8888, so
                // both layers share one config before drawing.
                result.eraseColor(backgroundColor);
                result = result.copy(conf, true);

                // A same-size unfiltered copy converted to ARGB_8888 and mutable, whatever config
                // the loader returned.
                Bitmap imageCopy = Bitmap.createScaledBitmap(tempBitmap, tempBitmap.getWidth(), tempBitmap.getHeight(), false);
                imageCopy = imageCopy.copy(conf, true);

                Bitmap finalResult = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(), imageCopy.getConfig());
                Paint p = new Paint();
                p.setAntiAlias(true);

                Canvas canvas = new Canvas(finalResult);
                // The order matters: background first, then the image, so the image covers the
                // colour wherever it is opaque.
                canvas.drawBitmap(result, new Matrix(), p);
                canvas.drawBitmap(imageCopy, 0, 0, p);

                return finalResult;

            }

        } catch (OutOfMemoryError | Exception e) {
            return null;
        }

        return null;

    }

    /**
     * Creates the two children only once, guarded by the null check, so calling init again only
     * refreshes the colour, the screen size and the orientation. readScreenSize runs only while
     * imageWidth is 0 or less, which holds at construction and after full screen closes.
     */
    public final void init() {
        backgroundColor = ContextCompat.getColor(getContext(), Colors.image_background);
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        if (imageWidth <= 0)
            readScreenSize();
        orientation = getContext().getResources().getConfiguration().orientation;
        if (backgroundView == null || mainImageView == null) {
            mainImageView = new ImageView(getContext());
            backgroundView = new ImageView(getContext());
            // Adding backgroundView second puts it above mainImageView, so the frame is drawn over
            // the picture and receives the taps.
            addView(mainImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(backgroundView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainImageView.setBackgroundColor(backgroundColor);
            backgroundView.setBackground(ContextCompat.getDrawable(getContext(), Drawables.frame_default));
        }
    }

    /**
     * Sets both children to imageSize by imageSize. onSizeChanged calls it whenever the square
     * side changes. The casts work because both views were added to this RelativeLayout.
     */
    public final void resizeChildViews() {

        if (mainImageView != null) {
            MarginLayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) mainImageView.getLayoutParams();
            marginLayoutParams.width = imageSize;
            marginLayoutParams.height = imageSize;
            mainImageView.setLayoutParams(marginLayoutParams);
            mainImageView.invalidate();
        }

        if (backgroundView != null) {
            MarginLayoutParams marginLayoutParams = (LayoutParams) backgroundView.getLayoutParams();
            marginLayoutParams.width = imageSize;
            marginLayoutParams.height = imageSize;
            backgroundView.setLayoutParams(marginLayoutParams);
            backgroundView.invalidate();
        }

    }

    /**
     * The delay also decides the mode: any positive value makes showImage take the animated path.
     */
    public void showImageDelayed(int appId, int templateType, int imageId, long miliSeconds) {
        showImage(appId, templateType, imageId, miliSeconds);
    }

    /**
     * 500 ms when animation is requested, 0 otherwise, which means a static image.
     */
    public void showImageWithAnimation(int appId, int templateType, int imageId, boolean animation) {
        showImage(appId, templateType, imageId, animation ? 500 : 0);
    }

    /**
     * The parameter appId hides the field. When called from loadImage it carries loadImage's
     * templateType, while the check on this.appId further down uses the field. Margins are 4dp for
     * templateType 1 and 3dp otherwise.
     */
    public final void showImage(int appId, int templateType, int imageId, long miliSeconds) {

        this.imageId = imageId;
        animated = miliSeconds > 0;
        bitmap = getBitmap();
        if (imageId != -1)
            mainImageView.setImageBitmap(bitmap);

        MarginLayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) mainImageView.getLayoutParams();
        int marginValue = AppUtils.dpToPx(templateType == 1 ? 4.0F : 3.0F);
        marginLayoutParams.setMargins(marginValue, marginValue, marginValue, marginValue);
        int frameVariant = getResources().getInteger(Integers.frame_variant);
        boolean isTablet = AppUtils.isTablet(getContext());

        // The frame depends on templateType, appId, device type and orientation. For example,
        // templateType 2 with appId 5 in landscape gives frame_type2_landscape when frame_variant
        // is 0 and frame_type2 when it is 1. Any other templateType keeps the drawable already
        // set.
        switch (templateType) {
            case 1:
                if (appId == 202)
                    mainImageView.setBackgroundColor(Color.TRANSPARENT);
                int backgroundRes1 = isTablet ? Drawables.frame_default : Drawables.frame_rounded;
                backgroundView.setBackground(ContextCompat.getDrawable(getContext(), appId == 202 ? backgroundRes1 : Drawables.frame_default));
                break;
            case 2:
                if (appId == 202)
                    mainImageView.setBackgroundColor(Color.TRANSPARENT);
                int backgroundRes2 = isTablet ? Drawables.frame_default : Drawables.frame_plain_type2;
                int backgroundRes3 = orientation != Configuration.ORIENTATION_PORTRAIT && frameVariant != 1 ? Drawables.frame_type2_landscape : Drawables.frame_type2;
                backgroundView.setBackground(ContextCompat.getDrawable(getContext(), appId == 202 ? backgroundRes2 : backgroundRes3));
                break;
            case 3:
                // Unlike cases 1, 2 and 4, mainImageView keeps its background colour for appId 202
                // here.
                int backgroundRes5 = isTablet ? Drawables.frame_rounded : Drawables.frame_plain_type3;
                int backgroundRes4 = orientation != Configuration.ORIENTATION_PORTRAIT && frameVariant != 1 ? Drawables.frame_type3_landscape : Drawables.frame_type3;
                backgroundView.setBackground(ContextCompat.getDrawable(getContext(), appId == 202 ? backgroundRes5 : backgroundRes4));
                break;
            case 4:
                if (appId == 202)
                    mainImageView.setBackgroundColor(Color.TRANSPARENT);
                int backgroundRes6 = isTablet ? Drawables.frame_alternate : Drawables.frame_plain_type4;
                int backgroundRes7 = orientation != Configuration.ORIENTATION_PORTRAIT && frameVariant != 1 ? Drawables.frame_type4_landscape : Drawables.frame_type4;
                backgroundView.setBackground(ContextCompat.getDrawable(getContext(), appId == 202 ? backgroundRes6 : backgroundRes7));
                break;
        }

        mainImageView.setLayoutParams(marginLayoutParams);

        // On the animated path, appIds 214 and 303 get no listeners. Others except 202 schedule
        // the APNG start and let a tap on the frame replay it. The tap starts it only when it is
        // not running.
        if (animated) {
            if (appId != 214 && appId != 303) {
                if (appId != 202 && miliSeconds > 0) {
                    startAnimationDelayed(miliSeconds);
                }
                if (appId != 202) {
                    backgroundView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Drawable drawable = mainImageView.getDrawable();

                            if (drawable instanceof APNGDrawable) {

                                FrameAnimationDrawable drawableAnimation = (APNGDrawable) drawable;

                                if (!drawableAnimation.isRunning()) {
                                    drawableAnimation.start();
                                }

                            }
                        }
                    });
                }
            }
        } else if (appId == 201 || appId == 301) {

            backgroundView.setOnClickListener(new DoubleClickListener() {
                @Override
                public void onDoubleClick() {
                }
            });

            if (this.appId != 3) {

                RelativeLayout fullScreenButton = new RelativeLayout(getContext());
                LayoutParams layoutParamsButton = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                fullScreenButton.setPadding(padding, padding, padding * 2, padding * 2);

                addView(fullScreenButton, layoutParamsButton);

                ImageView buttonImage = new ImageView(getContext());
                buttonImage.setBackground(ContextCompat.getDrawable(getContext(), Drawables.ic_fullscreen_open));

                fullScreenButton.addView(buttonImage, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                fullScreenButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleFullScreen(true);
                    }
                });

            }

        }

        // The favourite button needs animationEnabled and appId 201 or 301, plus either full mode
        // or favourites turned on in settings.
        if (animationEnabled && (appId == 201 || appId == 301)) {

            if (!AppUtils.isLimitedMode(getContext()) || SettingsStore.isFavoritesEnabled(getContext())) {
                addFavoriteButton(this, imageId);
            }

        }

    }

    /**
     * Adds a favourite toggle in the top-end corner whose icon reflects the stored state. For
     * registered users a tap flips the entry, plays feedback only when adding, and animates the
     * icon swap. Other users get a confirm dialog; confirming finishes the activity and posts
     * MainEvent(3) 150 ms later.
     */
    public final void addFavoriteButton(RelativeLayout layout, final int imageId) {

        final FavoritesStore userFavorites = new FavoritesStore(getContext(), AppUtils.getUserId(getContext()));
        RelativeLayout favButton = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layourParamsButton = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layourParamsButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layourParamsButton.addRule(RelativeLayout.ALIGN_PARENT_END);

        favButton.setPadding(padding * 2, padding, padding, padding);
        layout.addView(favButton, layourParamsButton);

        final ImageView buttonImage = new ImageView(getContext());

        buttonImage.setBackground(ContextCompat.getDrawable(getContext(), userFavorites.isFavorite(getContext(), appId, imageId) ? Drawables.ic_favorite_on : Drawables.ic_favorite_off));
        favButton.addView(buttonImage, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        favButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ProgressRepository.getInstance(getContext()).isUserRegistered(AppUtils.getUserId(getContext()))) {

                    // The state is read again at tap time instead of cached, so repeated taps
                    // always toggle against the store.
                    boolean alredyInFavorites = userFavorites.isFavorite(getContext(), appId, imageId);

                    if (alredyInFavorites) {
                        userFavorites.removeFavorite(appId, imageId);
                    } else {
                        userFavorites.addFavorite(appId, imageId);
                        new FavoriteFeedback().play(getContext());
                    }

                    // Passes the new state: true means the image is now a favourite.
                    revealView(buttonImage, !alredyInFavorites);

                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                    confirmDialog.show(getResources().getString(Strings.favorites_dialog_title), getResources().getString(Strings.favorites_dialog_message), getResources().getString(Strings.favorites_dialog_confirm), getResources().getString(Strings.favorites_dialog_cancel), true);
                    confirmDialog.setListener(new ConfirmDialog.Listener() {
                        @Override
                        public boolean onNegative() {
                            return false;
                        }

                        @Override
                        public boolean onPositive() {
                            ((BaseActivity) getContext()).finish();
                            // The Handler is created on the thread handling the tap, and the event
                            // is posted 150 ms after finish() has been requested.
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new MainEvent(3));
                                }
                            }, 150);
                            return false;
                        }
                    });

                }

            }
        });

    }

    /**
     * Runs a two-step circular reveal centred on the top-right corner (cx = width, cy = 0). The
     * icon first shrinks from radius hypot(width, height) to 0 over 300 ms, then the new icon
     * grows back. A 48x48 icon gives radius (int) 67.88 = 67.
     */
    public final void revealView(final ImageView buttonImage, final boolean enabled) {

        int cx = buttonImage.getWidth();
        int cy = 0;

        int finalRadius = (int) Math.hypot(cx, buttonImage.getHeight());


        final Animator circularReveal = ViewAnimationUtils.createCircularReveal(buttonImage, cx, cy, finalRadius, 0);

        circularReveal.setDuration(300);

        // hide the view
        circularReveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The swap and the second animation run only while the icon is still attached, so
                // nothing starts on a view that has left the window.
                if (buttonImage.isAttachedToWindow()) {

                    int tempBackground = enabled ? Drawables.ic_favorite_on : Drawables.ic_favorite_off;
                    buttonImage.setBackground(ContextCompat.getDrawable(getContext(), tempBackground));

                    final Animator circularReveal = ViewAnimationUtils.createCircularReveal(buttonImage, cx, cy, 0, finalRadius);
                    circularReveal.setDuration(300);
                    circularReveal.start();

                }
            }
        });

        circularReveal.start();

    }

    /**
     * Closes only when the tagged transition view is in the content root. Otherwise
     * toggleFullScreen(true) takes the opening branch.
     */
    public void closeFullScreen() {
        toggleFullScreen(true);
    }

    /**
     * Reads the display size in pixels for the current orientation. When the context is not an
     * Activity, the screen sizes keep their old values, 0 at first.
     */
    public final void readScreenSize() {

        if (!(getContext() instanceof Activity))
            return;

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

    }

    /**
     * Replaces messageHandler with a fresh handler. Its callback reads the six floats from the
     * message bundle, using 0 for missing keys, and truncates them to int. It applies them as size
     * and margins of overlayImageView, and does nothing while that view is null.
     */
    public final void initMessageHandler() {

        messageHandler = new CallbackHandler();

        messageHandler.setCallback(new CallbackHandler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                int pointW, pointH, marginOffLeft, marginOffTop, marginOffRight, marginOffBottom;

                pointW = (int) msg.getData().getFloat("pointW", 0);
                pointH = (int) msg.getData().getFloat("pointH", 0);

                marginOffLeft = (int) msg.getData().getFloat("marginLeft", 0);
                marginOffTop = (int) msg.getData().getFloat("marginTop", 0);
                marginOffRight = (int) msg.getData().getFloat("marginRight", 0);
                marginOffBottom = (int) msg.getData().getFloat("marginBottom", 0);

                MarginLayoutParams tempMarginLayout = new RelativeLayout.LayoutParams(pointW, pointH);
                tempMarginLayout.setMargins(marginOffLeft, marginOffTop, marginOffRight, marginOffBottom);

                if (overlayImageView != null)
                    overlayImageView.setLayoutParams(tempMarginLayout);

                return false;

            }
        });

        // in case screen rotate - need to call this here to init
        if (fullScreenOpened)
            toggleFullScreen(false);

    }

    /**
     * Closes when the content root holds the view tagged "image_" + imageId and needAnimation is
     * true; every other call opens. So toggleFullScreen(false) always opens, which is how a
     * restored full screen is rebuilt. The context must be an Activity because of the cast.
     */
    public final void toggleFullScreen(boolean needAnimation) {

        // Starts as the longer screen side, which gives the marker a scale factor of 1 until zoom
        // changes it.
        maxDimension = Math.max(screenWidth, screenHeight);
        orientation = getContext().getResources().getConfiguration().orientation;

        Window window = ((Activity) getContext()).getWindow();

        if (window != null) {

            ViewGroup rootView = window.getDecorView().findViewById(android.R.id.content);

            // The tagged view is the transition copy left invisible in the root by the opening
            // branch, so its presence marks full screen as showing.
            if (rootView.findViewWithTag("image_" + imageId) != null && needAnimation) {

                if (overlayLayout != null) {
                    // overlayLayout is null when appId is 3, and can also be null if the opening
                    // animation has not finished.
                    rootView.removeView(overlayLayout);
                }

                rootView.removeView(fullScreenLayout);

                scaledHeight = 0;
                scaledWidth = 0;

                imageWidth = 0;
                imageHeight = 0;

                maxDimension = screenWidth;
                fullScreenOpened = false;

                transitionImageView = rootView.findViewWithTag("image_" + imageId);
                // Indexes 0 and 1 are used as x and y, offset by imagePadding so the copy lands
                // inside the frame.
                int[] tempLocationArray = AppUtils.getViewLocation((Activity) getContext(), backgroundView);

                final int imageToX = tempLocationArray[0] + imagePadding;
                final int imageToY = tempLocationArray[1] + imagePadding;

                if (gestureImageView != null) {
                    gestureImageView.setVisibility(View.INVISIBLE);
                    rootView.removeView(gestureImageView);
                }

                // The copy was hidden when opening finished and must be visible again for the
                // shrinking animation.
                transitionImageView.setVisibility(VISIBLE);

                // Mode 2 runs the opening path backwards, from full-screen size and position down
                // to imageSize at the tile.
                Animation anim = new PositionAnimation(getContext(), transitionImageView, imageSize, imageToX, imageToY, 2);
                anim.setDuration(200);
                anim.setInterpolator(new LinearInterpolator());
                transitionImageView.startAnimation(anim);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Removing the copy at the end deletes the tag, so the next toggle opens
                        // again.
                        if (transitionImageView != null)
                            rootView.removeView(transitionImageView);

                        EventBus.getDefault().post(new FullScreenEvent(1, false));

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            } else {

                fullScreenOpened = true;
                EventBus.getDefault().post(new FullScreenEvent(1, true));

                // Added invisible; the PositionAnimation constructor makes it visible.
                transitionImageView = new ImageView(getContext());
                transitionImageView.setVisibility(INVISIBLE);

                ViewGroup.LayoutParams tempLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rootView.addView(transitionImageView, tempLayoutParams);

                int[] tempLocationArray = AppUtils.getViewLocation((Activity) getContext(), backgroundView);

                final int imageFromX = tempLocationArray[0] + imagePadding;
                final int imageFromY = tempLocationArray[1] + imagePadding;

                transitionImageView.setX(imageFromX);
                transitionImageView.setY(imageFromY);

                transitionImageView.setTag("image_" + imageId);
                transitionImageView.setImageBitmap(bitmap);
                transitionImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // The copy starts inset by imagePadding on each side: imageSize 300 with
                // imagePadding 10 gives 280 px at location + 10.
                transitionImageView.getLayoutParams().width = imageSize - (imagePadding * 2);
                transitionImageView.getLayoutParams().height = imageSize - (imagePadding * 2);
                transitionImageView.invalidate();

                Animation anim = new PositionAnimation(getContext(), transitionImageView, imageSize, imageFromX, imageFromY, 1);

                if (needAnimation) {
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setDuration(200);
                } else {
                    // Zero duration when rebuilding after rotation, so onAnimationEnd builds the
                    // full-screen views at once.
                    anim.setDuration(0);
                }

                transitionImageView.startAnimation(anim);

                // Created before the listener so the closing branch can remove it; it is added to
                // the root only when the animation ends.
                fullScreenLayout = new RelativeLayout(getContext());

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        transitionImageView.setVisibility(INVISIBLE);

                        gestureImageView = new GestureImageView(getContext());
                        gestureImageView.setAppID(appId);
                        ViewGroup.LayoutParams gestureImageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Added after the copy, so the gesture view covers the whole content root
                        // above it.
                        rootView.addView(gestureImageView, gestureImageParams);
                        gestureImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        if (appId != 3) {

                            overlayLayout = new RelativeLayout(getContext());
                            LayoutParams overlayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            // The 50 px right and bottom padding enlarges the close button's tap
                            // area.
                            overlayLayout.setPadding(padding, padding, 50, 50);
                            rootView.addView(overlayLayout, overlayParams);

                            ImageView overlayButtonImage = new ImageView(getContext());
                            overlayButtonImage.setBackground(ContextCompat.getDrawable(getContext(), Drawables.ic_fullscreen_close));

                            overlayLayout.addView(overlayButtonImage, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            new ViewAnimator.Builder(overlayButtonImage).setAnimation(new FadeAnimation().setDuration(360).setEasing(Easing.IN)).build().start();

                            overlayLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    closeFullScreen();
                                }
                            });

                        }

                        // The cast requires image_shadow to be a bitmap. The longer side of that
                        // bitmap sets the marker's long side, and the short side follows the
                        // screen aspect.
                        BitmapDrawable shadowDrawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), Drawables.image_shadow);

                        int maxShadowSize = Math.max(shadowDrawable.getBitmap().getWidth(), shadowDrawable.getBitmap().getHeight());

                        // Example in landscape: a 200 px shadow gives imageWidth 199. On a
                        // 1920x1080 screen, imageHeight = round(199 × 56.25 / 100) - 1 =
                        // round(111.94) - 1 = 111. Portrait gives the same numbers with width and
                        // height exchanged.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            imageWidth = maxShadowSize - 1;
                            imageHeight = Math.round((imageWidth * ((float) 100 / (float) screenWidth * (float) screenHeight) / 100)) - 1;
                            scaledWidth = imageWidth;
                            scaledHeight = imageHeight;

                        } else {
                            imageHeight = maxShadowSize - 1;
                            imageWidth = Math.round((imageHeight * ((float) 100 / (float) screenHeight * (float) screenWidth) / 100)) - 1;
                            scaledWidth = imageHeight;
                            scaledHeight = imageWidth;
                        }

                        RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                        rootView.addView(fullScreenLayout, shadowParams);
                        new ViewAnimator.Builder(fullScreenLayout).setAnimation(new FadeAnimation().setDuration(360).setEasing(Easing.IN)).build().start();

                        RelativeLayout imageShadowLayout = new RelativeLayout(getContext());
                        RelativeLayout.LayoutParams imageShadowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        // The shadow layout sits at the bottom of the full-screen layout with 20
                        // px bottom and left margins.
                        imageShadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        imageShadowParams.addRule(RelativeLayout.ALIGN_BOTTOM);
                        imageShadowParams.bottomMargin = 20;
                        imageShadowParams.leftMargin = 20;
                        imageShadowLayout.setLayoutParams(imageShadowParams);
                        imageShadowLayout.setBackground(ContextCompat.getDrawable(getContext(), Drawables.image_shadow));

                        fullScreenLayout.addView(imageShadowLayout);

                        RelativeLayout tempImageOverlay = new RelativeLayout(getContext());
                        // A square container with the longer marker side, offset 1 px, holds the
                        // marker.
                        RelativeLayout.LayoutParams tempImageOverlayParams = new RelativeLayout.LayoutParams(Math.max(imageWidth, imageHeight), Math.max(imageWidth, imageHeight));

                        tempImageOverlayParams.setMargins(1, 1, 0, 0);
                        imageShadowLayout.addView(tempImageOverlay, tempImageOverlayParams);

                        overlayImageView = new ImageView(getContext());
                        overlayImageView.setBackground(ContextCompat.getDrawable(getContext(), Drawables.image_overlay));
                        RelativeLayout.LayoutParams overlayImageViewParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);

                        // Centres the marker along its short axis inside the square. With 199 by
                        // 111 in landscape, the top margin is (199 - 111) / 2 = 44.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            overlayImageViewParams.setMargins(0, (imageWidth - imageHeight) / 2, 0, 0);
                        } else {
                            overlayImageViewParams.setMargins((imageHeight - imageWidth) / 2, 0, 0, 0);
                        }

                        tempImageOverlay.addView(overlayImageView, overlayImageViewParams);
                        overlayImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        gestureImageView.setImage(imageId, backgroundColor);

                        gestureImageView.setGestureImageViewListener(new GestureImageViewListener() {
                            @Override
                            public void onPositionChanged(float leftMarginOffset, float topMarginOffset) {

                                float scaleFactor = (100.0f / maxDimension * Math.max(screenWidth, screenHeight)) / 100;

                                scaledWidth = imageWidth * scaleFactor;
                                scaledHeight = imageHeight * scaleFactor;

                                // Both branches equal maxDimension / 2 minus the offset. With
                                // maxDimension 1920 and offset -480: 1440, ratioX 0.75, mask 199,
                                // left margin 149.25, applied as 149.
                                float tempLeftMargin = leftMarginOffset <= 0 ? Math.abs(leftMarginOffset) + (maxDimension / 2) : -(leftMarginOffset) + (maxDimension / 2);
                                float tempTopMargin = topMarginOffset <= 0 ? Math.abs(topMarginOffset) + (maxDimension / 2) : -(topMarginOffset) + (maxDimension / 2);

                                float ratioX = (100.0f / maxDimension * tempLeftMargin) / 100;
                                float ratioY = (100.0f / maxDimension * tempTopMargin) / 100;

                                int mask = Math.max(imageWidth, imageHeight);

                                float mLeftMargin = mask * ratioX;
                                float mTopMargin = mask * ratioY;
                                float mRightMargin = 0;
                                float mBottomMargin = 0;

                                // A negative margin happens only when the offset exceeds half of
                                // maxDimension. The code then halves its size and gives the
                                // opposite side half of the result.
                                if (tempLeftMargin < 0) {
                                    mLeftMargin += Math.abs(mLeftMargin / 2);
                                    mRightMargin = mLeftMargin / 2;
                                }

                                if (tempTopMargin < 0) {
                                    mTopMargin += Math.abs(mTopMargin / 2);
                                    mBottomMargin = mTopMargin / 2;
                                }

                                // The values travel in a Bundle to messageHandler, whose callback
                                // applies them. Without a handler the marker does not move.
                                if (messageHandler != null) {
                                    Bundle tempBundle = new Bundle();

                                    tempBundle.putFloat("pointW", scaledWidth);
                                    tempBundle.putFloat("pointH", scaledHeight);
                                    tempBundle.putFloat("marginLeft", mLeftMargin);
                                    tempBundle.putFloat("marginTop", mTopMargin);
                                    tempBundle.putFloat("marginRight", mRightMargin);
                                    tempBundle.putFloat("marginBottom", mBottomMargin);

                                    Message msg = new Message();
                                    msg.setData(tempBundle);

                                    messageHandler.sendMessage(msg);
                                }

                            }

                            @Override
                            public void onPositionSettled(float leftMarginOffset, float topMarginOffset) {

                            }
                            // Closes through the same path as the close button.
                            @Override
                            public void onClose() {
                                closeFullScreen();
                            }

                            // maxDimension becomes three times the longer screen side times scale
                            // / maxScale. With 1920, maxScale 3 and scale 1.5 it is 2880, so the
                            // next scaleFactor is 0.667 and the marker shrinks to about 132 by 74.
                            @Override
                            public void onScaleChanged(float scaleFactor) {

                                float maxScale = gestureImageView.getMaxScale();
                                float tempMaxDimension = Math.max(screenWidth, screenHeight) * 3.0F;

                                maxDimension = tempMaxDimension * ((100.0f / maxScale * scaleFactor) / 100);

                            }

                        });

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

        }

    }

    /**
     * Stores the flags, then lets loadImage pick the frame and the drawable with the given delay.
     */
    public void displayImageWithDuration(boolean animationEnabled, int appId, int templateType, int imageId, long miliSecounds) {
        this.animationEnabled = animationEnabled;
        this.appId = appId;
        loadImage(templateType, imageId, miliSecounds);
    }

    /**
     * A 1 ms delay counts as positive, so this takes the animated path with no real wait.
     */
    public void displayImage(boolean animationEnabled, int appId, int templateType, int imageId) {
        this.animationEnabled = animationEnabled;
        this.appId = appId;
        loadImage(templateType, imageId, 1);
    }

    /**
     * Uses appId 1, frame type 1 and a 1 ms delay, and leaves animationEnabled unchanged.
     */
    public void setImageResource(int imageId) {
        appId = 1;
        loadImage(1, imageId, 1);
    }

    /**
     * templateType 201 and 301 use 1 ms and others 500 ms when animated; both use 0 for a static
     * image.
     */
    public void displayImageAnimated(boolean animationEnabled, int appId, int templateType, int imageId, boolean animation) {

        this.animationEnabled = animationEnabled;
        this.appId = appId;

        long tempInterval = 0;

        if (templateType == 201 || templateType == 301) {
            tempInterval = animation ? 1 : 0;
        } else {
            tempInterval = animation ? 500 : 0;
        }

        loadImage(templateType, imageId, tempInterval);

    }

    /**
     * messageHandler is recreated before showImage, so a full-screen view that is open at load
     * time is rebuilt with the new handler.
     */
    public final void loadImage(int templateType, int imageId, long miliSecounds) {

        initMessageHandler();

        // showImage receives templateType as its appId and frameType (1 or 2) as its templateType.
        // Only the frame cases 1 and 2 are reachable from here.
        int frameType = templateType == 202 || templateType == 214 || templateType == 303 ? 2 : 1;

        showImage(templateType, frameType, imageId, miliSecounds);

        if (imageId != -1) {

            // The path uses the field appId, while showImage received templateType as its appId.
            String filePath = ImageLoader.getImagePath(getContext(), appId, imageId);

            // An animated drawable is used only for a positive delay and when the field appId is
            // not 3. When getFrameCount() reports fewer than 2, the static bitmap replaces it.
            if (miliSecounds > 0 && this.appId != 3) {

                FrameAnimationDrawable animationDrawable = APNGDrawable.fromFile(filePath);
                // Playback stops after three loops; a tap on the frame can start it again.
                animationDrawable.setLoopLimit(3);
                mainImageView.setImageDrawable(animationDrawable);

                APNGDecoder animationDrawableLoader = (APNGDecoder) animationDrawable.getFrameSeqDecoder();

                if (animationDrawableLoader.getFrameCount() < 2) {
                    mainImageView.setImageDrawable(null);
                    mainImageView.setImageBitmap(bitmap);
                }

            } else {

                mainImageView.setImageBitmap(bitmap);

            }

        }

    }

    /**
     * The Handler uses the calling thread's looper. At run time it starts the drawable only if it
     * is an APNG that is not running, so a bitmap swapped in by loadImage is ignored. Posted from
     * the main thread, even a 1 ms delay runs after loadImage has set the APNG following
     * showImage.
     */
    public void startAnimationDelayed(long millis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Drawable drawable = mainImageView.getDrawable();

                if (drawable instanceof APNGDrawable) {
                    FrameAnimationDrawable drawableAnimation = (APNGDrawable) drawable;
                    if (!drawableAnimation.isRunning()) {
                        drawableAnimation.start();
                    }
                }

            }
        }, millis);
    }

    public boolean isFullScreenOpened() {
        return fullScreenOpened;
    }

    /**
     * Returns 0 when the fullscreen_mode resource is true or the platform dimension is missing.
     * Otherwise it returns the platform status bar height in pixels, which PositionAnimation
     * subtracts.
     */
    public int getStatusBarHeight() {
        int result = 0;
        if (!getResources().getBoolean(Bools.fullscreen_mode)) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Null unless the current drawable is an APNG, for example after a static fallback.
     */
    public APNGDrawable getAnimationDrawable() {
        if (mainImageView.getDrawable() instanceof APNGDrawable) {
            return (APNGDrawable) mainImageView.getDrawable();
        } else {
            return null;
        }
    }

    /**
     * Shrinks the longer side to the shorter positive one: 400x300 becomes 300x300. A zero height
     * uses the width (400x0 becomes 400x400), and a zero width yields 0x0.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getMeasuredHeight() > getMeasuredWidth() && getMeasuredWidth() > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        } else if (getMeasuredWidth() > getMeasuredHeight() && getMeasuredHeight() > 0) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        } else
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

    }

    /**
     * The parent state is nested under savedInstanceKey; restore reads fullScreenOpened from the
     * same bundle.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fullScreenOpened", fullScreenOpened);
        bundle.putInt("backgroundColor", backgroundColor);
        bundle.putBoolean("animated", animated);
        bundle.putParcelable(savedInstanceKey, super.onSaveInstanceState());
        return bundle;
    }

    /**
     * The flag must be set before initMessageHandler, which reopens full screen without animation
     * when it is true.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            fullScreenOpened = bundle.getBoolean("fullScreenOpened");
            initMessageHandler();
            super.onRestoreInstanceState(bundle.getParcelable(savedInstanceKey));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Registers only when the current drawable is an APNG, so call it after loadImage has set the
     * drawable.
     */
    public void setAnimationListener(Animatable2Compat.AnimationCallback animationListener) {

        Drawable drawable = mainImageView.getDrawable();

        if (drawable instanceof APNGDrawable && animationListener != null) {
            APNGDrawable animation = (APNGDrawable) drawable;
            animation.registerAnimationCallback(animationListener);
        }

    }

    /**
     * Takes the shorter positive side: 500x300 and 300x500 both give 300, and 0x200 gives 200.
     * Only a real change notifies the listener and then resizes the children.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int tempSize = h;

        if (w > h && h > 0) {
            tempSize = h;
        } else if (w < h && w > 0) {
            tempSize = w;
        }

        if (tempSize != imageSize) {
            imageSize = tempSize;
            if (imageSizeListenerHolder != null && imageSizeListenerHolder.listener != null)
                imageSizeListenerHolder.listener.onImageSizeChanged(imageSize);
            resizeChildViews();
        }

    }

    /**
     * Holds one listener; a new one replaces the previous.
     */
    public void setOnImageSizeChanged(ImageSizeListener listener) {
        getOrCreateListenerHolder().listener = listener;
    }

    public interface ImageSizeListener {
        public void onImageSizeChanged(int size);
    }

    public static class ImageSizeListenerHolder {
        public ImageSizeListener listener;
    }

    /**
     * Fires onDoubleClick when two clicks fall within debounceMillis by elapsedRealtime. Clicks at
     * 1000 and 1150 ms fire (150 < 200). Every click resets lastClickTime, so a quick third click
     * fires again.
     */
    public abstract class DoubleClickListener implements OnClickListener {

        // The time in which the second tap should be done in order to qualify as
        // a double click
        public long debounceMillis = 200;
        public long lastClickTime = 0;

        public abstract void onDoubleClick();

        @Override
        public void onClick(View v) {

            if (SystemClock.elapsedRealtime() - lastClickTime < debounceMillis) {
                onDoubleClick();
            }
            lastClickTime = SystemClock.elapsedRealtime();

        }

    }

    /**
     * Each frame sets the image's size and x/y. Mode 1 grows from the tile to full screen and any
     * other mode shrinks back. targetSize is 62% of the height below the status bar: 1920 minus 60
     * gives 1153.2.
     */
    public class PositionAnimation extends Animation {

        public float startX, startY, startSize, targetSize, statusBarHeight;
        public int mode, orientation;
        public ImageView imageView;

        public PositionAnimation(Context context, ImageView imageView, int imageSize, int startX, int startY, int mode) {

            this.imageView = imageView;
            this.startSize = imageSize;
            this.mode = mode;
            this.startX = startX;
            this.startY = startY;
            orientation = context.getResources().getConfiguration().orientation;

            statusBarHeight = getStatusBarHeight();

            targetSize = (screenHeight - statusBarHeight) * 0.62f;

            // The shift is applied once here, so both modes use the adjusted start position.
            this.startY = startY - statusBarHeight;

            // Makes the hidden opening copy visible as soon as its animation is built.
            if (this.imageView != null && this.imageView.getVisibility() == INVISIBLE) {
                this.imageView.setVisibility(VISIBLE);
            }

        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {

            float imageSize,
                    posX,
                    posY;

            // Mode 1 in landscape grows to screenWidth with x going to 0 and y to -(screenWidth -
            // targetSize) / 2. In portrait it grows to targetSize with y going to 0 and x to
            // (screenWidth - targetSize) / 2. For example, 1080 wide and target 1153.2 ends at x
            // -36.6, centred with overflow.
            if (mode == 1) {

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    imageSize = startSize + (screenWidth - startSize) * interpolatedTime;
                    posX = startX * (1 - interpolatedTime);
                    posY = startY - (((screenWidth - targetSize) / 2) + startY) * interpolatedTime;

                } else {

                    imageSize = startSize + (targetSize - startSize) * interpolatedTime;
                    posX = startX - (((targetSize - screenWidth) / 2) + startX) * interpolatedTime;
                    posY = startY * (1 - interpolatedTime);

                }

            } else {

                // Mode 2 starts at mode 1's end values (interpolatedTime 0) and returns to
                // startSize, startX and startY at 1.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    imageSize = screenWidth - (screenWidth - startSize) * interpolatedTime;
                    posX = startX * (interpolatedTime);
                    posY = startY - ((((screenWidth - targetSize) / 2) + startY)) + ((((screenWidth - targetSize) / 2) + startY)) * interpolatedTime;

                } else {

                    imageSize = targetSize - (targetSize - startSize) * interpolatedTime;
                    posX = startX - (((targetSize - screenWidth) / 2) + startX) + (((targetSize - screenWidth) / 2) + startX) * interpolatedTime;
                    posY = startY * (interpolatedTime);

                }

            }

            // The cast requires the parent to use FrameLayout.LayoutParams; the views animated
            // here are children of the content root.
            FrameLayout.LayoutParams tempMarginParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();

            // The size is truncated to whole pixels each frame, and setLayoutParams triggers the
            // new layout.
            imageView.getLayoutParams().width = (int) imageSize;
            imageView.getLayoutParams().height = (int) imageSize;
            imageView.setLayoutParams(tempMarginParams);
            imageView.setX(posX);
            imageView.setY(posY);

        }

    }

}
