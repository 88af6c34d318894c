package com.lanvirix.checkin19.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.models.PlaceModel;

import java.util.Collections;

/**
 * Scans one ticket QR code and returns it to the caller: "uuid" (the ticket code), "id_tokhai"
 * and the "typeCheckIn" it was opened with (0 info, 1 check-in, 2 check-out). The manual-entry
 * button opens CheckInByTicketActivity over this screen instead.
 */
public class SimpleScannerActivity extends BaseActivity {
   private DecoratedBarcodeView barcodeView;
   /**
    * Absent in info mode, and then only passed on as null.
    */
   private PlaceModel placeSelected;
   private int typeCheckIn = 0;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_simple_scanner);
      barcodeView = findViewById(R.id.barcode_scanner);
      Button nhapMaButton = findViewById(R.id.btn_nhap_ma);

      Bundle b = getIntent().getExtras();
      if (b != null) {
         placeSelected = (PlaceModel) b.getSerializable("placeSelected");
         typeCheckIn = b.getInt("typeCheckIn", 0);
      }

      barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
      barcodeView.setStatusText("Đưa mã QR vào khung để quét");
      // One code per opening: the first decoded text ends this screen.
      barcodeView.decodeSingle(new BarcodeCallback() {
         @Override
         public void barcodeResult(BarcodeResult result) {
            handleResult(result.getText());
         }
      });

      nhapMaButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            nhapMa();
         }
      });
   }

   /**
    * The camera starts only with the permission, which HomeActivity and HomeFragment ask for;
    * without it the screen stays open for manual entry.
    */
   @Override
   protected void onResume() {
      super.onResume();
      if (hasCameraPermission()) {
         barcodeView.resume();
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      barcodeView.pause();
   }

   private boolean hasCameraPermission() {
      return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
   }

   /**
    * The result callback of a scan: the decoded text is the ticket code. id_tokhai stays "", as
    * no code is read as one.
    */
   public void handleResult(String text) {
      Intent intent = new Intent();
      intent.putExtra("uuid", text == null ? "" : text);
      intent.putExtra("id_tokhai", "");
      intent.putExtra("typeCheckIn", typeCheckIn);
      setResult(RESULT_OK, intent);
      finish();
   }

   /**
    * The ticket screen makes its own request and opens the result screen, so the scanner stays
    * below it: returning from there comes back to scanning, and the caller gets no empty result.
    */
   public void nhapMa() {
      Intent intent = new Intent(this, CheckInByTicketActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("placeSelected", placeSelected);
      bundle.putInt("typeCheckIn", typeCheckIn);
      intent.putExtras(bundle);
      startActivity(intent);
   }

   @Override
   protected String getScreenName() {
      return "SimpleScannerActivity";
   }
}
