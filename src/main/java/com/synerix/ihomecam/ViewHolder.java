/*
 * Keeps one row's text view and check box, both null until set.
 */
package com.synerix.ihomecam;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolder {
    public TextView tv = null;
    public CheckBox cb = null;
}
