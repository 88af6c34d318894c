package com.lanvirix.checkin19.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.adapters.PlaceTypeAdapter;
import com.lanvirix.checkin19.asynctask.GetPlaceTypesAsyncTask;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.models.PlaceTypeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Second registration step: the owner picks a place type. Opened after sign-up (with name, email
 * and password) or from Settings (without extras); whatever it was given goes on to
 * DKDiaDiem3Activity with the chosen type.
 */
public class DKDiaDiem2Activity extends BaseActivity implements GetPlaceTypesAsyncTask.OnAfterLoadingPlaceTypes {
   private static final int LIMIT = 20;
   private int currentPage = 1;

   private ListView lvPlaceTypes;
   private ProgressBar progressBar;
   private PlaceTypeAdapter adapter;
   private ArrayList<PlaceTypeModel> placeTypes = new ArrayList<>();
   /**
    * Starts at 0 like the adapter's highlight, so the first row is the choice until another is
    * tapped.
    */
   private int selectedIndex = 0;
   private String name,
   email,
   password;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_dk_dia_diem2);
      lvPlaceTypes = findViewById(R.id.lv_place_types);
      progressBar = findViewById(R.id.progress_bar);
      Button continueButton = findViewById(R.id.btn_continue);

      Bundle extras = getIntent().getExtras();
      if (extras != null) {
         name = extras.getString("name");
         email = extras.getString("email");
         password = extras.getString("password");
      }

      adapter = new PlaceTypeAdapter(this, R.layout.item_place, placeTypes);
      lvPlaceTypes.setAdapter(adapter);
      lvPlaceTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            selectedIndex = position;
            adapter.setSelectedIndex(position);
            adapter.notifyDataSetChanged();
         }
      });

      continueButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            TiepTuc();
         }
      });

      loadPlaceTypes(1);
   }

   @Override
   protected String getScreenName() {
      return "DKDiaDiem2Activity";
   }

   private void loadPlaceTypes(int page) {
      currentPage = page;
      progressBar.setVisibility(View.VISIBLE);
      new GetPlaceTypesAsyncTask(this, this).execute(new GetPlaceTypesAsyncTask.GetPlaceTypesParams(LIMIT, page));
   }

   public void TiepTuc() {
      if (selectedIndex < 0 || selectedIndex >= placeTypes.size()) {
         Utils.showAlertDialog(this, "Lỗi đăng ký", "Hãy chọn loại địa điểm!");
         return;
      }
      Intent intent = new Intent(this, DKDiaDiem3Activity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("placeTypeModelSelected", placeTypes.get(selectedIndex));
      if (name != null) {
         bundle.putString("name", name);
      }
      if (email != null) {
         bundle.putString("email", email);
      }
      if (password != null) {
         bundle.putString("password", password);
      }
      intent.putExtras(bundle);
      startActivity(intent);
   }

   /**
    * Pages are requested one after another until the last, each one appended to the list.
    */
   @Override
   public void afterLoadingSuccessfully(List<PlaceTypeModel> items, int page, int pages) {
      placeTypes.addAll(items);
      adapter.notifyDataSetChanged();
      // The next page is counted here rather than taken from the answer, so the loop ends after
      // pages requests whatever page the server reports.
      if (currentPage < pages) {
         loadPlaceTypes(currentPage + 1);
      } else {
         progressBar.setVisibility(View.INVISIBLE);
      }
   }

   @Override
   public void emptyData() {
      progressBar.setVisibility(View.INVISIBLE);
      Utils.showAlertDialog(this, "Lỗi", "Lỗi tải dữ liệu");
   }
}
