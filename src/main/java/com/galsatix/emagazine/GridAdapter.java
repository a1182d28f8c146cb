/*
 * Hands a magazine's page rows to a grid, one cell per row, showing each page's stored image and
 * its page number. The list is held by reference, so later changes to it appear the next time
 * getView runs.
 */
package com.galsatix.emagazine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The page grid of a magazine. Each row is as MagazineView builds it: 0 magazine id, 1 page
 * number, 3 image name.
 */
public class GridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ArrayList<String>> pages;

    public GridAdapter(Context context, ArrayList<ArrayList<String>> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled cell from the grid is reused, so a cell is inflated only when none is passed in.
     * Both views are set again on every call, so a reused cell never keeps the previous page's
     * image or number.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.grid_item_page, parent, false);
        }
        ArrayList<String> page = pages.get(position);

        AppUtils.showStoredImage((ImageView) view.findViewById(R.id.iv_page), page.get(3));
        ((TextView) view.findViewById(R.id.tv_page_no)).setText(page.get(1));
        return view;
    }
}
