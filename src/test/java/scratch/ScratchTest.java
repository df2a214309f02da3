package scratch;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.AppRun;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @After
    public void tearDown() { AppRun.stop(); }

    @Test public void r01() throws Exception { run(); }
    @Test public void r02() throws Exception { run(); }
    @Test public void r03() throws Exception { run(); }
    @Test public void r04() throws Exception { run(); }
    @Test public void r05() throws Exception { run(); }
    @Test public void r06() throws Exception { run(); }
    @Test public void r07() throws Exception { run(); }
    @Test public void r08() throws Exception { run(); }
    @Test public void r09() throws Exception { run(); }
    @Test public void r10() throws Exception { run(); }

    void run() throws Exception {
        AppRun.standIns();
        HomeActivity home = AppRun.start();
        AppRun.service(ControlService.class);
        assertTrue(AppRun.waitFor(() -> AppRun.shownDialog() != null && AppRun.dialogTexts(AppRun.shownDialog()).contains("发现新的中控主机，是否接入"), 12000));
        AppRun.click(AppRun.shownDialog().getWindow().getDecorView(), "连接");
        long t0 = System.currentTimeMillis();
        boolean ok = AppRun.waitFor(() -> BoniApplication.getInstance().isGettedDamKey, 12000);
        System.out.println("XX connected " + ok + " in " + (System.currentTimeMillis() - t0));
        // then several exchanges back to back
        for (int i = 0; i < 5; i++) {
            final int[] got = {0};
            android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper()) { public void handleMessage(android.os.Message m) { got[0] = m.what == 0 ? -1 : m.what; } };
            long t1 = System.currentTimeMillis();
            com.elneria.tfzniot.logic.ApiClient.querySecurity(h, 77, "127.0.0.1", 55555, 10086, BoniApplication.getInstance().zk);
            AppRun.waitFor(() -> got[0] != 0, 12000);
            System.out.println("XX query " + got[0] + " in " + (System.currentTimeMillis() - t1));
        }
    }
}
