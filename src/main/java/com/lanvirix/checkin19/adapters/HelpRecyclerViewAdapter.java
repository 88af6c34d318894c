/*
 * Inflates item_help for each row and fills its two text views from the contact at that position.
 * ViewHolder looks up the views once for each inflated row, so binding only sets text.
 */
package com.lanvirix.checkin19.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.models.ContactModel;

import java.util.List;

/**
 * Shows each ContactModel as a row with its name and phone number. The list passed in is kept as
 * is.
 */
public class HelpRecyclerViewAdapter extends RecyclerView.Adapter<HelpRecyclerViewAdapter.ViewHolder> {
    private final List<ContactModel> data;
    private final LayoutInflater inflater;

    public HelpRecyclerViewAdapter(List<ContactModel> data, Context context) {
        // Because the list is not copied, the caller must call one of RecyclerView's notify
        // methods after changing it.
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.item_help, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position is always below getItemCount, so data is non-null here.
        ContactModel contact = data.get(position);
        holder.nameTv.setText(contact.getName());
        holder.phoneTv.setText(contact.getPhone());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached with it.
        return data == null ? 0 : data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView nameTv;
        protected TextView phoneTv;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tv_contact_name);
            phoneTv = itemView.findViewById(R.id.tv_contact_phone);
        }
    }
}
