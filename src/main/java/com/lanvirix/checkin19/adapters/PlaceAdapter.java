/*
 * Shows a list of PlaceModel entries as rows, each holding the place's name. Rows are inflated
 * from the given layout resource, and their views are cached in a ViewHolder kept in the row's
 * tag. A recycled row skips inflation and lookup and only gets new text.
 */
package com.lanvirix.checkin19.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.models.PlaceModel;

import java.util.ArrayList;

public class PlaceAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList<PlaceModel> list;
    int resource;
    LayoutInflater inflater;
    private PlaceModel item;

    public PlaceAdapter(Context context, int resource, ArrayList<PlaceModel> list) {
        super(context, resource, list);
        this.context = context;
        this.resource = resource;
        this.list = list;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PlaceModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the entries
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder = null;
        // Inflation and view lookup happen only for a new row; a recycled one already keeps its
        // holder in the tag.
        if (rowView == null) {
            // inflate the layout
            rowView = inflater.inflate(resource, null);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.textTitle = rowView.findViewById(R.id.title_item);
            // mainLL is looked up and stored here, but getView only changes the title text.
            viewHolder.mainLL = rowView.findViewById(R.id.ll_main_item);
            rowView.setTag(viewHolder);
        }
        // The item field is overwritten on every call and holds the entry bound last.
        item = list.get(position);
        viewHolder = (ViewHolder) rowView.getTag();
        viewHolder.textTitle.setText(item.getName());
        return rowView;
    }

    class ViewHolder {
        protected TextView textTitle;
        protected LinearLayout mainLL;
    }
}
