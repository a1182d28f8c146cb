/*
 * Shows one magazine's stored page images in a swipeable pager. onCreate reads the image names for
 * the "m_id" extra from MagazineDatabase in page-number order, copies them into pageImages, and
 * closes the cursor and the database before building the adapter, so the pager works only from
 * that list. It opens at the "current_page" extra, an index into the list; Bundle.getInt gives 0
 * when that extra is missing.
 */
package com.galsatix.emagazine;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The pages of one magazine, one at a time, opening at the page tapped in MagazineView. A double
 * tap zooms a page from the minimum to the medium to the maximum scale and back.
 */
public class MagazineSlider extends AppCompatActivity {

    ViewPager viewPager;
    /**
     * One entry per page in page_number order; a pager position is an index into this list.
     */
    ArrayList<String> pageImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_slider);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Bundle extras = getIntent().getExtras();
        getSupportActionBar().setTitle(extras.getString("m_title"));

        MagazineDatabase db = new MagazineDatabase(this);
        Cursor pages = db.getPages(extras.getString("m_id"));
        int pageImage = pages.getColumnIndex("page_image");
        // On an empty cursor moveToFirst leaves it past the last row, so the loop adds nothing and
        // the pager has no pages.
        pages.moveToFirst();
        while (!pages.isAfterLast()) {
            // Stored as MagazineView saves them, without the backslashes of their path.
            pageImages.add(pages.getString(pageImage).replace("\\", ""));
            pages.moveToNext();
        }
        pages.close();
        db.close();

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page's key, so identity is
                // the right test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(MagazineSlider.this);
                AppUtils.showStoredImage(imageView, pageImages.get(position));
                // Every touch is fed to this detector, which passes double taps to the listener
                // wrapping the PhotoViewAttacher. onTouch returns true, so each event counts as
                // handled.
                final GestureDetector gestureDetector = new GestureDetector(MagazineSlider.this, new GestureDetector.SimpleOnGestureListener());
                gestureDetector.setOnDoubleTapListener(new DefaultOnDoubleTapListener(new PhotoViewAttacher(imageView)));
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The key is the ImageView added in instantiateItem, so removing it takes the page
                // out of the container.
                container.removeView((View) object);
            }
        });
        viewPager.setCurrentItem(extras.getInt("current_page"));
    }
}
