package d.a.a.a;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom attacher for one ImageView: it scales the image through the view's matrix, between a
 * minimum, a medium and a maximum scale. b_2 routes double taps to it.
 */
public class d_2 {

    /** Called with the tap's position inside the photo, as fractions; or with none outside it. */
    public interface e_2 {
        void a(ImageView view, float x, float y);

        void a();
    }

    /** Called with the tap's position inside the view. */
    public interface f_2 {
        void a(ImageView view, float x, float y);
    }

    private final ImageView a;
    /** The zoom, in view coordinates, on top of the fit j. */
    private final Matrix b = new Matrix();
    /** The fit: the drawable whole and centred in the view, as FIT_CENTER shows it. */
    private final Matrix j = new Matrix();
    private float c = 1.0f;
    private e_2 h;
    private f_2 i;

    public d_2(ImageView imageView) {
        a = imageView;
        a.setScaleType(ImageView.ScaleType.MATRIX);
        // Made before the view is laid out: the fit follows the view's size.
        a.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                k();
            }
        });
    }

    public ImageView c() {
        return a;
    }

    /** The displayed drawable's rectangle in view coordinates; null without a drawable. */
    public RectF b() {
        Drawable drawable = a.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        a.getImageMatrix().mapRect(rect);
        return rect;
    }

    /** The current scale. */
    public float g() {
        return c;
    }

    /** The minimum scale. */
    public float d() {
        return 1.0f;
    }

    /** The medium scale. */
    public float e() {
        return 1.75f;
    }

    /** The maximum scale. */
    public float f() {
        return 3.0f;
    }

    /**
     * Scales the image to scale about the point (focusX, focusY) of the view; back at the minimum
     * scale the image is fitted whole again.
     */
    public void a(float scale, float focusX, float focusY, boolean animate) {
        if (scale <= d()) {
            b.reset();
        } else {
            b.postScale(scale / c, scale / c, focusX, focusY);
        }
        c = scale;
        k();
    }

    /** Fits the drawable into the view and shows it at the current zoom on top of that fit. */
    private void k() {
        Drawable drawable = a.getDrawable();
        if (drawable != null && a.getWidth() > 0 && a.getHeight() > 0) {
            j.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, a.getWidth(), a.getHeight()), Matrix.ScaleToFit.CENTER);
        }
        Matrix matrix = new Matrix(j);
        matrix.postConcat(b);
        a.setImageMatrix(matrix);
    }

    public e_2 h() {
        return h;
    }

    public f_2 i() {
        return i;
    }
}
