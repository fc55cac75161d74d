package com.synerix.ihomecam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mars.cloud.Tools;

/**
 * Hands a mail to the support address over to the mail app, then closes.
 */
public class SendmailActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@camvendor.example")));
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() { }.getClass());
        }
        finish();
    }
}
