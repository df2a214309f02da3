/*
 * Checks the services the app starts. A crash is written to a log that LogUploadService sends to
 * the cloud once the cloud is reachable. HomeActivity starts ControlService and TaichuanService,
 * and a boot broadcast reaches StartPhoneService, which starts nothing under the given alert
 * settings. Robolectric's shadow application records started services and broadcasts, and the
 * tests read those records. Only LogUploadService is actually run, by hand, in nextStart.
 */
package com.elneria.tfzniot.service;

import android.app.Application;
import android.content.Intent;

import com.elneria.tfzniot.utils.CrashHandler;
import com.elneria.tfzniot.utils.SystemPreference;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.AppRun;
import standin.gateway.GatewayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartUpServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    /** The services started so far, by class name. */
    private List<String> started() {
        List<String> names = new ArrayList<String>();
        for (Intent i : Shadows.shadowOf(app).getAllStartedServices()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** A start of the app runs the LogUploadService that BoniApplication.onCreate starts, until it stops itself. */
    private void nextStart() throws Exception {
        Intent upload = null;
        // If LogUploadService was started more than once, the last recorded intent is used.
        for (Intent i : Shadows.shadowOf(app).getAllStartedServices()) {
            if (LogUploadService.class.getName().equals(i.getComponent().getClassName())) {
                upload = i;
            }
        }
        // create followed by startCommand(flags 0, startId 1) runs the service as the system
        // would. The 10 s wait covers the network upload before the service stops itself.
        ServiceController<LogUploadService> c = Robolectric.buildService(LogUploadService.class, upload).create().startCommand(0, 1);
        assertTrue(AppRun.waitFor(() -> Shadows.shadowOf(c.get()).isStoppedBySelf(), 10000));
    }

    @Test
    public void aCrashIsLoggedAndTheNextStartThatReachesTheCloudUploadsIt() throws Exception {
        // The exception goes uncaught on the worker thread; join ensures the handler has run
        // before the log directory is read.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "worker");
        worker.start();
        worker.join();
        File[] logs = CrashHandler.getLogDir(app).listFiles();
        assertEquals(1, logs.length);

        // With the cloud stopped the upload cannot succeed, and the log file must still exist
        // afterward.
        AppRun.cloud.stop();
        nextStart();
        assertTrue(logs[0].exists());

        // With the cloud back, the next start uploads the file under its own name with the stack
        // trace as content and then empties the directory.
        AppRun.cloud.start(8989, 3345, "127.0.0.1", GatewayServer.DEFAULT_PORT);
        nextStart();
        List<JsonObject> got = AppRun.cloud.logUploads.received();
        assertEquals(1, got.size());
        assertEquals(logs[0].getName(), got.get(0).get("file_name").getAsString());
        assertTrue(got.get(0).get("content").getAsString().contains("java.lang.IllegalStateException: boom"));
        assertEquals(0, CrashHandler.getLogDir(app).listFiles().length);
    }

    @Test
    public void homeStartsControlServiceAndTaichuanService() {
        AppRun.start();
        List<String> names = started();
        assertTrue(names.contains(ControlService.class.getName()));
        assertTrue(names.contains(TaichuanService.class.getName()));
    }

    @Test
    public void bootCompletedReachesStartPhoneServiceWhichStartsNothing() {
        // These alert settings are in place when the boot broadcast arrives, yet no service or
        // activity is started.
        SystemPreference.setString(app, "alertSettings", "1");
        SystemPreference.setString(app, "settingsHours", "7");
        SystemPreference.setString(app, "settingsMins", "30");
        // Clearing first makes started() reflect only what the boot broadcast caused.
        Shadows.shadowOf(app).clearStartedServices();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The manifest must route BOOT_COMPLETED to StartPhoneService as its first receiver.
        assertEquals(StartPhoneService.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        app.sendBroadcast(boot);
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        assertTrue(started().isEmpty());
    }
}
