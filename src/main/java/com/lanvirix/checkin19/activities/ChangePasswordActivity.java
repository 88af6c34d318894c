/*
 * Lets the user change their password: the button reads the three fields, checks them, then runs
 * ChangePasswordAsyncTask with this activity as its callback. While the task runs, a progress bar
 * shows and disableView blocks the screen; onSuccessfully or onFailed hides the bar, re-enables
 * the view and shows the server's message in an alert.
 */
package com.lanvirix.checkin19.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.asynctask.ChangePasswordAsyncTask;
import com.lanvirix.checkin19.common.Utils;

public class ChangePasswordActivity extends BaseActivity implements ChangePasswordAsyncTask.OnChangePasswordFallback {
   private EditText edtCurrentPassword,
   edtNewPassword,
   edtConfirmPassword;
   private ProgressBar progressBar;
   private String currentPassword,
   newPassword,
   confirmPassword;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_change_password);
      edtCurrentPassword = findViewById(R.id.edt_current_password);
      edtNewPassword = findViewById(R.id.edt_new_password);
      edtConfirmPassword = findViewById(R.id.edt_confirm_password);
      progressBar = findViewById(R.id.progress_bar);
      AppCompatButton changePasswordButton = findViewById(R.id.btn_change_password);
      changePasswordButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            changePassword();
         }
      });

      AppCompatImageButton backButton = findViewById(R.id.back_button);
      backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
         }
      });
   }
   @Override
   protected String getScreenName() {
      return "";
   }
   public void changePassword() {
      currentPassword = edtCurrentPassword.getText().toString();
      newPassword = edtNewPassword.getText().toString();
      confirmPassword = edtConfirmPassword.getText().toString();
      // A field holding only whitespace counts as empty, but it is the untrimmed text that is
      // compared and sent, so " a" and "a" differ.
      if("".equals(currentPassword.trim()) || "".equals(newPassword.trim()) || "".equals(confirmPassword.trim())) {
         Utils.showAlertDialog(ChangePasswordActivity.this, "Lỗi đổi mật khẩu", "Hãy điền đầy đủ thông tin đổi mật khẩu!");
      } else {
         // The new password must match its confirmation exactly, case and spaces included, before
         // any request goes out.
         if(!newPassword.equals(confirmPassword)) {
            Utils.showAlertDialog(ChangePasswordActivity.this, "Lỗi đổi mật khẩu", "Mật khẩu mới không giống nhau.");
         } else {
            // The progress bar and overlay stay up until one of the two callbacks below clears
            // them.
            progressBar.setVisibility(View.VISIBLE);
            disableView();
            ChangePasswordAsyncTask.GetChangePassParams params = new ChangePasswordAsyncTask.GetChangePassParams(currentPassword, newPassword);
            // The activity serves as the task's callback, since it implements
            // OnChangePasswordFallback.
            new ChangePasswordAsyncTask(this, this).execute(params);

         }
      }

   }

   private void enableScreen() {
      progressBar.setVisibility(View.INVISIBLE);
      enableView();
   }

   private void disableScreen() {
      progressBar.setVisibility(View.VISIBLE);
      disableView();
   }

   /**
    * The fields are cleared and the message shown whatever isSuccess holds, so the server's
    * message alone tells the user the outcome.
    */
   @Override
   public void onSuccessfully(boolean isSuccess, String message) {
      progressBar.setVisibility(View.INVISIBLE);
      enableView();
      Utils.showAlertDialog(ChangePasswordActivity.this, "Thông báo", message);
      edtCurrentPassword.setText("");
      edtNewPassword.setText("");
      edtConfirmPassword.setText("");
   }

   /**
    * On failure the typed passwords are kept so the user can correct them.
    */
   @Override
   public void onFailed(String errorMessage) {
      progressBar.setVisibility(View.INVISIBLE);
      enableView();
      Utils.showAlertDialog(ChangePasswordActivity.this, "Lỗi", errorMessage);
   }
}
