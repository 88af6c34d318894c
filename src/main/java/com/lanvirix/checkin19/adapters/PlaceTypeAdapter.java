/*
 * Shows a list of PlaceTypeModel names as rows and highlights one of them, the row at
 * selectedIndex. Rows are inflated from the given layout resource, with their views cached in a
 * ViewHolder tag. Every getView call sets both the background and the text style, so a recycled
 * row that was highlighted is reset when it shows an unselected entry. Callers move the highlight
 * with setSelectedIndex, which does not redraw by itself.
 */
package com.lanvirix.checkin19.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.models.PlaceTypeModel;

import java.util.ArrayList;

public class PlaceTypeAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList<PlaceTypeModel> list;
    LayoutInflater inflater;
    private PlaceTypeModel item;
    /**
     * Starts at 0, so the first row is highlighted before any selection is set; an index outside
     * the list highlights no row.
     */
    private int selectedIndex = 0;
    int resource;

    public PlaceTypeAdapter(Context context, int resource, ArrayList<PlaceTypeModel> list) {
        super(context, resource, list);
        this.context = context;
        this.resource = resource;
        this.list = list;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only stores the index; rows show the new highlight once they are redrawn, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PlaceTypeModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder = null;
        if (rowView == null) {
            // inflate the layout
            rowView = inflater.inflate(resource, null);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.textTitle = rowView.findViewById(R.id.title_item);
            viewHolder.mainLL = rowView.findViewById(R.id.ll_main_item);
            rowView.setTag(viewHolder);
        }
        item = list.get(position);
        viewHolder = (ViewHolder) rowView.getTag();
        viewHolder.textTitle.setText(item.getName());
        // Both branches set the background and the style, or a recycled row would keep the look of
        // the entry it showed before. With selectedIndex 2, row 2 gets the colorBase background
        // and the selected style, while rows 0, 1 and 3 get a transparent background and the
        // unselected style.
        if (position == selectedIndex) {
            viewHolder.mainLL.setBackgroundColor(rowView.getResources().getColor(R.color.colorBase));
            // Below API 23 only the setTextAppearance overload that takes a Context exists; from
            // API 23 the overload without one is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                viewHolder.textTitle.setTextAppearance(context, R.style.selected_loccation);
            } else {
                viewHolder.textTitle.setTextAppearance(R.style.selected_loccation);
            }
        } else {
            viewHolder.mainLL.setBackgroundColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                viewHolder.textTitle.setTextAppearance(context, R.style.unselected_loccation);
            } else {
                viewHolder.textTitle.setTextAppearance(R.style.unselected_loccation);
            }
        }
        return rowView;
    }

    class ViewHolder {
        protected LinearLayout mainLL;
        protected TextView textTitle;
    }
}
