/*
 * Drives HomeActivity's version check at start against the cloud server AppRun runs. setVersion
 * changes the version code, name, APK URL and forced flag that the server reports. The first test
 * starts the app three times: with the installed code, where no offer appears; with a higher code,
 * where the offer is ignored through "忽略此版本"; and once more after that. The second test marks
 * version "2" as ignored in preferences but reports it as forced. It then checks that the offer
 * cannot be dismissed and that accepting it opens the APK URL. offer() finds the dialog by its
 * heading text.
 */
package com.elneria.tfzniot.ui.activity;

import android.app.Dialog;
import android.content.Intent;

import com.elneria.tfzniot.utils.SystemPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import host.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The update check HomeActivity makes at start (checkVersion, installed versionCode 1). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * The second test checks that the download intent carries exactly this string as its data.
     */
    private static final String APK = "http://127.0.0.1:8989/elneria/app-2.apk";

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void aNewerVersionIsOfferedUntilTheUserIgnoresIt() throws Exception {
        // Code "1" equals the installed versionCode, so waitFor must run out its 4000 ms without
        // an offer appearing.
        AppRun.cloud.setVersion("1", "1.0", APK, false);
        AppRun.start();
        assertFalse(AppRun.waitFor(() -> offer() != null, 4000));

        // Code "2" is higher than the installed 1, so this start must put up the offer.
        AppRun.cloud.setVersion("2", "1.1", APK, false);
        AppRun.start();
        assertTrue(AppRun.waitFor(() -> offer() != null, 6000));
        Dialog offer = offer();
        assertTrue(AppRun.dialogTexts(offer).containsAll(Arrays.asList("发现新版本 1.1", "立即更新", "以后再说")));
        // click returns true only if a view with that text was found and clicked.
        assertTrue(AppRun.click(offer.getWindow().getDecorView(), "忽略此版本"));

        AppRun.start();
        assertFalse(AppRun.waitFor(() -> offer() != null, 4000));
        // After ignoring, the request still sends the installed code "1" as last_versioncode, not
        // the ignored "2".
        assertTrue(AppRun.cloud.lastRequest("cust/checkVersion.do").contains("\"last_versioncode\":\"1\""));
    }

    @Test
    public void aForcedUpdateIsOfferedEvenWhenIgnoredAndCannotBeDismissed() throws Exception {
        // The "ignore" preference holds the very code the server reports, so only the forced flag
        // can bring the offer back.
        AppRun.cloud.setVersion("2", "2.0", APK, true);
        SystemPreference.setString(RuntimeEnvironment.getApplication(), "ignore", "2");
        HomeActivity home = AppRun.start();
        assertTrue(AppRun.waitFor(() -> offer() != null, 6000));
        Dialog offer = offer();
        // A forced offer leaves out the "以后再说" choice, and a back press leaves it showing.
        assertFalse(AppRun.dialogTexts(offer).contains("以后再说"));
        offer.onBackPressed();
        assertTrue(offer.isShowing());

        assertTrue(AppRun.click(offer.getWindow().getDecorView(), "立即更新"));
        // A one-slot array lets the lambda store the intent it finds, since a lambda may only
        // capture effectively final locals.
        Intent[] download = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is kept on the first
        // non-null result.
        assertTrue(AppRun.waitFor(() -> (download[0] = Shadows.shadowOf(home).getNextStartedActivity()) != null, 3000));
        assertEquals(Intent.ACTION_VIEW, download[0].getAction());
        assertEquals(APK, download[0].getDataString());
    }

    /** The update offer on screen (AutoUpdate's dialog), or null. */
    private static Dialog offer() {
        // getShownDialogs also holds dialogs that were dismissed, so only those still showing
        // count.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                for (String t : AppRun.dialogTexts(d)) {
                    if (t.startsWith("发现新版本")) {
                        return d;
                    }
                }
            }
        }
        return null;
    }
}
