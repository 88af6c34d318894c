/*
 * Reads a ticket code typed by hand and, depending on the typeCheckIn extra, sends it as a
 * check-in, a check-out or a lookup through one of three async tasks, with this activity as each
 * task's callback. The mode is fixed in onCreate, which also picks the heading and button label.
 * Result callbacks pack the outcome, the server's message and the mode into a Bundle under the
 * keys CheckInResultActivity reads; only a failed lookup stays here, as an alert.
 */
package com.lanvirix.checkin19.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.asynctask.CheckInByNumberAsyncTask;
import com.lanvirix.checkin19.asynctask.CheckOutAsyncTask;
import com.lanvirix.checkin19.asynctask.InfoByNumberAsyncTask;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.models.CheckInInfoPlusModel;
import com.lanvirix.checkin19.models.PlaceModel;
import com.lanvirix.checkin19.models.TicketInfoModel;

/**
 * Manual ticket entry for check-in or check-out at the place passed in, or for a ticket lookup.
 * Every check-in or check-out callback opens CheckInResultActivity and a found ticket opens
 * InfoTicketActivity; each closes this screen, so Back from there skips it.
 */
public class CheckInByTicketActivity extends BaseActivity implements CheckInByNumberAsyncTask.OnCheckInByNumberFallback, CheckOutAsyncTask.OnCheckOutFallback,
        InfoByNumberAsyncTask.OnInFoNumberFallback {
   private EditText edt_nhap_ma;
   private TextView tvCheckin;
   private Button btnCheckin;
   private PlaceModel placeSelected;
   private int typeCheckIn = 0; // 0 = info, 1 = check in, 2 = check out

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_checkin_byticket);
      edt_nhap_ma = findViewById(R.id.edt_nhap_ma_ticket);
      tvCheckin = findViewById(R.id.tvCheckin);
      btnCheckin = findViewById(R.id.checkInButton);
      // The extras are read without a null check, so this screen needs a launching Intent that
      // carries extras.
      Bundle b =  getIntent().getExtras();
      // The placeSelected extra is required for check-in and check-out, because its id is sent
      // with those requests.
      placeSelected = (PlaceModel) b.getSerializable("placeSelected");
      // A missing typeCheckIn extra means 0, the lookup mode; mode 1 keeps the labels from the
      // layout.
      typeCheckIn = b.getInt("typeCheckIn",0);
      if (typeCheckIn == 2) {
         tvCheckin.setText("Check Out");
         btnCheckin.setText("CHECK OUT");
      } else if (typeCheckIn == 0) {
         tvCheckin.setText("Thông tin vé");
         btnCheckin.setText("TRA CỨU");
      }
   }

      /**
       * Wired from the layout. A blank code is rejected before any request. typeCheckIn 2 sends a
       * checkout, 0 looks the ticket up, and any other value sends a check-in.
       */
      public void CheckInByTicket(View view) {
      // The raw text is sent; trim is used only for the blank check, so surrounding spaces reach
      // the server.
      String numberTicket = edt_nhap_ma.getText().toString();
      if("".equals(numberTicket.trim())) {
         Utils.showAlertDialog(this, null, "Hãy điền mã ticket!");
      } else {
         if (this.typeCheckIn == 2) {
            CheckOutAsyncTask.GetCheckOutParams params = new CheckOutAsyncTask.GetCheckOutParams(numberTicket, placeSelected.getId(), null);
            new CheckOutAsyncTask(this, this).execute(params);
         } else if (this.typeCheckIn == 0) {
            new InfoByNumberAsyncTask(this, this).execute(numberTicket);
         } else {
            CheckInByNumberAsyncTask.GetCheckInByNumberParams params = new CheckInByNumberAsyncTask.GetCheckInByNumberParams(numberTicket, placeSelected.getId());
            new CheckInByNumberAsyncTask(this, this).execute(params);
         }
      }
   }

   @Override
   public void onCheckInByNumberSuccessfully(boolean isSuccess, CheckInInfoPlusModel infoModel) {
      // The result screen gets no placeSelected from this flow, only the outcome and typeCheckIn;
      // the model's message goes in as successMessage, which the result screen renders as HTML.
      Intent intent = new Intent(this, CheckInResultActivity.class);
      Bundle bundle = new Bundle();
      bundle.putBoolean("isSuccess", isSuccess);
      bundle.putSerializable("CheckInInfoPlusModel", infoModel);
      bundle.putString("successMessage", infoModel.getMessage());
      bundle.putInt("typeCheckIn",typeCheckIn);
      intent.putExtras(bundle);
      startActivity(intent);
      finish();
   }

   @Override
   public void onFailedToCheckInByNumber(String errorMessage, String warning, String last_checkin_time, String last_checkin_place) {
      // An empty last check-in time or place is left out of the bundle; the result screen shows
      // the earlier-check-in notice only when both are present and non-empty, and otherwise falls
      // back to warning.
      Intent intent = new Intent(this, CheckInResultActivity.class);
      Bundle bundle = new Bundle();
      bundle.putBoolean("isSuccess", false);
      bundle.putString("errorMessage", errorMessage);
      bundle.putString("warning",warning);
      bundle.putInt("typeCheckIn",typeCheckIn);
      if (!last_checkin_time.equals("")) {
         bundle.putString("last_checkin_time", last_checkin_time);
      }
      if (!last_checkin_place.equals("")) {
         bundle.putString("last_checkin_place", last_checkin_place);
      }
      intent.putExtras(bundle);
      startActivity(intent);
      finish();

   }

   /**
    * Closes this screen with no request; it takes a View so it can serve as a click handler.
    */
   public void BackTap (View view) {
      finish();
   }

   @Override
   public void onCheckOutSuccessfully(boolean isSuccess, CheckInInfoPlusModel infoModel) {
      // Same bundle as a check-in success; typeCheckIn, here 2, makes the result screen label its
      // continue button for checkout.
      Intent intent = new Intent(this, CheckInResultActivity.class);
      Bundle bundle = new Bundle();
      bundle.putBoolean("isSuccess", isSuccess);
      bundle.putSerializable("CheckInInfoPlusModel", infoModel);
      bundle.putString("successMessage", infoModel.getMessage());
      bundle.putInt("typeCheckIn",typeCheckIn);
      intent.putExtras(bundle);
      startActivity(intent);
      finish();
   }

   @Override
   public void onFailedToCheckOut(String errorMessage, String warning, String last_checkin_time, String last_checkin_place) {
      // Mirrors the check-in failure path, passing typeCheckIn 2 on for the result screen's
      // checkout label.
      Intent intent = new Intent(this, CheckInResultActivity.class);
      Bundle bundle = new Bundle();
      bundle.putBoolean("isSuccess", false);
      bundle.putString("errorMessage", errorMessage);
      bundle.putString("warning",warning);
      bundle.putInt("typeCheckIn",typeCheckIn);
      if (!last_checkin_time.equals("")) {
         bundle.putString("last_checkin_time", last_checkin_time);
      }
      if (!last_checkin_place.equals("")) {
         bundle.putString("last_checkin_place", last_checkin_place);
      }
      intent.putExtras(bundle);
      startActivity(intent);
      finish();

   }


   @Override
   public void onInFoNumberSuccessfully(boolean isSuccess, TicketInfoModel ticketInfoModel) {
      // A found ticket is shown on InfoTicketActivity; isSuccess is not forwarded.
      Intent intent = new Intent(this, InfoTicketActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("TicketInfoModel", ticketInfoModel);
      intent.putExtras(bundle);
      startActivity(intent);
      finish();
   }

   @Override
   public void onFailedToInFoNumber(String message) {
      // On a failed lookup this screen stays open so the code can be corrected.
      Utils.showAlertDialog(this, "Lỗi", message);
   }

   @Override
   protected String getScreenName() {
      return "CheckInByTicketActivity";
   }
}
