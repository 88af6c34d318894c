/*
 * Binds a list of TempModel key/value pairs to list rows, one row per entry, with the key in one
 * TextView and the value in another. Rows are inflated from the layout resource passed to the
 * constructor. Each new row carries a ViewHolder in its tag, so a recycled row reuses views it has
 * already looked up. The adapter reads the same ArrayList it was given, so changes to that list
 * show on the next redraw.
 */
package com.lanvirix.checkin19.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.models.TempModel;

import java.util.ArrayList;

public class HolderInfoAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList<TempModel> list;
    int resource;
    LayoutInflater inflater;
    private TempModel item;

    public HolderInfoAdapter(Context context, int resource, ArrayList<TempModel> list) {
        super(context, resource, list);
        this.context = context;
        this.resource = resource;
        this.list = list;

        // The inflater is fetched once here and reused by every getView call.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TempModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an entry's id changes when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder = null;
        // Only a new row is inflated and given a holder; a recycled convertView already carries
        // one in its tag.
        if (rowView == null) {
            // inflate the layout
            rowView = inflater.inflate(resource, null);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.title_info_holder = rowView.findViewById(R.id.title_info_holder);
            viewHolder.value_info_holder = rowView.findViewById(R.id.value_info_holder);
            rowView.setTag(viewHolder);
        }
        item = list.get(position);
        // The holder is always read back from the tag, which covers both a fresh row and a
        // recycled one.
        viewHolder = (ViewHolder) rowView.getTag();
        viewHolder.title_info_holder.setText(item.getKey());
        viewHolder.value_info_holder.setText(item.getValue());
        return rowView;
    }

    class ViewHolder {
        protected TextView title_info_holder;
        protected TextView value_info_holder;
    }
}
