/*
 * Builds the help screen: a vertical list of eight area contacts shown through
 * HelpRecyclerViewAdapter with dividers between rows, and a hotline button that opens the phone
 * dialer with a number filled in. The three hooks have nothing to do.
 */
package com.lanvirix.checkin19.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.adapters.HelpRecyclerViewAdapter;
import com.lanvirix.checkin19.models.ContactModel;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends BaseFragment {

    private List<ContactModel> data;
    private RecyclerView mRecyclerView;
    private HelpRecyclerViewAdapter helpRecyclerViewAdapter;
    private Button mBtnHotLine;

    /**
     * Passing index through the arguments Bundle rather than a constructor lets the value survive
     * when Android recreates the fragment.
     */
    public static HelpFragment newInstance(int index) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getFragmentLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        mRecyclerView = view.findViewById(R.id.recyclerView);

        // Initialized the contact List
        data = new ArrayList<>();
        data.add(new ContactModel("1. Hải Châu", "0398 101 143"));
        data.add(new ContactModel("2. Thanh Khê", "0398 122 143"));
        data.add(new ContactModel("3. Sơn Trà", "0398 149 143"));
        data.add(new ContactModel("4. Liên Chiểu ", "0398 423 143"));
        data.add(new ContactModel("5. Ngũ Hành Sơn", "0398 630 143"));
        data.add(new ContactModel("6. Cẩm Lệ", "0398 637 143"));
        data.add(new ContactModel("7. Hoà Vang", "0398 742 143"));
        data.add(new ContactModel("8. CDC Đà Nẵng", "0905 10 88 44"));


        helpRecyclerViewAdapter = new HelpRecyclerViewAdapter(data, getContext());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The divider takes its orientation from the layout manager, so lines fall between
        // vertical rows; the RecyclerView is freshly inflated each time, so decorations do not
        // pile up.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                linearLayoutManager.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(helpRecyclerViewAdapter);

        mBtnHotLine = view.findViewById(R.id.hotlineButton);
        mBtnHotLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number entered and does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:02361022"));
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Left empty: the list and button are set once in getFragmentLayout, so there is nothing to
     * reload.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void willBeDisplayed() {

    }

    @Override
    public void willBeHidden() {

    }
}
