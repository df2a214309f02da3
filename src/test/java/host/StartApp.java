package host;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start under Robolectric, with the gateway and cloud stand-ins running on 127.0.0.1:
 * prints what each screen shows. Run it with the README's start command (not part of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @After
    public void tearDown() {
        // Runs whether run passes or throws.
        AppRun.stop();
    }

    @Test
    public void run() throws Exception {
        AppRun.standIns();
        HomeActivity home = AppRun.start();
        AppRun.service(ControlService.class);
        // Waits up to 3000 ms for a dialog before the first screen is printed.
        AppRun.waitFor(() -> AppRun.shownDialog() != null, 3000);
        show("Scenes", home);
        AppRun.connect();
        System.out.println("== connected: " + connection(home));
        int[] tabs = {R.id.ic_control, R.id.ic_running, R.id.ic_setting};
        String[] names = {"Devices", "Running", "Settings"};
        // names[i] labels tabs[i]; the click goes to each tab icon's parent view, not the icon.
        for (int i = 0; i < tabs.length; i++) {
            ((View) home.findViewById(tabs[i]).getParent()).performClick();
            AppRun.waitFor(() -> false, 500);
            show(names[i], home);
        }
    }

    /** The connect button's icon and status on the current tab. */
    private static String connection(HomeActivity home) {
        // ShadowTabGroup makes getCurrentActivity answer from the LocalActivityManager, so this is
        // the tab now shown.
        View btn = home.getCurrentActivity().findViewById(R.id.bony_connect_btn);
        int icon = Shadows.shadowOf(btn.findViewById(R.id.connect_img).getBackground()).getCreatedFromResId();
        CharSequence status = ((android.widget.TextView) btn.findViewById(R.id.connect_status)).getText();
        // Prints the icon's resource entry name, adding a space and the status only when the
        // status is not empty.
        return home.getResources().getResourceEntryName(icon) + (status.length() > 0 ? " " + status : "");
    }

    private static void show(String screen, Activity activity) {
        System.out.println("== " + screen + ": " + String.join(" | ", AppRun.texts(activity)));
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one still showing is printed.
        if (d != null && d.isShowing()) {
            System.out.println("   dialog: " + String.join(" | ", AppRun.dialogTexts(d)));
        }
    }
}
