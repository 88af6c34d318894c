/*
 * Shows the outcome of one check-in or check-out from its launching extras: the server's message
 * as HTML with a success or failure icon, and an optional notice box holding either a warning or,
 * after a failed attempt, when and where the ticket was last checked in. The continue button, or
 * an AUTO_SCAN countdown from preferences, finishes with a result asking the caller to scan again
 * in the same mode. A QR scan result arriving here sends the check-in or check-out itself, and
 * each callback opens another copy of this screen with placeSelected and the mode passed along.
 */
package com.lanvirix.checkin19.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.asynctask.CheckInAsyncTask;
import com.lanvirix.checkin19.asynctask.CheckOutAsyncTask;
import com.lanvirix.checkin19.common.Constants;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.models.CheckInInfoPlusModel;
import com.lanvirix.checkin19.models.PlaceModel;
import com.pixplicity.easyprefs.library.Prefs;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class CheckInResultActivity extends BaseActivity implements CheckInAsyncTask.OnCheckInFallback, CheckOutAsyncTask.OnCheckOutFallback {
   private TextView successTV, tv_canbao;
   private ImageView successImg, img_canhbao;
   private Button btnContinute;
   private CheckInInfoPlusModel info;
   private boolean isSuccess;
   private String errorMessage, successMessage, last_checkin_time, last_checkin_place, warning;
   private PlaceModel placeSelected;
   private static final int PERMISSION_REQUEST_CODE = 200;
   private int typeCheckIn = 0; //2: checkout, otherwise check-in
   private LinearLayout ll_canhbao;
   private CountDownTimer autoScanTimer;

   {
      last_checkin_time = "";
      last_checkin_place = "";
      warning = "";
      typeCheckIn = 0;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_checkin_result);
      successTV = findViewById(R.id.titleTV);
      tv_canbao = findViewById(R.id.textView4);
      successImg = findViewById(R.id.successImg);
      img_canhbao = findViewById(R.id.imageView5);
      ll_canhbao = findViewById(R.id.ll_canhbao);
      btnContinute = findViewById(R.id.button_checkin_continue);
      tv_canbao.setMovementMethod(new ScrollingMovementMethod());
      // Keys are read from the extras unguarded; isSuccess defaults to false when absent, so a
      // launch without it is shown as a failure.
      Bundle bundle = getIntent().getExtras();
      isSuccess = bundle.getBoolean("isSuccess");
      errorMessage = bundle.getString("errorMessage");
      successMessage = bundle.getString("successMessage");
      warning = bundle.getString("warning");
      last_checkin_time = bundle.getString("last_checkin_time");
      last_checkin_place = bundle.getString("last_checkin_place");
      info = (CheckInInfoPlusModel) bundle.getSerializable("CheckInInfoPlusModel");
      // CheckInByTicketActivity does not pass placeSelected, so it can be null here; it is read
      // only when a scan result arrives.
      placeSelected = (PlaceModel) bundle.getSerializable("placeSelected");
      typeCheckIn = bundle.getInt("typeCheckIn", 0);
      successTV.setMovementMethod(new ScrollingMovementMethod());
      // Only 2 labels the button for checkout; 0 and 1 both read as check-in here.
      if (typeCheckIn == 2) {
         btnContinute.setText("CHECKOUT TIẾP THEO");
      } else {
         btnContinute.setText("CHECKIN TIẾP THEO");
      }
      if (isSuccess) {
         // FROM_HTML_MODE_COMPACT exists only from API 24 (N), so older releases use the
         // one-argument fromHtml; either way tags in the message are rendered, not shown.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            successTV.setText(Html.fromHtml(successMessage, Html.FROM_HTML_MODE_COMPACT));
         } else {
            successTV.setText(Html.fromHtml(successMessage));
         }
         successImg.setImageResource(R.mipmap.ic_success_foreground);
         // On success the notice box is amber and shows only the model's warning, in bold; with no
         // warning the box is removed from the layout.
         if (info.getWarning() != null) {
            ll_canhbao.setVisibility(View.VISIBLE);
            ll_canhbao.setBackgroundResource(R.drawable.btn_rounded_corner_canhbao);
            Spanned warning = Html.fromHtml(
                    "<b>" + info.getWarning() + "</b>");
            tv_canbao.setText(warning);
            img_canhbao.setImageResource(R.mipmap.ic_canhbao_foreground);
            tv_canbao.setTextColor(Color.parseColor("#FF9500"));
         } else {
            ll_canhbao.setVisibility(View.GONE);
         }
      } else {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            successTV.setText(Html.fromHtml(handleMessage(errorMessage), Html.FROM_HTML_MODE_COMPACT));
         } else {
            successTV.setText(Html.fromHtml(handleMessage(errorMessage)));
         }
         successImg.setImageResource(R.mipmap.ic_failed_foreground);
         System.out.println(last_checkin_time + "....." + last_checkin_place);
         // The red box for an earlier check-in needs both time and place non-empty; with either
         // missing the amber warning is tried instead, and with neither the box is hidden.
         if (last_checkin_time != null && last_checkin_place != null && !last_checkin_time.equals("") && !last_checkin_place.equals("")) {
            ll_canhbao.setVisibility(View.VISIBLE);
            ll_canhbao.setBackgroundResource(R.drawable.btn_rounded_corner_cam);
            tv_canbao.setTextColor(Color.parseColor("#FF2D55"));
            // The server's time is in UTC ('Z') and is shown in the device's zone: on a device
            // in UTC+7, "2021-03-05T14:07:09.000Z" maps to "21h07 ngày 05/03/2021".
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat out = new SimpleDateFormat("HH'h'mm 'ngày' dd/MM/yyyy");
            String checkinTime = Utils.parseDate(last_checkin_time, in, out);
            Spanned warning = Html.fromHtml(
                    "Bạn đã check in vào lúc <b>" + checkinTime + " tại " + last_checkin_place + "</b>");
            tv_canbao.setText(warning);
            img_canhbao.setImageResource(R.mipmap.ic_cam_foreground);
         } else {
            if (warning != null && !warning.isEmpty()) {
               ll_canhbao.setVisibility(View.VISIBLE);
               ll_canhbao.setBackgroundResource(R.drawable.btn_rounded_corner_canhbao);
               // The local Spanned shadows the warning field, hence this.warning for the text.
               Spanned warning = Html.fromHtml(
                       "<b>" + this.warning + "</b>");
               tv_canbao.setText(warning);
               img_canhbao.setImageResource(R.mipmap.ic_canhbao_foreground);
               tv_canbao.setTextColor(Color.parseColor("#FF9500"));
            } else {
               ll_canhbao.setVisibility(View.GONE);
            }
         }
      }
      // AUTO_SCAN is a number of seconds: with 5 the timer runs 5000 ms, ticking every second to
      // no effect, then acts as if continue were tapped; 0 turns it off.
      int count = Prefs.getInt("AUTO_SCAN", 0);
      if (count != 0) {
         autoScanTimer = new CountDownTimer(count * 1000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
               checkInContinueTap(null);
            }
         }.start();
      }
   }

   /** A screen left before its auto scan ends stops the timer, which would otherwise finish it. */
   @Override
   protected void onDestroy() {
      if (autoScanTimer != null) {
         autoScanTimer.cancel();
      }
      super.onDestroy();
   }

   /**
    * Finishes without setting a result, so the caller gets RESULT_CANCELED and no isContinueScan.
    */
   public void mainScreenTap(View view) {
      finish();
   }

   /**
    * Returns RESULT_OK with isContinueScan and the current typeCheckIn for the launching screen;
    * view is null when the timer calls this.
    */
   public void checkInContinueTap(View view) {
      Intent intent = new Intent();
      intent.putExtra("isContinueScan", true);
      intent.putExtra("typeCheckIn", typeCheckIn);
      setResult(RESULT_OK, intent);
      finish();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      super.onActivityResult(requestCode, resultCode, intent);
      // With no data returned this exits silently. With data the error alert is shown, and
      // nothing is sent.
      if (resultCode != RESULT_OK) {
         Log.d("CheckIn-19", "COULD NOT GET A GOOD RESULT.");
         if (intent == null) {
            return;
         }
         AlertDialog alert1 = new AlertDialog.Builder(this).create();
         alert1.setTitle("Scan Error");
         alert1.setMessage("QR Code could not be scanned");
         alert1.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();

            }
         });
         alert1.show();
         Log.d("CheckIn-19", "QR Code could not be scanned");
         return;
      }

      // For a scan the result carries uuid as the ticket code, plus id_tokhai and typeCheckIn. That
      // typeCheckIn replaces this screen's mode, defaulting to check-in.
      if (requestCode == Constants.REQUEST_CODE.REQUEST_CODE_QR_SCAN) {
         if (intent == null) {
            return;
         }
         String ticket_code = intent.getStringExtra("uuid");
         String id_tokhai = intent.getStringExtra("id_tokhai");
         Log.d("CheckIn-19", "Have scan result in your app activity :" + ticket_code);
         typeCheckIn = intent.getIntExtra("typeCheckIn", 0);
         // The mode from the scan result relabels the button before the request is sent.
         if (typeCheckIn == 2) {
            btnContinute.setText("CHECKOUT TIẾP THEO");
            // The place id comes from this screen's own placeSelected extra.
            CheckOutAsyncTask.GetCheckOutParams params = new CheckOutAsyncTask.GetCheckOutParams(ticket_code, placeSelected.getId(), id_tokhai);
            new CheckOutAsyncTask(this, this).execute(params);
         } else {
            btnContinute.setText("CHECKIN TIẾP THEO");
            CheckInAsyncTask.GetCheckInParams params = new CheckInAsyncTask.GetCheckInParams(ticket_code, placeSelected.getId(), id_tokhai);
            new CheckInAsyncTask(this, this).execute(params);
         }
      }
   }

   @Override
   public void onCheckInSuccessfully(boolean isSuccess, CheckInInfoPlusModel infoModel) {
      // Each callback starts a fresh result screen carrying placeSelected and typeCheckIn so that
      // screen can handle a further scan; this one is not finished, so it stays under the new one
      // in the back stack.
      Intent intent = new Intent(this, CheckInResultActivity.class);
      Bundle bundle = new Bundle();
      bundle.putBoolean("isSuccess", isSuccess);
      bundle.putSerializable("CheckInInfoPlusModel", infoModel);
      bundle.putString("successMessage", infoModel.getMessage());
      bundle.putSerializable("placeSelected", placeSelected);
      bundle.putInt("typeCheckIn", typeCheckIn);
      intent.putExtras(bundle);
      startActivity(intent);
   }

   @Override
   public void onFailedToCheckIn(String errorMessage, String warning, String last_checkin_time, String last_checkin_place) {
      // Empty last check-in fields are dropped so the new screen falls back to the warning.
      Intent intent = new Intent(this, CheckInResultActivity.class);
      Bundle bundle = new Bundle();
      bundle.putBoolean("isSuccess", false);
      bundle.putString("errorMessage", errorMessage);
      bundle.putString("warning", warning);
      bundle.putSerializable("placeSelected", placeSelected);
      bundle.putInt("typeCheckIn", typeCheckIn);
      if (!last_checkin_time.equals("")) {
         bundle.putString("last_checkin_time", last_checkin_time);
      }
      if (!last_checkin_place.equals("")) {
         bundle.putString("last_checkin_place", last_checkin_place);
      }
      intent.putExtras(bundle);
      startActivity(intent);
   }

   @Override
   public void onCheckOutSuccessfully(boolean isSuccess, CheckInInfoPlusModel infoModel) {
      // Same as a check-in success; typeCheckIn still holds the mode taken from the scan result.
      Intent intent = new Intent(this, CheckInResultActivity.class);
      Bundle bundle = new Bundle();
      bundle.putBoolean("isSuccess", isSuccess);
      bundle.putSerializable("CheckInInfoPlusModel", infoModel);
      bundle.putString("successMessage", infoModel.getMessage());
      bundle.putSerializable("placeSelected", placeSelected);
      bundle.putInt("typeCheckIn", typeCheckIn);
      intent.putExtras(bundle);
      startActivity(intent);
   }

   @Override
   public void onFailedToCheckOut(String errorMessage, String warning, String last_checkin_time, String last_checkin_place) {
      Intent intent = new Intent(this, CheckInResultActivity.class);
      Bundle bundle = new Bundle();
      bundle.putBoolean("isSuccess", false);
      bundle.putString("errorMessage", errorMessage);
      bundle.putString("warning", warning);
      bundle.putInt("typeCheckIn", typeCheckIn);
      bundle.putSerializable("placeSelected", placeSelected);
      if (!last_checkin_time.equals("")) {
         bundle.putString("last_checkin_time", last_checkin_time);
      }
      // A null or empty place is left out of the bundle.
      if (last_checkin_place != null && !last_checkin_place.equals("")) {
         bundle.putString("last_checkin_place", last_checkin_place);
      }
      intent.putExtras(bundle);
      startActivity(intent);
   }

   /**
    * Returns the message unchanged; the failure branch renders its output as HTML.
    */
   private String handleMessage(String error_message) {
      return error_message;
   }


   @Override
   protected String getScreenName() {
      return "CheckInResultActivity";
   }

}
