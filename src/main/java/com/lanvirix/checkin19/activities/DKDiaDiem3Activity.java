/*
 * Collects the name, phone, address, district and ward of a new place, posts it with the place
 * type passed in from the previous screen, then registers the device's push token and opens the
 * main screen. The district spinner drives the ward spinner: onItemSelected refills the shared
 * phuongXaNames list for the chosen district and re-reads the ward shown, and the ward branch maps
 * that name to an id through the phuongXas catalogue. HoanTat validates the fields and starts
 * PostPlaceAsyncTask, whose callbacks come back to this activity. On success the FCM token is
 * fetched and sent to the device-token endpoint, and only after that succeeds is the stored
 * profile updated and MainActivity started.
 */
package com.lanvirix.checkin19.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.asynctask.PostPlaceAsyncTask;
import com.lanvirix.checkin19.common.Constants;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.models.PlaceModel;
import com.lanvirix.checkin19.models.PlaceTypeModel;
import com.lanvirix.checkin19.models.UserModel;
import com.lanvirix.checkin19.models.UserPreferences;
import com.lanvirix.checkin19.models.WardModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the item listener for both spinners and as the callback target of PostPlaceAsyncTask,
 * so one instance's fields carry the chosen ward from selection through to submission.
 */
public class DKDiaDiem3Activity extends BaseActivity implements AdapterView.OnItemSelectedListener, PostPlaceAsyncTask.OnPostPlaceFallback {

    /**
     * Read from the extras under placeTypeModelSelected; its get_id() is the place type sent with
     * the new place.
     */
    private PlaceTypeModel placeTypeModelSelected;

    private EditText edt_ten_diadiem;
    private EditText edt_sdt;

    private Spinner spinner_quan_huyen;
    private Spinner spinner_phuong_xa;
    /**
     * District names in the order the district spinner shows them; each must equal a case label in
     * onItemSelected, otherwise the switch matches nothing and the ward list is left unchanged.
     */
    private List<String> quanHuyens = new ArrayList<>();
    private Button hoantat_btn;
    private ProgressBar progressBar;
    /**
     * Catalogue of wards with their ids, filled once by Initialize_Phuongxas; it is only searched
     * by name and never shown, so its names must match the strings put into phuongXaNames exactly
     * for a ward to get an id.
     */
    private ArrayList<WardModel> phuongXas = new ArrayList<WardModel>();
    private ArrayAdapter<String> quanHuyenAdapter;
    private ArrayAdapter<String> phuongXaAdapter;
    private List<String> phuongXaNames = new ArrayList<String>();

    private EditText edt_diachi;

    private String name;
    private String email;
    private String password;
    /**
     * Name of the district last reported by the district spinner; HoanTat rejects the form while
     * it is blank.
     */
    private String quanHuyen;
    /**
     * Name of the ward now shown; reset to an empty string on every district change and refilled
     * from the ward spinner, so an empty value means no ward is chosen.
     */
    private String phuongXa;
    /**
     * Set in the ward branch of onItemSelected, which a district choice also runs for the ward it
     * shows, and sent as the ward id of the new place.
     */
    private String idPhuongXa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_thongtin_diadiem);

        edt_ten_diadiem = findViewById(R.id.edt_ten_diadiem);
        edt_sdt = findViewById(R.id.edt_sdt);

        spinner_quan_huyen = findViewById(R.id.spinner_quan_huyen);
        spinner_phuong_xa = findViewById(R.id.spinner_phuong_xa);
        edt_diachi = findViewById(R.id.edt_diachi);
        hoantat_btn = findViewById(R.id.hoantat_btn);
        progressBar = findViewById(R.id.progress_bar);

        // Missing string extras fall back to an empty string through the default argument of
        // getString.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.name = extras.getString("name", "");
            this.email = extras.getString("email", "");
            this.password = extras.getString("password", "");
            this.placeTypeModelSelected = (PlaceTypeModel) extras.getSerializable("placeTypeModelSelected");
        }

        // The same listener serves both spinners; onItemSelected tells them apart by the id of the
        // view that fired.
        spinner_quan_huyen.setOnItemSelectedListener(this);
        quanHuyens.add("Hải Châu");
        quanHuyens.add("Thanh Khê");
        quanHuyens.add("Sơn Trà");
        quanHuyens.add("Ngũ Hành Sơn");
        quanHuyens.add("Cẩm Lệ");
        quanHuyens.add("Liên Chiểu");
        quanHuyens.add("Hòa Vang");
        quanHuyens.add("Hoàng Sa");

        this.quanHuyenAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.quanHuyens);
        this.quanHuyenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_quan_huyen.setAdapter(this.quanHuyenAdapter);

        spinner_phuong_xa.setOnItemSelectedListener(this);
        // Builds the id catalogue once; phuongXaNames, filled next, holds only the names the
        // spinner displays.
        Initialize_Phuongxas();

        // Wards of the first district, shown before any selection
        phuongXaNames.add("Hải Châu 1");
        phuongXaNames.add("Hải Châu 2");
        phuongXaNames.add("Thạch Thang");
        phuongXaNames.add("Thanh Bình");
        phuongXaNames.add("Thuận Phước");
        phuongXaNames.add("Hòa Thuận Đông");
        phuongXaNames.add("Hòa Thuận Tây");
        phuongXaNames.add("Nam Dương");
        phuongXaNames.add("Phước Ninh");
        phuongXaNames.add("Bình Thuận");
        phuongXaNames.add("Bình Hiên");
        phuongXaNames.add("Hòa Cường Bắc");
        phuongXaNames.add("Hòa Cường Nam");

        // Wraps phuongXaNames directly rather than a copy, which is why the district switch can
        // mutate it and then notify.
        this.phuongXaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, phuongXaNames);
        this.phuongXaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_phuong_xa.setAdapter(this.phuongXaAdapter);

    }

    /**
     * Appends to phuongXas without clearing it, so a second call would add every entry again; the
     * name lookup in onItemSelected would still yield the same id. Entries are grouped by district
     * in the same order as the district spinner.
     */
    protected void Initialize_Phuongxas() {
        phuongXas.add(new WardModel("430101", "Hải Châu 1"));
        phuongXas.add(new WardModel("430102", "Hải Châu 2"));
        phuongXas.add(new WardModel("430103", "Thạch Thang"));
        phuongXas.add(new WardModel("430104", "Thanh Bình"));
        phuongXas.add(new WardModel("430105", "Thuận Phước"));
        phuongXas.add(new WardModel("430106", "Hòa Thuận Đông"));
        phuongXas.add(new WardModel("430107", "Hòa Thuận Tây"));
        phuongXas.add(new WardModel("430108", "Nam Dương"));
        phuongXas.add(new WardModel("430109", "Phước Ninh"));
        phuongXas.add(new WardModel("430110", "Bình Thuận"));
        phuongXas.add(new WardModel("430111", "Bình Hiên"));
        phuongXas.add(new WardModel("430112", "Hòa Cường Bắc"));
        phuongXas.add(new WardModel("430113", "Hòa Cường Nam"));

        phuongXas.add(new WardModel("430201", "An Khê"));
        phuongXas.add(new WardModel("430202", "Chính Gián"));
        phuongXas.add(new WardModel("430203", "Hòa Khê"));
        phuongXas.add(new WardModel("430204", "Tam Thuận"));
        phuongXas.add(new WardModel("430205", "Tân Chính"));
        phuongXas.add(new WardModel("430206", "Thạc Gián"));
        phuongXas.add(new WardModel("430207", "Thanh Khê Đông"));
        phuongXas.add(new WardModel("430208", "Thanh Khê Tây"));
        phuongXas.add(new WardModel("430209", "Vĩnh Trung"));
        phuongXas.add(new WardModel("430210", "Xuân Hà"));

        phuongXas.add(new WardModel("430301", "An Hải Bắc"));
        phuongXas.add(new WardModel("430302", "An Hải Đông"));
        phuongXas.add(new WardModel("430303", "An Hải Tây"));
        phuongXas.add(new WardModel("430304", "Mân Thái"));
        phuongXas.add(new WardModel("430305", "Nại Hiên Đông"));
        phuongXas.add(new WardModel("430306", "Phước Mỹ"));
        phuongXas.add(new WardModel("430307", "Thọ Quang"));

        phuongXas.add(new WardModel("430401", "Hòa Hải"));
        phuongXas.add(new WardModel("430402", "Hòa Quý"));
        phuongXas.add(new WardModel("430403", "Khuê Mỹ"));
        phuongXas.add(new WardModel("430404", "Mỹ An"));

        phuongXas.add(new WardModel("430501", "Khuê Trung"));
        phuongXas.add(new WardModel("430502", "Hòa Thọ Đông"));
        phuongXas.add(new WardModel("430503", "Hòa Thọ Tây"));
        phuongXas.add(new WardModel("430504", "Hòa An"));
        phuongXas.add(new WardModel("430505", "Hòa Phát"));
        phuongXas.add(new WardModel("430506", "Hòa Xuân"));

        phuongXas.add(new WardModel("430601", "Hòa Minh"));
        phuongXas.add(new WardModel("430602", "Hòa Khánh Nam"));
        phuongXas.add(new WardModel("430603", "Hòa Khánh Bắc"));
        phuongXas.add(new WardModel("430604", "Hòa Hiệp Nam"));
        phuongXas.add(new WardModel("430605", "Hòa Hiệp Bắc"));

        phuongXas.add(new WardModel("430701", "Hòa Liên"));
        phuongXas.add(new WardModel("430702", "Hòa Sơn"));
        phuongXas.add(new WardModel("430703", "Hòa Ninh"));
        phuongXas.add(new WardModel("430704", "Hòa Bắc"));
        phuongXas.add(new WardModel("430705", "Hòa Phong"));
        phuongXas.add(new WardModel("430706", "Hòa Phú"));
        phuongXas.add(new WardModel("430707", "Hòa Châu"));
        phuongXas.add(new WardModel("430708", "Hòa Khương"));
        phuongXas.add(new WardModel("430709", "Hòa Phước"));
        phuongXas.add(new WardModel("430710", "Hòa Tiến"));
        phuongXas.add(new WardModel("430711", "Hòa Nhơn"));
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The district case ends by calling this method again for the ward spinner, so one
        // district change updates quanHuyen and both ward fields together.
        switch (adapterView.getId()) {
            case R.id.spinner_quan_huyen:

                // getItemAtPosition returns the adapter's display string, which is what the inner
                // switch matches on.
                quanHuyen = adapterView.getItemAtPosition(i).toString();


                switch (quanHuyen) {
                    case "Hải Châu": {

                        // Cleared and refilled in place because phuongXaAdapter wraps this list;
                        // notifyDataSetChanged then redraws the spinner from the new contents.
                        phuongXaNames.clear();

                        phuongXaNames.add("Hải Châu 1");
                        phuongXaNames.add("Hải Châu 2");
                        phuongXaNames.add("Thạch Thang");
                        phuongXaNames.add("Thanh Bình");
                        phuongXaNames.add("Thuận Phước");
                        phuongXaNames.add("Hòa Thuận Đông");
                        phuongXaNames.add("Hòa Thuận Tây");
                        phuongXaNames.add("Nam Dương");
                        phuongXaNames.add("Phước Ninh");
                        phuongXaNames.add("Bình Thuận");
                        phuongXaNames.add("Bình Hiên");
                        phuongXaNames.add("Hòa Cường Bắc");
                        phuongXaNames.add("Hòa Cường Nam");
                        phuongXaAdapter.notifyDataSetChanged();
                        break;
                    }
                    case "Thanh Khê": {
                        phuongXaNames.clear();

                        phuongXaNames.add("An Khê");
                        phuongXaNames.add("Chính Gián");
                        phuongXaNames.add("Hòa Khê");
                        phuongXaNames.add("Tam Thuận");
                        phuongXaNames.add("Tân Chính");
                        phuongXaNames.add("Thạc Gián");
                        phuongXaNames.add("Thanh Khê Đông");
                        phuongXaNames.add("Thanh Khê Tây");
                        phuongXaNames.add("Vĩnh Trung");
                        phuongXaNames.add("Xuân Hà");

                        phuongXaAdapter.notifyDataSetChanged();
                        break;
                    }
                    case "Sơn Trà": {
                        phuongXaNames.clear();

                        phuongXaNames.add("An Hải Bắc");
                        phuongXaNames.add("An Hải Đông");
                        phuongXaNames.add("An Hải Tây");
                        phuongXaNames.add("Mân Thái");
                        phuongXaNames.add("Nại Hiên Đông");
                        phuongXaNames.add("Phước Mỹ");
                        phuongXaNames.add("Thọ Quang");


                        phuongXaAdapter.notifyDataSetChanged();
                        break;
                    }
                    case "Ngũ Hành Sơn": {
                        phuongXaNames.clear();

                        phuongXaNames.add("Hòa Hải");
                        phuongXaNames.add("Hòa Quý");
                        phuongXaNames.add("Khuê Mỹ");
                        phuongXaNames.add("Mỹ An");

                        phuongXaAdapter.notifyDataSetChanged();
                        break;
                    }
                    case "Cẩm Lệ": {
                        phuongXaNames.clear();


                        phuongXaNames.add("Khuê Trung");
                        phuongXaNames.add("Hòa Thọ Đông");
                        phuongXaNames.add("Hòa Thọ Tây");
                        phuongXaNames.add("Hòa An");
                        phuongXaNames.add("Hòa Phát");
                        phuongXaNames.add("Hòa Xuân");

                        phuongXaAdapter.notifyDataSetChanged();
                        break;
                    }
                    case "Liên Chiểu": {
                        phuongXaNames.clear();

                        phuongXaNames.add("Hòa Minh");
                        phuongXaNames.add("Hòa Khánh Nam");
                        phuongXaNames.add("Hòa Khánh Bắc");
                        phuongXaNames.add("Hòa Hiệp Nam");
                        phuongXaNames.add("Hòa Hiệp Bắc");

                        phuongXaAdapter.notifyDataSetChanged();
                        break;
                    }
                    case "Hòa Vang": {
                        phuongXaNames.clear();

                        phuongXaNames.add("Hòa Liên");
                        phuongXaNames.add("Hòa Sơn");
                        phuongXaNames.add("Hòa Ninh");
                        phuongXaNames.add("Hòa Bắc");
                        phuongXaNames.add("Hòa Phong");
                        phuongXaNames.add("Hòa Phú");
                        phuongXaNames.add("Hòa Châu");
                        phuongXaNames.add("Hòa Khương");
                        phuongXaNames.add("Hòa Phước");
                        phuongXaNames.add("Hòa Tiến");
                        phuongXaNames.add("Hòa Nhơn");

                        phuongXaAdapter.notifyDataSetChanged();
                        break;
                    }
                    // Leaves the ward spinner empty, and so no ward chosen (below).
                    case "Hoàng Sa": {
                        phuongXaNames.clear();

                        phuongXaAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                // The ward spinner keeps its position over the new list and then reports no new
                // choice, so the ward now shown there is taken here. Past the new list's end the
                // spinner moves and reports its ward itself; an empty list leaves no ward.
                int wardShown = spinner_phuong_xa.getSelectedItemPosition();
                // Cleared first so that no ward from the previous district survives when the shown
                // position is outside the new list. Example: at position 10 in Hải Châu (Bình
                // Hiên), switching to Ngũ Hành Sơn with 4 wards leaves phuongXa empty until the
                // spinner reports its new choice.
                this.phuongXa = "";
                this.idPhuongXa = null;
                if (wardShown >= 0 && wardShown < phuongXaNames.size()) {
                    // Example: with the ward spinner at position 2 (Thạch Thang) and the district
                    // changed to Ngũ Hành Sơn, this reads position 2 of the new list, Khuê Mỹ, and
                    // sets idPhuongXa to 430403. The ward branch does not use the null view.
                    onItemSelected(spinner_phuong_xa, null, wardShown, 0);
                }
                break;

            case R.id.spinner_phuong_xa:


                // Taken from the adapter, so it reflects phuongXaNames as it stands after any
                // district refill.
                this.phuongXa = adapterView.getItemAtPosition(i).toString();


                // Scans the whole catalogue without breaking, so the last entry with a matching
                // name would win; the names are distinct, so at most one matches. With no match
                // idPhuongXa keeps its prior value, which the district branch has already set to
                // null.
                for (int i2 = 0; i2 < phuongXas.size(); i2++) {
                    if (this.phuongXa.equals(phuongXas.get(i2).getName())) {
                        this.idPhuongXa = phuongXas.get(i2).getId();
                    }
                }
        }
    }

    /**
     * No state change here: when a district empties the ward list, the district branch has already
     * cleared phuongXa and idPhuongXa.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Rejects the form if any text field, the district or the ward name is blank after trimming;
     * otherwise builds PostPlaceParams from the place name, place type id, ward id and phone.
     */
    public void HoanTat(View view) {
        String tenDiaDiem = edt_ten_diadiem.getText().toString();
        String sdt = edt_sdt.getText().toString();
        String diaChi = edt_diachi.getText().toString();

        // Example: choosing Hoàng Sa empties the ward list, phuongXa stays empty, and this check
        // shows the alert instead of posting.
        if ("".equals(tenDiaDiem.trim()) || "".equals(sdt.trim()) || "".equals(diaChi.trim()) || "".equals(quanHuyen.trim()) || "".equals(phuongXa.trim())) {
            Utils.showAlertDialog(this, "Lỗi đăng ký", "Hãy điền đầy đủ thông tin đăng ký!");
            return;
        }

        // Progress and disableView come before execute; every result path (post failure, token
        // error, device-token error, success) calls enableView again.
        progressBar.setVisibility(View.VISIBLE);
        disableView();
        new PostPlaceAsyncTask(this, this).execute(new PostPlaceAsyncTask.PostPlaceParams(tenDiaDiem, this.placeTypeModelSelected.get_id(), this.idPhuongXa, sdt));
    }

    /**
     * finish closes this screen and returns to the one beneath it in the task without posting
     * anything.
     */
    public void BackDangKyDiaDiem1(View view) {
        finish();
    }


    /**
     * Undoes the progress display; the token-failure path reaches it from its anonymous listener
     * through the outer instance.
     */
    private void enableScreen() {
        progressBar.setVisibility(View.INVISIBLE);
        this.enableView();
    }

    private void disableScreen() {
        progressBar.setVisibility(View.VISIBLE);
        this.disableView();
    }

    @Override
    public void onPostPlaceSuccessfully(boolean success, PlaceModel data) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // As when the token is refused below: the place exists, and the screen is given
                // back with the reason.
                if (!task.isSuccessful()) {
                    enableScreen();
                    // getException can be null on an unsuccessful task, so a null message is
                    // passed to the dialog in that case.
                    Utils.showAlertDialog(DKDiaDiem3Activity.this, "Lỗi", task.getException() == null ? null : task.getException().getMessage());
                    return;
                }

                // The FCM registration token of this install, sent below alongside the user's
                // bearer token from UserPreferences.
                String token = task.getResult();

                // Register this device's push token with the backend
                AndroidNetworking.post(Constants.URL_Device_Token).addHeaders("Authorization", "Bearer " + UserPreferences.getInstance().getToken(getApplicationContext()))
                        .addBodyParameter("platform", "android")
                        .addBodyParameter("token", token)
                        .setPriority(Priority.MEDIUM)
                        .build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The profile changes only after the device token is accepted: the stored
                        // profile is read, given data as its owned place and written back.
                        UserModel userModel = UserPreferences.getInstance().getMyProfile(getApplicationContext());
                        userModel.setOwner_place(data);
                        UserPreferences.getInstance().setMyProfile(DKDiaDiem3Activity.this, userModel);

                        progressBar.setVisibility(View.INVISIBLE);
                        enableView();

                        Intent intent = new Intent(DKDiaDiem3Activity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK removes this activity and the earlier
                        // registration screens from the back stack, so Back from MainActivity does
                        // not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Bundle bundle = new Bundle();
                        // The created place reaches MainActivity as the serializable extra
                        // placeSelected.
                        bundle.putSerializable("placeSelected", data);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The place already exists at this point; this only restores the screen
                        // and shows the network error.
                        progressBar.setVisibility(View.INVISIBLE);
                        enableView();
                        Utils.showAlertDialog(DKDiaDiem3Activity.this, "Lỗi", anError.getMessage());
                    }
                });
            }
        });
    }

    @Override
    public void onFailedToPostPlace(String message) {
        progressBar.setVisibility(View.INVISIBLE);
        enableView();
        Utils.showAlertDialog(this, "Lỗi", message);
    }

    @Override
    protected String getScreenName() {
        return "DKDiaDiem3Activity";
    }
}
