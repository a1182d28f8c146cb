package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView's PhotoViewAttacher: Maven Central serves PhotoView only up to 1.2.4, whose
 * tap listener lacks the onOutsidePhotoTap that DefaultOnDoubleTapListener calls. It zooms one
 * ImageView through the view's matrix, between a minimum, a medium and a maximum scale;
 * DefaultOnDoubleTapListener routes double taps to it.
 */
public class PhotoViewAttacher {

    /** Called with the tap's position inside the photo, as fractions; or with none outside it. */
    public interface OnPhotoTapListener {
        void onPhotoTap(ImageView view, float x, float y);

        void onOutsidePhotoTap();
    }

    /** Called with the tap's position inside the view. */
    public interface OnViewTapListener {
        void onViewTap(ImageView view, float x, float y);
    }

    private final ImageView imageView;
    /** The zoom, in view coordinates, on top of the fit. */
    private final Matrix zoomMatrix = new Matrix();
    /** The fit: the drawable whole and centred in the view, as FIT_CENTER shows it. */
    private final Matrix fitMatrix = new Matrix();
    private float scale = 1.0f;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Made before the view is laid out: the fit follows the view's size.
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateMatrix();
            }
        });
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** The displayed drawable's rectangle in view coordinates; null without a drawable. */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageView.getImageMatrix().mapRect(rect);
        return rect;
    }

    /** The current scale. */
    public float getScale() {
        return scale;
    }

    /** The minimum scale. */
    public float getMinimumScale() {
        return 1.0f;
    }

    /** The medium scale. */
    public float getMediumScale() {
        return 1.75f;
    }

    /** The maximum scale. */
    public float getMaximumScale() {
        return 3.0f;
    }

    /**
     * Scales the image to scale about the point (focusX, focusY) of the view; back at the minimum
     * scale the image is fitted whole again.
     */
    public void setScale(float scale, float focusX, float focusY, boolean animate) {
        if (scale <= getMinimumScale()) {
            zoomMatrix.reset();
        } else {
            zoomMatrix.postScale(scale / this.scale, scale / this.scale, focusX, focusY);
        }
        this.scale = scale;
        updateMatrix();
    }

    /** Fits the drawable into the view and shows it at the current zoom on top of that fit. */
    private void updateMatrix() {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            fitMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
        }
        Matrix matrix = new Matrix(fitMatrix);
        matrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(matrix);
    }

    /** The app sets no tap listeners, so single taps do nothing. */
    public OnPhotoTapListener getOnPhotoTapListener() {
        return null;
    }

    public OnViewTapListener getOnViewTapListener() {
        return null;
    }
}
