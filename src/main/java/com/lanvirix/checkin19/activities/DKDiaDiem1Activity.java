/*
 * Collects the new owner's name, email and password, passes them to SignUpAsyncTask and then waits
 * for one of its two callbacks. signUp copies the fields into members before it starts the task,
 * because the success callback sends those same values on to DKDiaDiem2Activity. On failure the
 * form stays open with an alert. disableView comes before the request, and each callback calls
 * enableView together with hiding the progress bar.
 */
package com.lanvirix.checkin19.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.asynctask.SignUpAsyncTask;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.models.SignUpModel;

/**
 * First registration step: creates the owner account. SignUpAsyncTask stores the token and
 * profile, then the place type step opens with the name, email and password, which
 * DKDiaDiem3Activity reads.
 */
public class DKDiaDiem1Activity extends BaseActivity implements SignUpAsyncTask.OnLoginFallback {
   private EditText edtFullName,
   edtEmail,
   edtPassword;
   private ProgressBar progressBar;
   /**
    * These are filled in signUp, so onLoginSuccessfully forwards exactly what was submitted and
    * not whatever the fields hold when the answer arrives.
    */
   private String fullName,
   email,
   password;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_dk_dia_diem1);
      edtFullName = findViewById(R.id.edt_full_name);
      edtEmail = findViewById(R.id.edt_email);
      edtPassword = findViewById(R.id.edt_password);
      progressBar = findViewById(R.id.progress_bar);
      Button signUpButton = findViewById(R.id.btn_sign_up);
      signUpButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            signUp();
         }
      });
   }

   @Override
   protected String getScreenName() {
      return "DKDiaDiem1Activity";
   }

   public void signUp() {
      // Name and email are trimmed, but the password is taken as typed, so leading or trailing
      // spaces count as part of it.
      fullName = edtFullName.getText().toString().trim();
      email = edtEmail.getText().toString().trim();
      password = edtPassword.getText().toString();
      progressBar.setVisibility(View.VISIBLE);
      disableView();
      new SignUpAsyncTask(this).execute(new SignUpModel(fullName, email, password));
   }

   /**
    * The account exists from here on, so this form is closed and Back from the next step returns
    * to sign-in.
    */
   @Override
   public void onLoginSuccessfully(boolean result) {
      progressBar.setVisibility(View.INVISIBLE);
      enableView();
      Intent intent = new Intent(this, DKDiaDiem2Activity.class);
      Bundle bundle = new Bundle();
      // These keys must match the ones DKDiaDiem2Activity reads from its extras, which it passes
      // on only when they are non-null.
      bundle.putString("name", fullName);
      bundle.putString("email", email);
      bundle.putString("password", password);
      intent.putExtras(bundle);
      startActivity(intent);
      finish();
   }

   @Override
   public void onFailedToLogin(String message) {
      // The typed values are left in the fields, so the user can correct them and tap the button
      // again to send a new request.
      progressBar.setVisibility(View.INVISIBLE);
      enableView();
      Utils.showAlertDialog(this, "Lỗi đăng ký", message);
   }
}
