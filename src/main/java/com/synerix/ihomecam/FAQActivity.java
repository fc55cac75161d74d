/*
 * Shows the FAQ screen by inflating its layout; it holds no state and starts nothing.
 */
package com.synerix.ihomecam;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tw.com.surveillance.ihomecam.R;

/**
 * Shows the FAQ text.
 */
public class FAQActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);
    }
}
