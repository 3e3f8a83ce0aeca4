package com.ixdelio.readercheckpoint;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

/**
 * Scans a QR code with the camera and returns its text as "key", with the "push_details" it was
 * given. A cancelled scan returns no data.
 */
public class ScanAndSyncActivity extends AppCompatActivity {

    private final ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(new ScanContract(), result -> {
        if (result.getContents() != null) {
            Intent data = new Intent();
            data.putExtra("key", result.getContents());
            data.putExtra("push_details", getIntent().getStringExtra("push_details"));
            setResult(RESULT_OK, data);
        }
        finish();
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            scanLauncher.launch(new ScanOptions()
                    .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                    .setPrompt("Scan the QR code shown on your PC")
                    .setBeepEnabled(false));
        }
    }
}
