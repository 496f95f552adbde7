/*
 * Launches from the splash screen with nobody signed in. It checks that the main screen is opened
 * with the from_splash extra, and that it shows the login-required panel whose text ends with the
 * to_save_notes string.
 */
package com.dalrirex.virtualdiary;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void launcherWithNobodyLoggedEndsOnLoginRequired() throws Exception {
        MainActivity main = startFromSplash();

        assertTrue(main.getIntent().getBooleanExtra("from_splash", false));
        View loginRequired = main.findViewById(R.id.contentLoginRequired);
        assertEquals(View.VISIBLE, loginRequired.getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.textLoginRequired)).getText().toString()
                .endsWith(main.getString(R.string.to_save_notes)));
    }
}
