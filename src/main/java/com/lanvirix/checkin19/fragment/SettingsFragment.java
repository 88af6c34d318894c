/*
 * Shows the signed-in user's name, email and chosen place, and offers four actions: change the
 * auto-scan interval, pick a location, change the password and log out. The interval is kept in
 * the AUTO_SCAN preference as whole seconds from 0 to 60, where 0 means off. It is read when the
 * view is built and again each time the picker opens, and written only when the picker is
 * confirmed. Name and email are reloaded from UserPreferences in willBeDisplayed each time the tab
 * is shown, while the place comes once from the host activity's launch extras.
 */
package com.lanvirix.checkin19.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.activities.ChangePasswordActivity;
import com.lanvirix.checkin19.activities.DKDiaDiem2Activity;
import com.lanvirix.checkin19.activities.SelectLocationActivity;
import com.lanvirix.checkin19.helpers.LoginHelper;
import com.lanvirix.checkin19.models.PlaceModel;
import com.lanvirix.checkin19.models.UserModel;
import com.lanvirix.checkin19.models.UserPreferences;
import com.pixplicity.easyprefs.library.Prefs;

public class SettingsFragment extends BaseFragment {
    private LinearLayout mLnChangePassword;
    private LinearLayout mLnLogout;
    private LinearLayout mLnLocation;
    private LinearLayout mLnAutoScan;
    private TextView mTvName;
    private TextView mTvEmail;
    private TextView mTvAutoScan;
    private AppCompatTextView mTvLocation;

    /**
     * Read once from the host intent; it only feeds the location label in willBeDisplayed.
     */
    private PlaceModel placeSelected;

    public static SettingsFragment newInstance(int index) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getFragmentLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // The host activity must be started with an extras bundle, since it is dereferenced
        // without a check.
        Bundle bundleIntent = getActivity().getIntent().getExtras();
        placeSelected = (PlaceModel)bundleIntent.getSerializable("placeSelected");

        mLnChangePassword = view.findViewById(R.id.ln_change_password);
        mTvName = view.findViewById(R.id.tv_name);
        mTvEmail = view.findViewById(R.id.tv_email);
        mTvAutoScan = view.findViewById(R.id.tv_time_auto);
        mTvLocation = view.findViewById(R.id.tv_location);
        mLnLogout = view.findViewById(R.id.ln_logout);
        mLnLocation = view.findViewById(R.id.ln_location);
        mLnAutoScan = view.findViewById(R.id.ln_auto_scan);

        // Stored as seconds: 15 shows as 15 followed by the unit text, while 0 shows the off
        // label.
        int scanTime = Prefs.getInt("AUTO_SCAN", 0);

        if (scanTime == 0) {
            mTvAutoScan.setText("Tắt");
        } else {
            mTvAutoScan.setText(scanTime + " giây");
        }

        mLnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored profile and its role must be non-null, since both are dereferenced.
                UserModel profile = UserPreferences.getInstance().getMyProfile(getContext());

                // Users with the owner-place role go to DKDiaDiem2Activity only while they have no
                // owner place; once one is set, the tap does nothing. Every other role opens
                // SelectLocationActivity.
                if (profile.getRole().equals("owner-place")) {
                    if (profile.getOwner_place() == null) {
                        Intent intent = new Intent(getContext(), DKDiaDiem2Activity.class);
                        // NEW_TASK with CLEAR_TASK removes the current back stack, so Back from
                        // the registration screen cannot return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getContext(), SelectLocationActivity.class);
                    Bundle bundle = new Bundle();
                    // Stored with putSerializable, so the value is a boxed Boolean true.
                    bundle.putSerializable("isFromSettings", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        mLnAutoScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again here rather than reusing the value from view creation, so the picker
                // starts at the last saved interval.
                int scanTime = Prefs.getInt("AUTO_SCAN", 0);
                // The range 0 to 60 matches the stored seconds. wrapSelectorWheel lets scrolling
                // past 60 come back to 0.
                final MaterialNumberPicker numberPicker = new MaterialNumberPicker.Builder(getActivity())
                        .minValue(0)
                        .maxValue(60)
                        .defaultValue(scanTime)
                        .backgroundColor(Color.WHITE)
                        .separatorColor(Color.TRANSPARENT)
                        .textColor(Color.BLACK)
                        .textSize(20)
                        .enableFocusability(false)
                        .wrapSelectorWheel(true)
                        .formatter(new NumberPicker.Formatter() {
                            @Override
                            public String format(int value) {
                                // Uses the same labels as the text shown when the view is built,
                                // so the wheel and the row agree.
                                if (value == 0) {
                                    return "Tắt";
                                } else {
                                    return value + " giây";
                                }
                            }
                        })
                        .build();

                new AlertDialog.Builder(getContext())
                        .setTitle("Tần Suất Quét")
                        .setView(numberPicker)
                        .setPositiveButton(getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Saved only on OK; closing the dialog any other way keeps
                                        // the previous interval and label.
                                        Prefs.putInt("AUTO_SCAN", numberPicker.getValue());
                                        if (numberPicker.getValue() == 0) {
                                            mTvAutoScan.setText("Tắt");
                                        } else {
                                            mTvAutoScan.setText(numberPicker.getValue() + " giây");
                                        }
                                    }
                                })
                        .show();
            }
        });

        mLnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        mLnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOut();
            }
        });
        return view;
    }

    public void logOut() {
        // Logging out needs confirmation. The positive button closes the dialog before
        // LoginHelper.onLogout runs; the negative button only closes it.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setTitle("Xác thực");
        alertDialog.setMessage("Bạn thực sự muốn đăng xuất?");

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Có", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginHelper.onLogout(getContext());
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Không", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void willBeDisplayed() {
        // The profile is loaded again on every display, so name or email changes saved elsewhere
        // appear when the tab is shown again.
        mTvName.setText(UserPreferences.getInstance().getMyProfile(getActivity()).getFull_name());
        mTvEmail.setText(UserPreferences.getInstance().getMyProfile(getActivity()).getEmail());
        // The label changes only when a place was in the host intent; otherwise it keeps its
        // layout text.
        if (placeSelected != null) {
            mTvLocation.setText(placeSelected.getName());
        }
    }

    @Override
    public void willBeHidden() {

    }
}
