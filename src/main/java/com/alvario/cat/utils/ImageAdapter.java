/*
 * Feeds a fixed three-cell home grid. Two parallel switches map each position to an icon and a
 * label. getView inflates a new gridelement layout on every call, ignoring convertView, and
 * applies the Global.font typeface. The context must be an Activity, because getView casts it to
 * one.
 */
package com.alvario.cat.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvario.cat.R;
import com.alvario.cat.globalvariable.Global;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;

    public ImageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // The count of 3 must match the switch cases 0 to 2; any other position throws
        // IllegalArgumentException.
        return 3;

    }

    @Override
    public Object getItem(int position) {
        // No item objects exist, so callers work from the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getThumbId(int position) {
        switch (position) {
            case 0:
                return R.drawable.study;
            case 1:
                return R.drawable.test;
            case 2:
                return R.drawable.classified;
            default:
                throw new IllegalArgumentException("Error in "
                        + Global.applicationName + " home UI");
        }
    }

    public String getThumbText(int position) {
        switch (position) {
            case 0:
                return "Study";
            case 1:
                return "Test";
            case 2:
                return "Classifieds";
            default:
                throw new IllegalArgumentException("Error in "
                        + Global.applicationName + " home UI");
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The typeface is loaded from assets again on each call.
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), Global.font);
        // With a null root, the XML root's layout params are not applied against the grid.
        View view = ((Activity) mContext).getLayoutInflater().inflate(
                R.layout.gridelement, null);
        TextView textView = (TextView) view
                .findViewById(R.id.icon_text);
        textView.setTypeface(tf);
        textView.setText(getThumbText(position));
        ImageView imageView = (ImageView) view
                .findViewById(R.id.icon_image);
        imageView.setImageResource(getThumbId(position));
        return view;
    }
}
