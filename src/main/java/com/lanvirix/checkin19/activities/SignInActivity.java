package com.lanvirix.checkin19.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.asynctask.LoginAsyncTask;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.helpers.LoginHelper;
import com.lanvirix.checkin19.models.LoginModel;
import com.lanvirix.checkin19.models.UserModel;

/**
 * Launcher screen. Signs in with email and password; LoginAsyncTask stores the token and profile
 * before calling back, and success goes on to the place choice through LoginHelper.
 */
public class SignInActivity extends BaseActivity implements LoginAsyncTask.OnLoginFallback {
   private EditText edtEmail,
   edtPassword;
   private ProgressBar progressBar;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_sign_in);
      edtEmail = findViewById(R.id.edt_email);
      edtPassword = findViewById(R.id.edt_password);
      progressBar = findViewById(R.id.progress_bar);
      Button signInButton = findViewById(R.id.btn_sign_in);
      signInButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            signIn();
         }
      });

      TextView signUpTV = findViewById(R.id.tv_sign_up);
      signUpTV.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            startActivity(new Intent(SignInActivity.this, DKDiaDiem1Activity.class));
         }
      });
   }

   @Override
   protected String getScreenName() {
      return "SignInActivity";
   }

   public void signIn() {
      String email = edtEmail.getText().toString().trim();
      String password = edtPassword.getText().toString();
      // The overlay goes up before the task starts; without internet the task reports
      // onFailedToLogin from execute itself, which takes it down again.
      progressBar.setVisibility(View.VISIBLE);
      disableView();
      new LoginAsyncTask(this).execute(new LoginModel(email, password));
   }

   @Override
   public void onLoginSuccessfully(boolean isSuccess, UserModel userModel) {
      progressBar.setVisibility(View.INVISIBLE);
      enableView();
      LoginHelper.onLoginSuccessfully(this);
   }

   @Override
   public void onFailedToLogin(String message) {
      progressBar.setVisibility(View.INVISIBLE);
      enableView();
      Utils.showAlertDialog(this, "Lỗi đăng nhập", message);
   }
}
