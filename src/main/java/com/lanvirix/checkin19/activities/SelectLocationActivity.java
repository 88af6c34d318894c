package com.lanvirix.checkin19.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.adapters.PlaceAdapter;
import com.lanvirix.checkin19.asynctask.GetPlacesAsyncTask;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.models.PlaceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every place, page after page, and opens MainActivity for the tapped one as a fresh task.
 * Opened after sign-in or from Settings (extra isFromSettings); both behave the same. A 401 is
 * handled by GetPlacesAsyncTask itself through LoginHelper.
 */
public class SelectLocationActivity extends BaseActivity implements GetPlacesAsyncTask.OnAfterLoadingPlaces {
   private static final int LIMIT = 20;
   private int currentPage = 1;

   private ListView lvPlaces;
   private ProgressBar progressBar;
   private PlaceAdapter adapter;
   private ArrayList<PlaceModel> places = new ArrayList<>();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_select_location);
      lvPlaces = findViewById(R.id.lv_places);
      progressBar = findViewById(R.id.progress_bar);

      adapter = new PlaceAdapter(this, R.layout.item_place, places);
      lvPlaces.setAdapter(adapter);
      lvPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            selectPlace(places.get(position));
         }
      });

      loadPlaces(1);
   }

   @Override
   protected String getScreenName() {
      return "SelectLocationActivity";
   }

   private void loadPlaces(int page) {
      currentPage = page;
      progressBar.setVisibility(View.VISIBLE);
      new GetPlacesAsyncTask(this, this).execute(new GetPlacesAsyncTask.GetPlacesParams(LIMIT, page));
   }

   private void selectPlace(PlaceModel place) {
      Intent intent = new Intent(this, MainActivity.class);
      // Clearing the task drops this screen and, from Settings, the old MainActivity as well.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      Bundle bundle = new Bundle();
      bundle.putSerializable("placeSelected", place);
      intent.putExtras(bundle);
      startActivity(intent);
   }

   /**
    * Pages are requested one after another until the last, each one appended to the list.
    */
   @Override
   public void afterLoadingSuccessfully(List<PlaceModel> items, int page, int pages) {
      places.addAll(items);
      adapter.notifyDataSetChanged();
      // The next page is counted here rather than taken from the answer, so the loop ends after
      // pages requests whatever page the server reports.
      if (currentPage < pages) {
         loadPlaces(currentPage + 1);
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
