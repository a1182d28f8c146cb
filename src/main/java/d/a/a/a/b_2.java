package d.a.a.a;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class b_2 implements GestureDetector.OnDoubleTapListener {


    private d_2 a;

    public b_2(d_2 photoView) {
        a(photoView);
    }

    public void a(d_2 photoView) {
        a = photoView;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        if (a == null)return false;

        ImageView imageView = a.c();

        if (null != a.h()) {

            final RectF displayRect = a.b();

            if (null != displayRect) {

                final float x = e.getX(), y = e.getY();

                // Check to see if the user tapped inside the rect
                if (displayRect.contains(x, y)) {

                    float xResult = (x - displayRect.left)
                            / displayRect.width();
                    float yResult = (y - displayRect.top)
                            / displayRect.height();

                    a.h().a(imageView, xResult, yResult);
                    return true;

                } else {

                    a.h().a();

                }

            }

        }

        if (null != a.i())

            a.i().a(imageView, e.getX(), e.getY());

        return false;

    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {


        if (a == null)return false;

        try {

            float scale = a.g();

            float x = e.getX();

            float y = e.getY();

            if (scale < a.e()) {

                a.a(a.e(), x, y, true);

            } else if (scale >= a.e() && scale < a.f()) {

                a.a(a.f(), x, y, true);

            } else {

                a.a(a.d(), x, y, true);


            }

        } catch (ArrayIndexOutOfBoundsException e1) {

            // ignored

        }

        return true;

    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }


}
