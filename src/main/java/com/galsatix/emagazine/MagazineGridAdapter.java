/*
 * Binds the home screen's magazine rows to grid cells showing cover, title, rating and a price
 * label, plus a remove button that passes the magazine's id to HomeActivity.
 */
package com.galsatix.emagazine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * The home grid. Each row is as HomeActivity builds it: 0 mid, 1 title, 2 magazine type, 3 cover
 * photo, 4 average rating, 5 amount, 6 purchase count.
 */
public class MagazineGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ArrayList<String>> magazines;

    public MagazineGridAdapter(Context context, ArrayList<ArrayList<String>> magazines) {
        this.context = context;
        this.magazines = magazines;
    }

    @Override
    public int getCount() {
        return magazines.size();
    }

    @Override
    public Object getItem(int position) {
        return magazines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.grid_item_magazine, parent, false);
        }
        final ArrayList<String> magazine = magazines.get(position);

        ImageView cover = (ImageView) view.findViewById(R.id.iv_cover);
        // A file that exists but does not decode still goes through showStoredImage, which shows
        // the placeholder instead of fetching it. Otherwise Ion loads download_link plus the cover
        // name, with every backslash removed from the whole URL, and shows the placeholder while
        // loading and on error.
        if (AppUtils.isFileAvailable(context, magazine.get(3))) {
            AppUtils.showStoredImage(cover, magazine.get(3));
        } else {
            // Not stored yet: loaded from the link HomeActivity's click handler downloads it from.
            Ion.with(cover).placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                    .load((context.getString(R.string.download_link) + magazine.get(3)).replace("\\", ""));
        }
        ((TextView) view.findViewById(R.id.tv_title)).setText(magazine.get(1));
        ((TextView) view.findViewById(R.id.tv_rating)).setText("Rating: " + magazine.get(4));

        TextView amount = (TextView) view.findViewById(R.id.tv_amount);
        // The purchase count decides first: a count of "2" reads as purchased even for a "Free"
        // magazine, and only a count of exactly "0" falls through to free or the amount.
        if (!magazine.get(6).equals("0")) {
            amount.setText(R.string.purchased);
        } else if (magazine.get(2).equals("Free")) {
            amount.setText(R.string.free);
        } else {
            amount.setText(magazine.get(5));
        }

        Button remove = (Button) view.findViewById(R.id.btn_remove);
        // A new listener is set on each bind, so a recycled cell removes the magazine it now
        // shows. The cast requires the adapter to be built with a HomeActivity as its context.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).deleteMagazineFiles(magazine.get(0));
            }
        });
        return view;
    }
}
