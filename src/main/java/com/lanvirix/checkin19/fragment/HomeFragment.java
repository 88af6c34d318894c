/*
 * Runs a scan cycle from one screen. Each of the three buttons sets typeCheckIn, opens
 * SimpleScannerActivity and waits for its reply in onActivityResult. A reply that carries a uuid
 * or an id_tokhai goes to CheckInAsyncTask, CheckOutAsyncTask or InfoAsyncTask, chosen by the mode
 * the scanner sends back. Those tasks report back through the three listener interfaces this class
 * implements. Check-in and check-out outcomes open CheckInResultActivity, whose reply can reopen
 * the scanner, so the cycle repeats until the user stops; info outcomes open InfoTicketActivity or
 * an error dialog. placeSelected is read once from the host activity's intent and goes along with
 * each scanner and result launch except the info scan.
 */
package com.lanvirix.checkin19.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.activities.CheckInResultActivity;
import com.lanvirix.checkin19.activities.InfoTicketActivity;
import com.lanvirix.checkin19.activities.SimpleScannerActivity;
import com.lanvirix.checkin19.asynctask.CheckInAsyncTask;
import com.lanvirix.checkin19.asynctask.CheckOutAsyncTask;
import com.lanvirix.checkin19.asynctask.InfoAsyncTask;
import com.lanvirix.checkin19.common.Constants;
import com.lanvirix.checkin19.models.CheckInInfoPlusModel;
import com.lanvirix.checkin19.models.PlaceModel;
import com.lanvirix.checkin19.models.TicketInfoModel;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Screen for the check-in, check-out and ticket-info flow. The scanner is started with request
 * code REQUEST_CODE_QR_SCAN and the result screen with REQUEST_CHECKIN_RESULT, and onActivityResult
 * tells the two apart by that code.
 * typeCheckIn is 1 for check-in, 2 for check-out, and any other value means info.
 */
public class HomeFragment extends BaseFragment implements CheckInAsyncTask.OnCheckInFallback, InfoAsyncTask.OnInFoFallback, CheckOutAsyncTask.OnCheckOutFallback {
    private TextView placeNameTV;
    private TextView nameAccTV;
    private Button checkInButton;
    private Button checkOutButton;
    private CircleImageView placeImageView;
    /**
     * Rewritten by each button click and again by every scanner or result-screen reply, so the
     * callbacks forward the mode that came back last, not necessarily the button that was pressed.
     */
    private int typeCheckIn = 0;

    /**
     * Taken from the host activity's launch extras in getFragmentLayout and may be null, in which
     * case the tasks receive a null place id.
     */
    private PlaceModel placeSelected;

    /**
     * Stores the tab index in the arguments bundle under the key "index".
     */
    public static HomeFragment newInstance(int index) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getFragmentLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.activity_home, container, false);

        placeNameTV = view.findViewById(R.id.textView2);
        nameAccTV = view.findViewById(R.id.textView3);
        checkInButton = view.findViewById(R.id.checkInButton);
        checkOutButton = view.findViewById(R.id.checkOutButton);
        placeImageView = view.findViewById(R.id.imageView);

        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult later takes the mode from the scanner's reply rather than from
                // this field, so the value sent here must be one the scanner passes back.
                typeCheckIn = 1;
                Intent intent = new Intent(getActivity(), SimpleScannerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("placeSelected", placeSelected);
                bundle.putInt("typeCheckIn", typeCheckIn);
                intent.putExtras(bundle);

                // The code must match the scanner branch in onActivityResult.
                startActivityForResult(intent, Constants.REQUEST_CODE.REQUEST_CODE_QR_SCAN);
            }
        });

        // The layout's onClick handlers belong to HomeActivity: the info button opens the scanner
        // here as HomeActivity.infoTap does, and what only HomeActivity shows is hidden.
        view.findViewById(R.id.infoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 falls into the info branch of onActivityResult; no place is sent because
                // the info lookup uses only the uuid.
                typeCheckIn = 0;
                Intent intent = new Intent(getActivity(), SimpleScannerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("typeCheckIn", typeCheckIn);
                intent.putExtras(bundle);
                startActivityForResult(intent, Constants.REQUEST_CODE.REQUEST_CODE_QR_SCAN);
            }
        });
        view.findViewById(R.id.logoutButton).setVisibility(View.GONE);
        view.findViewById(R.id.bottom_navigation).setVisibility(View.GONE);

        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same extras as the check-in button, with mode 2 so the reply is routed to
                // CheckOutAsyncTask.
                typeCheckIn = 2;
                Intent intent = new Intent(getActivity(), SimpleScannerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("placeSelected", placeSelected);
                bundle.putInt("typeCheckIn", typeCheckIn);
                intent.putExtras(bundle);

                startActivityForResult(intent, Constants.REQUEST_CODE.REQUEST_CODE_QR_SCAN);
            }
        });

        // The host activity must be started with an extras bundle, since getExtras is dereferenced
        // without a check; placeSelected is the Serializable stored there under "placeSelected".
        Bundle bundleIntent = getActivity().getIntent().getExtras();
        placeSelected = (PlaceModel) bundleIntent.getSerializable("placeSelected");
        // Without a place, the name text and marker image keep whatever the layout defines.
        if (placeSelected != null) {
            placeNameTV.setText(placeSelected.getName());
            placeImageView.setImageResource(R.mipmap.ic_map_marked_foreground);
        }

        // Asks for the camera only when it is not yet granted, so the scanner can open the camera
        // later.
        if (!checkPermission()) {
            requestPermission();
        }

        return view;
    }

    /**
     * model is dereferenced, so the task must deliver a non-null model on success. Request code
     * REQUEST_CHECKIN_RESULT sends the result screen's answer back to onActivityResult so scanning
     * can continue.
     */
    @Override
    public void onCheckInSuccessfully(boolean isSuccess, CheckInInfoPlusModel model) {
        Intent resultIntent = new Intent(getContext(), CheckInResultActivity.class);
        Bundle extrasBundle = new Bundle();
        extrasBundle.putBoolean("isSuccess", isSuccess);
        extrasBundle.putString("successMessage", model.getMessage());
        extrasBundle.putSerializable("CheckInInfoPlusModel", model);
        extrasBundle.putSerializable("placeSelected", placeSelected);
        // onActivityResult reads typeCheckIn back from the result screen's reply with a default of
        // 0, so the result screen must return this value for the next scan to keep check-in mode.
        extrasBundle.putInt("typeCheckIn", typeCheckIn);
        resultIntent.putExtras(extrasBundle);

        startActivityForResult(resultIntent, REQUEST_CHECKIN_RESULT);
    }

    @Override
    public void onFailedToCheckIn(String errorMessage, String warning, String lastCheckinTime, String lastCheckinPlace) {
        Intent resultIntent = new Intent(getContext(), CheckInResultActivity.class);
        Bundle extrasBundle = new Bundle();
        extrasBundle.putBoolean("isSuccess", false);
        extrasBundle.putString("errorMessage", errorMessage);
        extrasBundle.putString("warning", warning);
        extrasBundle.putInt("typeCheckIn", typeCheckIn);

        if (!lastCheckinTime.equals("")) {
            extrasBundle.putString("last_checkin_time", lastCheckinTime);
        }

        if (!lastCheckinPlace.equals("")) {
            extrasBundle.putString("last_checkin_place", lastCheckinPlace);
        }

        extrasBundle.putSerializable("placeSelected", placeSelected);
        resultIntent.putExtras(extrasBundle);

        startActivityForResult(resultIntent, REQUEST_CHECKIN_RESULT);
    }

    @Override
    public void onInFoSuccessfully(boolean isSuccess, TicketInfoModel model) {
        if (model != null) {
            Intent infoTicketIntent = new Intent(getContext(), InfoTicketActivity.class);
            Bundle extrasBundle = new Bundle();
            extrasBundle.putSerializable("TicketInfoModel", model);
            infoTicketIntent.putExtras(extrasBundle);
            startActivity(infoTicketIntent);
        } else {
            // The single neutral button only dismisses; the user must tap a button again to
            // rescan.
            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setTitle("Lỗi");
            alertDialog.setMessage("Không tìm thấy thông tin");

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    @Override
    public void onFailedToInFo(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setTitle("Lỗi");
        alertDialog.setMessage(message);

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    @Override
    public void onCheckOutSuccessfully(boolean isSuccess, CheckInInfoPlusModel model) {
        Intent resultIntent = new Intent(getContext(), CheckInResultActivity.class);
        Bundle extrasBundle = new Bundle();
        extrasBundle.putBoolean("isSuccess", isSuccess);
        extrasBundle.putString("successMessage", model.getMessage());
        extrasBundle.putSerializable("CheckInInfoPlusModel", model);
        extrasBundle.putSerializable("placeSelected", placeSelected);
        extrasBundle.putInt("typeCheckIn", typeCheckIn);
        resultIntent.putExtras(extrasBundle);

        startActivityForResult(resultIntent, REQUEST_CHECKIN_RESULT);
    }

    @Override
    public void onFailedToCheckOut(String errorMessage, String warning, String lastCheckinTime, String lastCheckinPlace) {
        Intent resultIntent = new Intent(getContext(), CheckInResultActivity.class);
        Bundle extrasBundle = new Bundle();
        extrasBundle.putBoolean("isSuccess", false);
        extrasBundle.putString("errorMessage", errorMessage);
        extrasBundle.putString("warning", warning);
        extrasBundle.putInt("typeCheckIn", typeCheckIn);

        if (!lastCheckinTime.equals("")) {
            extrasBundle.putString("last_checkin_time", lastCheckinTime);
        }

        if (!lastCheckinPlace.equals("")) {
            extrasBundle.putString("last_checkin_place", lastCheckinPlace);
        }

        extrasBundle.putSerializable("placeSelected", placeSelected);
        resultIntent.putExtras(extrasBundle);

        startActivityForResult(resultIntent, REQUEST_CHECKIN_RESULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {//Call Back method  to get the scan Data  from our custom scanner
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constants.REQUEST_CODE.REQUEST_CODE_QR_SCAN) {
            // A null intent and a non-OK result code both end in the scan error dialog, for
            // example when the user backs out of the scanner.
            if (data != null && resultCode == Activity.RESULT_OK) {
                String uuid = data.getStringExtra("uuid");
                String idTokhai = data.getStringExtra("id_tokhai");
                // If the scanner omits typeCheckIn, the default 0 routes the scan to the info
                // lookup whatever button started it.
                typeCheckIn = data.getIntExtra("typeCheckIn", 0);

                Log.d("CheckIn-19", "Have scan result in your app activity :" + uuid);

                // Rejected only when uuid is empty and id_tokhai is null or empty. For example,
                // uuid "" with id_tokhai "A1" still goes to a task, so either value alone is
                // enough. uuid itself must be non-null here.
                if (uuid.equals("") && (idTokhai == null || idTokhai.equals(""))) {
                    Intent resultIntent = new Intent(getActivity(), CheckInResultActivity.class);
                    Bundle extrasBundle = new Bundle();
                    extrasBundle.putBoolean("isSuccess", false);
                    extrasBundle.putString("errorMessage", "Mã QR không hợp lệ");
                    extrasBundle.putString("warning", "Hãy check in với mã QR khác");
                    extrasBundle.putSerializable("placeSelected", placeSelected);
                    extrasBundle.putInt("typeCheckIn", typeCheckIn);
                    resultIntent.putExtras(extrasBundle);

                    // Opened with REQUEST_CHECKIN_RESULT so the user can go straight back to
                    // scanning from the rejection screen.
                    startActivityForResult(resultIntent, REQUEST_CHECKIN_RESULT);
                } else {
                    if (typeCheckIn == 1) {
                        //check in
                        CheckInAsyncTask.GetCheckInParams params = new CheckInAsyncTask.GetCheckInParams(uuid, placeSelected == null ? null : placeSelected.getId(), idTokhai);
                        // The fragment passes itself as the listener, so onCheckInSuccessfully or
                        // onFailedToCheckIn runs when the task finishes.
                        CheckInAsyncTask checkInAsyncTask = new CheckInAsyncTask(getActivity(), this);
                        checkInAsyncTask.execute(params);
                    } else if (typeCheckIn == 2) {
                        //check out
                        CheckOutAsyncTask.GetCheckOutParams params = new CheckOutAsyncTask.GetCheckOutParams(uuid, placeSelected == null ? null : placeSelected.getId(), idTokhai);
                        new CheckOutAsyncTask(getContext(), this).execute(params);
                    } else {
                        //info
                        InfoAsyncTask infoAsyncTask = new InfoAsyncTask(getContext(), this);
                        infoAsyncTask.execute(uuid);
                    }

                }

            } else {
                // getActivity is used for the builder because this branch can run after the
                // scanner closes, while the fragment is attached to its host.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Scan Error");
                alertDialog.setMessage("QR Code could not be scanned");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        } else if (requestCode == REQUEST_CHECKIN_RESULT) {
            // A result screen closed without setting a reply intent gives null data, which ends
            // the cycle here.
            if (data == null) {
                return;
            }
            // isContinueScan defaults to true, so a reply that omits the flag reopens the scanner;
            // a missing typeCheckIn falls back to 0, meaning info mode.
            boolean isContinue = data.getBooleanExtra("isContinueScan", true);
            typeCheckIn = data.getIntExtra("typeCheckIn", 0);
            if (isContinue) {
                Intent intent = new Intent(getContext(), SimpleScannerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("placeSelected", placeSelected);
                bundle.putInt("typeCheckIn", typeCheckIn);
                intent.putExtras(bundle);

                startActivityForResult(intent, Constants.REQUEST_CODE.REQUEST_CODE_QR_SCAN);
            }
        }
    }

    /**
     * Must differ from REQUEST_CODE_QR_SCAN, because onActivityResult tests the scanner code first
     * and a shared value would send result-screen replies down the scanner branch.
     */
    private static final int REQUEST_CHECKIN_RESULT = 500;

    @Override
    public void refresh() {

    }

    @Override
    public void willBeDisplayed() {

    }

    @Override
    public void willBeHidden() {

    }

    /**
     * Matched in onRequestPermissionsResult; any other request code is ignored there.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // grantResults[0] is the camera because requestPermission asks for that permission
                // alone. An empty array, which Android returns when the request is interrupted,
                // counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), "Permission Granted", Toast.LENGTH_SHORT).show();
                } else {
                    // On denial, the explanation dialog appears only on API 23 and later and only
                    // if the camera is still not granted. OK asks again; Cancel leaves the
                    // permission denied with no further prompt.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            showMessageOKCancel("You need to allow access permissions",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermission();
                                            }
                                        }
                                    });
                        }
                    }
                }
                break;
        }
    }

    /**
     * Cancel has a null listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    private boolean checkPermission() {
        // Checked against the host activity, so the fragment must be attached when this runs.
        return ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // The request is made through the host activity with PERMISSION_REQUEST_CODE so that the
        // answer can be matched by that code.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }
}
