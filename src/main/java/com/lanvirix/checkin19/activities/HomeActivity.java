/*
 * Shows the selected place and greets the signed-in user, then runs a scan loop. Each of three
 * buttons opens SimpleScannerActivity with a mode in typeCheckIn (0 info, 1 check in, 2 check
 * out). For check in and check out it also passes the selected place. onActivityResult reads the
 * scanned values and the mode from the scanner's result and starts the matching async task, with
 * this activity as its callback. The check-in and check-out callbacks open CheckInResultActivity,
 * whose result can reopen the scanner in the same mode; the info callbacks open InfoTicketActivity
 * or an error dialog. placeSelected and typeCheckIn are the state carried across these round
 * trips, and camera permission is requested on create when missing.
 */
package com.lanvirix.checkin19.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.asynctask.CheckInAsyncTask;
import com.lanvirix.checkin19.asynctask.CheckOutAsyncTask;
import com.lanvirix.checkin19.asynctask.InfoAsyncTask;
import com.lanvirix.checkin19.common.Constants;
import com.lanvirix.checkin19.helpers.LoginHelper;
import com.lanvirix.checkin19.models.CheckInInfoPlusModel;
import com.lanvirix.checkin19.models.PlaceModel;
import com.lanvirix.checkin19.models.TicketInfoModel;
import com.lanvirix.checkin19.models.UserPreferences;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import de.hdodenhof.circleimageview.CircleImageView;

public class HomeActivity extends BaseActivity implements CheckInAsyncTask.OnCheckInFallback,
        InfoAsyncTask.OnInFoFallback, CheckOutAsyncTask.OnCheckOutFallback {

    /**
     * Tags the camera permission request so that onRequestPermissionsResult can match its answer
     * to this screen's request.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Request code for CheckInResultActivity. Scanner launches use REQUEST_CODE_QR_SCAN.
     */
    private static final int REQUEST_CHECKIN_RESULT = 500;

    private Button checkInButton;
    private Button infoButton;

    private TextView nameAccTV;
    private TextView placeNameTV;
    private CircleImageView placeImageView;

    /**
     * Place handed in by the launching screen under "placeSelected". It is forwarded to the
     * scanner and to the result screens, and its id goes into every check-in and check-out
     * request.
     */
    private PlaceModel placeSelected;

    // 0 = info, 1 = check in, 2 = check out
    private int typeCheckIn = 0;

    @Override
    protected String getScreenName() {
        return "HomeActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        setupBottomNav();

        placeNameTV = findViewById(R.id.textView2);
        nameAccTV = findViewById(R.id.textView3);
        checkInButton = findViewById(R.id.checkInButton);
        infoButton = findViewById(R.id.infoButton);
        placeImageView = findViewById(R.id.imageView);

        // The launching intent must carry extras, because getSerializable is called on them
        // directly. Only the "placeSelected" entry may be absent; in that case the place name,
        // greeting and marker image keep their layout defaults.
        placeSelected = (PlaceModel) getIntent().getExtras().getSerializable("placeSelected");
        if (placeSelected != null) {
            placeNameTV.setText(placeSelected.getName());
            // The greeting's name comes from the stored profile, read through the UserPreferences
            // singleton with the application context.
            nameAccTV.setText("Chào, "
                    + UserPreferences.getInstance().getMyProfile(getApplicationContext()).getFull_name());
            placeImageView.setImageResource(R.mipmap.ic_map_marked_foreground);
        }

        // Asks for the camera only when it is not yet granted. The user's answer arrives later in
        // onRequestPermissionsResult.
        if (!checkPermission()) {
            requestPermission();
        }
    }

    /**
     * Builds a four-tab bottom bar that only decorates this screen. All four items use the home
     * title and differ only by icon, and tab 0 is shown as current. The tab listener returns true
     * for every tap and the position listener is empty, so no tap navigates anywhere.
     */
    private void setupBottomNav() {

        AHBottomNavigation bottomNavigation = findViewById(R.id.bottom_navigation);

        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(getResources().getString(R.string.title_home), R.drawable.ic_home);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(getResources().getString(R.string.title_home), R.drawable.ic_statistic);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(getResources().getString(R.string.title_home), R.drawable.ic_help);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(getResources().getString(R.string.title_home), R.drawable.ic_settings);

        // Add items
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);

        bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.bg_nav));
        bottomNavigation.setBehaviorTranslationEnabled(true);
        bottomNavigation.setAccentColor(getResources().getColor(R.color.item_nav_active));
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.item_nav));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setColored(false);
        bottomNavigation.setCurrentItem(0);

        // Set listeners
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> true);

        bottomNavigation.setOnNavigationPositionListener(position -> {

        });
    }

    /**
     * True only when the camera permission is already granted to the app.
     */
    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Click handler that asks for confirmation first. Only the positive button hands off to
     * LoginHelper.onLogout, after closing the dialog; the negative button just closes it.
     */
    public void logOut(View view) {
        AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
        alertDialog.setTitle("Xác thực");
        alertDialog.setMessage("Bạn thực sự muốn đăng xuất?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Có",
                (dialog, which) -> {
                    dialog.dismiss();
                    LoginHelper.onLogout(HomeActivity.this);
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Không",
                (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    /**
     * All three taps share request code REQUEST_CODE_QR_SCAN. The scanner must return typeCheckIn,
     * because onActivityResult reads the mode from the result rather than from this field.
     */
    public void checkInTap(View view) {
        // Mode 1 is both stored in the field and sent in the bundle, so that the scanner can
        // return it in its result.
        typeCheckIn = 1;
        Intent intent = new Intent(this, SimpleScannerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("placeSelected", placeSelected);
        bundle.putInt("typeCheckIn", typeCheckIn);
        intent.putExtras(bundle);
        startActivityForResult(intent, Constants.REQUEST_CODE.REQUEST_CODE_QR_SCAN);
    }

    /**
     * Works like checkInTap but uses mode 2. The place is sent because its id is needed for the
     * check-out request.
     */
    public void checkOutTap(View view) {
        typeCheckIn = 2;
        Intent intent = new Intent(this, SimpleScannerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("placeSelected", placeSelected);
        bundle.putInt("typeCheckIn", typeCheckIn);
        intent.putExtras(bundle);
        startActivityForResult(intent, Constants.REQUEST_CODE.REQUEST_CODE_QR_SCAN);
    }

    /**
     * Info mode sends no place, because the info request uses only the scanned uuid.
     */
    public void infoTap(View view) {
        typeCheckIn = 0;
        Intent intent = new Intent(this, SimpleScannerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("typeCheckIn", typeCheckIn);
        intent.putExtras(bundle);
        startActivityForResult(intent, Constants.REQUEST_CODE.REQUEST_CODE_QR_SCAN);
    }

    /**
     * A non-OK result with no data stops at the first check. With data, it shows the scan-error
     * dialog and stops there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            Log.d("CheckIn-19", "COULD NOT GET A GOOD RESULT.");
            if (data == null)
                return;
            AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
            alertDialog.setTitle("Scan Error");
            alertDialog.setMessage("QR Code could not be scanned");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    (dialog, which) -> dialog.dismiss());
            alertDialog.show();
            Log.d("CheckIn-19", "QR Code could not be scanned");
            return;
        }
        if (requestCode == Constants.REQUEST_CODE.REQUEST_CODE_QR_SCAN) {

            // An OK result without data ends handling here, with no dialog and no request.
            if (data == null) {
                return;
            }
            //Getting the passed result
            String result = data.getStringExtra("uuid");
            // Both extras are read as strings. The mode read next overwrites typeCheckIn, so the
            // later callbacks put this same mode into the result screen's bundle.
            String idTokhai = data.getStringExtra("id_tokhai");
            typeCheckIn = data.getIntExtra("typeCheckIn", 0);
            Log.d("CheckIn-19", "Have scan result in your app activity :" + result);

            // When both values are empty, nothing usable was scanned. The result screen then opens
            // directly as a failure with no network call. It is started under
            // REQUEST_CHECKIN_RESULT so that its answer can restart scanning.
            if (result.equals("") && idTokhai.equals("")) {
                Intent intent = new Intent(this, CheckInResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", false);
                bundle.putString("errorMessage", "Mã QR không hợp lệ");
                bundle.putString("warning", "Hãy check in với mã QR khác");
                bundle.putSerializable("placeSelected", placeSelected);
                bundle.putInt("typeCheckIn", typeCheckIn);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CHECKIN_RESULT);
            } else if (typeCheckIn == 1) {
                // Check in sends the scanned uuid, the place id and the id_tokhai value. The task
                // reports back through onCheckInSuccessfully or onFailedToCheckIn.
                new CheckInAsyncTask(this, this).execute(
                        new CheckInAsyncTask.GetCheckInParams(result, placeSelected.getId(), idTokhai));
            } else if (typeCheckIn == 2) {
                // Check out sends the same three values as check in. The task answers through
                // onCheckOutSuccessfully or onFailedToCheckOut.
                new CheckOutAsyncTask(this, this).execute(
                        new CheckOutAsyncTask.GetCheckOutParams(result, placeSelected.getId(), idTokhai));
            } else {
                // Any other mode runs the info lookup with the uuid alone. This includes the
                // default 0 used when the "typeCheckIn" extra is missing.
                new InfoAsyncTask(this, this).execute(result);
            }
        }
        // Answer from CheckInResultActivity, whether it was opened for an empty scan or by one of
        // the callbacks below.
        if (requestCode == REQUEST_CHECKIN_RESULT) {

            if (data == null) {
                return;
            }
            // isContinueScan defaults to true, so a result screen that returns data without that
            // extra reopens the scanner. The mode it returns sets the next scan's mode, falling
            // back to 0 (info) when that extra is missing.
            boolean isContinueScan = data.getBooleanExtra("isContinueScan", true);
            typeCheckIn = data.getIntExtra("typeCheckIn", 0);
            if (isContinueScan) {
                Intent intent = new Intent(this, SimpleScannerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("placeSelected", placeSelected);
                bundle.putInt("typeCheckIn", typeCheckIn);
                intent.putExtras(bundle);
                startActivityForResult(intent, Constants.REQUEST_CODE.REQUEST_CODE_QR_SCAN);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array, as for a cancelled request, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Permission Granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    // On Android M and later, if the camera is still not granted, a dialog offers
                    // to ask again. Its OK button runs requestPermission, so every denial can lead
                    // to another prompt.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            showMessageOKCancel("You need to allow access permissions",
                                    (dialog, which) -> {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermission();
                                        }
                                    });
                        }
                    }
                }
                break;
        }
    }

    /**
     * Two-button dialog. OK runs the given listener; Cancel has a null listener and so only closes
     * the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(HomeActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Success path of the check-in task. The server model goes to the result screen both as its
     * message and as a whole object, together with the place and the mode taken from the scan
     * result. The screen is started for a result so that it can restart scanning.
     */
    @Override
    public void onCheckInSuccessfully(boolean isSuccess, CheckInInfoPlusModel model) {
        Intent intent = new Intent(this, CheckInResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", isSuccess);
        bundle.putString("successMessage", model.getMessage());
        bundle.putSerializable("CheckInInfoPlusModel", model);
        bundle.putSerializable("placeSelected", placeSelected);
        bundle.putInt("typeCheckIn", typeCheckIn);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CHECKIN_RESULT);
    }

    /**
     * Failure path of the check-in task. The last check-in time and place are put into the bundle
     * only when they are non-empty. Both strings must be non-null, since equals is called on them.
     */
    @Override
    public void onFailedToCheckIn(String message, String warning, String lastCheckinTime, String lastCheckinPlace) {
        Intent intent = new Intent(this, CheckInResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        bundle.putString("errorMessage", message);
        bundle.putString("warning", warning);
        bundle.putInt("typeCheckIn", typeCheckIn);
        if (!lastCheckinTime.equals("")) {
            bundle.putString("last_checkin_time", lastCheckinTime);
        }
        if (!lastCheckinPlace.equals("")) {
            bundle.putString("last_checkin_place", lastCheckinPlace);
        }
        bundle.putSerializable("placeSelected", placeSelected);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CHECKIN_RESULT);
    }

    /**
     * Info success. A non-null model opens InfoTicketActivity with plain startActivity, so no
     * result comes back and the scan loop ends there. A null model shows a not-found dialog
     * instead.
     */
    @Override
    public void onInFoSuccessfully(boolean isSuccess, TicketInfoModel model) {
        if (model != null) {
            Intent intent = new Intent(this, InfoTicketActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("TicketInfoModel", model);
            intent.putExtras(bundle);
            startActivity(intent);
        }else {
            AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
            alertDialog.setTitle("Lỗi");
            alertDialog.setMessage("Không tìm thấy thông tin");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    (dialog, which) -> dialog.dismiss());
            alertDialog.show();
        }
    }

    /**
     * Shows the info task's error message in a dialog; no state or screen changes.
     */
    @Override
    public void onFailedToInFo(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
        alertDialog.setTitle("Lỗi");
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    /**
     * Builds the same extras as onCheckInSuccessfully. Within the bundle, the result screen can
     * tell a check-out from a check-in only through typeCheckIn.
     */
    @Override
    public void onCheckOutSuccessfully(boolean isSuccess, CheckInInfoPlusModel model) {
        Intent intent = new Intent(this, CheckInResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", isSuccess);
        bundle.putString("successMessage", model.getMessage());
        bundle.putSerializable("CheckInInfoPlusModel", model);
        bundle.putSerializable("placeSelected", placeSelected);
        bundle.putInt("typeCheckIn", typeCheckIn);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CHECKIN_RESULT);
    }

    /**
     * Same as onFailedToCheckIn, including the rule that empty last-check-in strings are left out
     * of the bundle.
     */
    @Override
    public void onFailedToCheckOut(String message, String warning, String lastCheckinTime, String lastCheckinPlace) {
        Intent intent = new Intent(this, CheckInResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        bundle.putString("errorMessage", message);
        bundle.putString("warning", warning);
        bundle.putInt("typeCheckIn", typeCheckIn);
        if (!lastCheckinTime.equals("")) {
            bundle.putString("last_checkin_time", lastCheckinTime);
        }
        if (!lastCheckinPlace.equals("")) {
            bundle.putString("last_checkin_place", lastCheckinPlace);
        }
        bundle.putSerializable("placeSelected", placeSelected);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CHECKIN_RESULT);
    }
}
