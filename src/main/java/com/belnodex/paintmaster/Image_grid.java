/*
 * Supplies the swatch views for a color grid. Position 0 shows the more_paint drawable in place of
 * a color. Every other position shows a rounded swatch filled with the color at that index. Views
 * are sized from the color_grid_size resource, whether they are new or recycled.
 */
package com.belnodex.paintmaster;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class Image_grid extends BaseAdapter {

    private Context mContext;

    /**
     * Its size sets the item count; the value at index 0 is never shown, since that cell is the
     * more_paint button.
     */
    ArrayList<Integer> colors;


    public Image_grid (Context c, ArrayList<Integer> colors)
    {
        mContext = c;
        this.colors = colors;
    }


    @Override
    public int getCount() {
        return colors.size();
    }

    /**
     * Returns no item and id 0 for every position, so click handlers must work from the position
     * and the colors list.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // A new drawable is made on each call, so no swatch shares its drawable with another.
        final GradientDrawable currentdrawable = new GradientDrawable();
        currentdrawable.setCornerRadius(50);

        if (convertView == null)
        {
            convertView = new View(mContext);

            final int grid_size = mContext.getResources().getInteger(R.integer.color_grid_size);
            final int padding = mContext.getResources().getInteger(R.integer.padding_to_grid);



            convertView.setLayoutParams(new AbsListView.LayoutParams(grid_size,grid_size));
            convertView.setPadding(padding,padding,padding,padding);
        }

        else
        {
            // Recycled views get their size reset but keep the padding set when they were made.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    mContext.getResources().getInteger(R.integer.color_grid_size),
                    mContext.getResources().getInteger(R.integer.color_grid_size)));

        }
        if ( i == 0)
        {
            // Context.getDrawable exists only from Lollipop; older versions fall back to
            // Resources.getDrawable.
            if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP)
                convertView.setBackground(mContext.getDrawable(R.drawable.more_paint));
            else{
                convertView.setBackground(mContext.getResources().getDrawable(R.drawable.more_paint));
            }
        }
        else {
            currentdrawable.setColor(colors.get(i));
            convertView.setBackground(currentdrawable);


        }
        return convertView;
    }
}
