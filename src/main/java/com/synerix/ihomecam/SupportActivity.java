/*
 * Shows the support screen and sends each of its clickable entries to the website, the mail screen
 * or the FAQ screen.
 */
package com.synerix.ihomecam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import tw.com.surveillance.ihomecam.R;

public class SupportActivity extends AppCompatActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_viewer);
    }

    /**
     * Click handler shared by the icon and text of each entry. The website opens through
     * ACTION_VIEW, and the address icon or any other id does nothing. Exceptions, such as no app
     * being able to show the page, are dropped.
     */
    public void onSupportButtonClicked(View view) {

        try {
            Intent nextActivity = new Intent();
            Intent nextWeb = new Intent(
                    Intent.ACTION_VIEW).setData(Uri.parse("http://www.camvendor.example"));
            switch (view.getId()) {
                case R.id.iconwebsite:
                case R.id.txtwebsite:
                    startActivity(nextWeb);
                    break;
                case R.id.iconemail:
                case R.id.txtemail:
                    nextActivity.setClass(this, SendmailActivity.class);
                    startActivity(nextActivity);
                    break;
                case R.id.iconfaqs:
                case R.id.txtfaqs:
                    nextActivity.setClass(this, FAQActivity.class);
                    startActivity(nextActivity);
                    break;
                case R.id.iconaddr:
                    return;

            }
        } catch (Exception e) {
        }
    }
}
