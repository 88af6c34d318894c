/*
 * Shows one ticket passed in under "TicketInfoModel": its number, a list of holder details, and
 * the last check-in time and place. The holder list is filled only when holder info exists. It is
 * shown only when the holder status equals "assigned" in any letter case; otherwise a notice text
 * takes its place. The last check-in line appears only when both its time and place are present,
 * with the time converted from a UTC timestamp to the device's zone.
 */
package com.lanvirix.checkin19.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.adapters.HolderInfoAdapter;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.models.HolderInfoModel;
import com.lanvirix.checkin19.models.TempModel;
import com.lanvirix.checkin19.models.TicketInfoModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class InfoTicketActivity extends BaseActivity {

    private static final int PERMISSION_REQUEST_CODE = 200;

    private TextView ticketNumberTV;
    private TextView chuacothongbaoTV;
    private TextView lastCheckinTv;
    private TextView titleLastCheckinTv;

    private TicketInfoModel info;

    private HolderInfoAdapter adapter;
    /**
     * Label and value rows, in display order, that back the holder list adapter. The list stays
     * empty when the ticket has no holder info.
     */
    private ArrayList<TempModel> holderInfoData = new ArrayList<>();

    private ListView holderInfoLv;

    @Override
    protected String getScreenName() {
        return "InfoTicketActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_ticket);

        ticketNumberTV = findViewById(R.id.ticketNumberTV);
        titleLastCheckinTv = findViewById(R.id.titleLastCheckinTv);
        lastCheckinTv = findViewById(R.id.lastCheckinTv);
        holderInfoLv = findViewById(R.id.holderInfoLv);
        chuacothongbaoTV = findViewById(R.id.chuacothongbaoTV);

        // The extras and the model must be present. The holder status must also be non-null,
        // because equalsIgnoreCase is called on it below.
        info = (TicketInfoModel) getIntent().getExtras().getSerializable("TicketInfoModel");

        HolderInfoModel holderInfo = info.getHolder_info();

        if (holderInfo != null) {
            holderInfoData.add(new TempModel("Họ tên", holderInfo.getFull_name()));
            holderInfoData.add(new TempModel("Địa chỉ", holderInfo.getAddress()));
            holderInfoData.add(new TempModel("Tổ", holderInfo.getUnit()));
            holderInfoData.add(new TempModel("Phường", holderInfo.getWard()));
            holderInfoData.add(new TempModel("Quận", holderInfo.getDistrict()));
            holderInfoData.add(new TempModel("Thành phố", holderInfo.getCity()));
            holderInfoData.add(new TempModel("Điện thoại", holderInfo.getPhone_number()));
            adapter = new HolderInfoAdapter(this, R.layout.item_info_ticket, holderInfoData);
            holderInfoLv.setAdapter(adapter);
        }

        if (info.getHolder_status().equalsIgnoreCase("assigned")) {
            chuacothongbaoTV.setVisibility(View.GONE);
            holderInfoLv.setVisibility(View.VISIBLE);
        }else {
            chuacothongbaoTV.setVisibility(View.VISIBLE);
            holderInfoLv.setVisibility(View.GONE);
        }
        ticketNumberTV.setText(info.getTicket_number());

        // The server's time is in UTC ('Z'); it is shown in the device's default time zone.
        SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        from.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The output format uses the device's default zone because no zone is set on it. For
        // example, 2021-03-01T02:05:00.000Z on a UTC+7 device becomes "09h05 ngày 01/03/2021".
        SimpleDateFormat to = new SimpleDateFormat("HH'h'mm 'ngày' dd/MM/yyyy");


        // Both the time and the place must be non-null. If either is missing, the title and value
        // lines are hidden together.
        if(info.getLast_checkin_time() != null && info.getLast_checkin_place() != null){
            lastCheckinTv.setVisibility(View.VISIBLE);
            titleLastCheckinTv.setVisibility(View.VISIBLE);
            lastCheckinTv.setText(Utils.parseDate(info.getLast_checkin_time(), from, to) + " tại " + info.getLast_checkin_place());
        }else {
            lastCheckinTv.setVisibility(View.GONE);
            titleLastCheckinTv.setVisibility(View.GONE);
        }
    }

    /**
     * Closes this screen. HomeActivity started it without a request code, so no result goes back.
     */
    public void mainScreenTap(View view) {
        finish();
    }
}
