package com.synerix.ihomecam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The launch screen's view; it shows the app version.
 */
public class Splash extends TextView {
    public Splash(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVersion(String version) {
        setText(version);
    }
}
