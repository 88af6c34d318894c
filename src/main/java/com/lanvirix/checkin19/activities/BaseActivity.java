/*
 * Base for the app's screens: onCreate locks each screen to portrait and creates a panel-themed
 * dialog used as a blocking overlay, so disableView, enableView and isViewEnabled may only be
 * called after onCreate; isViewEnabled is true while the overlay is hidden.
 */
package com.lanvirix.checkin19.activities;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
   private Dialog overlayDialog;

   protected abstract String getScreenName();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      overlayDialog = new Dialog(this,android.R.style.Theme_Panel);
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   public void disableView() {
      overlayDialog.show();
   }

   public void enableView() {
      // The isShowing check lets enableView be called any number of times.
      if (overlayDialog.isShowing()) {
         overlayDialog.dismiss();
      }
   }

   public boolean isViewEnabled() {
      return !overlayDialog.isShowing();
   }
}
