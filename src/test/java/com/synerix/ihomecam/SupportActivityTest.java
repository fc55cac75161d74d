/*
 * Checks the support screen's links and the two screens it leads to. Each icon and its label must
 * start the same target: a browser view for the website, SendmailActivity for mail and FAQActivity
 * for the FAQ. The address icon starts nothing. SendmailActivity must hand on a SENDTO intent and
 * finish, and FAQActivity must show its FAQ string.
 */
package com.synerix.ihomecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.surveillance.ihomecam.R;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {
    @Test
    public void eachIconAndLabelStartsItsTarget() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        int[][] pairs = {{R.id.iconwebsite, R.id.txtwebsite}, {R.id.iconemail, R.id.txtemail}, {R.id.iconfaqs, R.id.txtfaqs}};
        // null marks the website pair, which is checked by action and data instead of by class
        // name.
        String[] targets = {null, SendmailActivity.class.getName(), FAQActivity.class.getName()};
        for (int i = 0; i < pairs.length; i++) {
            for (int id : pairs[i]) {
                support.findViewById(id).performClick();
                // getNextStartedActivity takes the intent off the queue, so each click is checked
                // only against what it started.
                Intent started = shadowOf(support).getNextStartedActivity();
                if (targets[i] == null) {
                    assertEquals(Intent.ACTION_VIEW, started.getAction());
                    assertEquals("http://www.camvendor.example", started.getDataString());
                } else
                    assertEquals(targets[i], started.getComponent().getClassName());
            }
        }
        support.findViewById(R.id.iconaddr).performClick();
        // The address icon starts no activity.
        assertNull(shadowOf(support).getNextStartedActivity());
    }

    @Test
    public void sendmailHandsOnAMailtoAndFaqShowsItsText() {
        SendmailActivity mail = Robolectric.buildActivity(SendmailActivity.class).setup().get();
        Intent started = shadowOf(mail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("mailto:support@camvendor.example", started.getDataString());
        // It finishes right after handing on the mail.
        assertTrue(mail.isFinishing());

        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        assertEquals(faq.getString(R.string.txtFaqText), ((TextView) faq.findViewById(R.id.txtFaq)).getText().toString());
    }
}
