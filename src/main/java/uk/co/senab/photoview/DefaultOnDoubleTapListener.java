/*
 * Turns taps on a PhotoViewAttacher's image into callbacks and zoom steps. A confirmed single tap
 * inside the attacher's display rect goes to the photo-tap listener as fractions of the shown
 * image. Any other single tap goes to the view-tap listener, if one is set, in view pixels. A
 * double tap cycles the scale from below medium to medium, then to maximum, then back to minimum,
 * zooming about the tapped point. Every callback returns false when no attacher is set.
 */
package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DefaultOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {


    private PhotoViewAttacher photoViewAttacher;

    public DefaultOnDoubleTapListener(PhotoViewAttacher photoView) {
        setPhotoViewAttacher(photoView);
    }

    public void setPhotoViewAttacher(PhotoViewAttacher photoView) {
        photoViewAttacher = photoView;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        // Without an attacher there is nothing to report or scale, so the event is left unhandled.
        if (photoViewAttacher == null)return false;

        ImageView imageView = photoViewAttacher.getImageView();

        if (null != photoViewAttacher.getOnPhotoTapListener()) {

            final RectF displayRect = photoViewAttacher.getDisplayRect();

            if (null != displayRect) {

                final float x = e.getX(), y = e.getY();

                // Check to see if the user tapped inside the rect
                if (displayRect.contains(x, y)) {

                    // Normalises the tap to 0..1 across the drawn image: with the rect from left
                    // 100 to right 300, a tap at x 150 gives (150 - 100) / 200 = 0.25.
                    float xResult = (x - displayRect.left)
                            / displayRect.width();
                    float yResult = (y - displayRect.top)
                            / displayRect.height();

                    photoViewAttacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                    // Returning here means a tap on the image never also reaches the view-tap
                    // listener.
                    return true;

                } else {

                    photoViewAttacher.getOnPhotoTapListener().onOutsidePhotoTap();

                }

            }

        }

        // Reached for taps outside the image, or when there is no photo-tap listener or no display
        // rect.
        if (null != photoViewAttacher.getOnViewTapListener())

            photoViewAttacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());

        return false;

    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {


        if (photoViewAttacher == null)return false;

        // Any ArrayIndexOutOfBoundsException thrown while scaling is dropped, and the double tap
        // is still reported as consumed.
        try {

            float scale = photoViewAttacher.getScale();

            float x = e.getX();

            float y = e.getY();

            // With medium 1.75 and maximum 3.0, scale 1.0 goes to 1.75, scale 2.0 goes to 3.0, and
            // scale 3.0 falls through to minimum.
            if (scale < photoViewAttacher.getMediumScale()) {

                photoViewAttacher.setScale(photoViewAttacher.getMediumScale(), x, y, true);

            } else if (scale >= photoViewAttacher.getMediumScale() && scale < photoViewAttacher.getMaximumScale()) {

                photoViewAttacher.setScale(photoViewAttacher.getMaximumScale(), x, y, true);

            } else {

                photoViewAttacher.setScale(photoViewAttacher.getMinimumScale(), x, y, true);


            }

        } catch (ArrayIndexOutOfBoundsException e1) {

            // ignored

        }

        return true;

    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Returning false leaves the down, move and up events of the second tap unconsumed by this
        // listener.
        return false;
    }


}
