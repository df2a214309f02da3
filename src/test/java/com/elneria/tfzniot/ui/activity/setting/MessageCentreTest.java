package com.elneria.tfzniot.ui.activity.setting;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import host.AppRun;
import host.CloudSteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings → 消息: the message centre's tabs (getDevMessHistory), pull-to-refresh and the next page by the last server_id. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void theAlarmTabPagesDownByTheLastIdAndAPullShowsTheNewestAgain() throws Exception {
        HomeActivity home = AppRun.startConnected();
        String zkId = Des3.encode(BoniApplication.getInstance().dev_key);
        AppRun.cloud.addGateway(zkId, Des3.encode("123456"));
        // Alarms 报警1 to 报警12 are given steadily later time stamps, so 报警12 is the newest and 报警1
        // lands on the last page.
        for (int i = 1; i <= 12; i++) {
            AppRun.cloud.addMessage(zkId, "alarm", "报警" + i, "2026-01-01 10:00:" + (10 + i));
        }
        AppRun.cloud.addMessage(zkId, "mess", "网关已升级", "2026-01-02 09:30:00");
        Activity setting = CloudSteps.tab(home, R.id.ic_setting);
        AppRun.click(setting.getWindow().getDecorView(), "消息");
        MessageListActivity centre = AppRun.follow(MessageListActivity.class);
        RecyclerView alarms = centre.findViewById(R.id.msg_list_rv); // the first tab's list
        assertTrue(AppRun.waitFor(() -> AppRun.texts(centre).contains("报警12"), 5000));
        List<String> shown = AppRun.texts(centre);
        assertTrue(shown.containsAll(Arrays.asList("报警", "通知", "预警", "物业", "家庭", "2026-01-01", "10:00:22", "来源：当前主机")));
        assertTrue(shown.contains("网关已升级")); // on the notice tab's page, beside the alarm tab's
        // A page holds ten alarms, 报警12 down to 报警3, plus the loading row, so 报警1 is not shown
        // yet.
        assertEquals(11, alarms.getAdapter().getItemCount()); // ten alarms and the loading row
        assertFalse(shown.contains("报警1"));

        drag(alarms, -3000); // up to the end of the page: the next one, below the last id
        // The next page adds the last two alarms, so the count goes from 11 to 13; lastPageId is
        // 3, matching 报警3, the last alarm on the first page.
        assertTrue(AppRun.waitFor(() -> alarms.getAdapter().getItemCount() == 13, 5000));
        assertTrue(AppRun.cloud.lastRequest("cust/getDevMessHistory.do").contains("\"orderBy\":\"down\",\"mess_type\":\"alarm\",\"lastPageId\":\"3\""));
        drag(alarms, -3000);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(centre).contains("报警1"), 5000));

        // This alarm is added after the list has loaded, so only a refresh can bring it in.
        AppRun.cloud.addMessage(zkId, "alarm", "门磁报警", null);
        alarms.scrollToPosition(0); // back at the top
        // Pull-to-refresh only starts once the list can no longer scroll up, so this waits until
        // the list is at its top.
        AppRun.waitFor(() -> !alarms.canScrollVertically(-1), 2000);
        SwipeRefreshLayout pull = centre.findViewById(R.id.refresh_layout);
        // Drags down at most three times and stops as soon as the layout reports that it is
        // refreshing.
        for (int i = 0; i < 3 && !pull.isRefreshing(); i++) {
            drag(alarms, 3000); // pull to refresh (again while a fling of the list still takes the touch)
        }
        assertTrue(pull.isRefreshing());
        assertTrue(AppRun.waitFor(() -> CloudSteps.endViewAnimations(pull) > 0, 2000));
        assertTrue(AppRun.waitFor(() -> AppRun.texts(centre).contains("门磁报警"), 5000));
        // After the refresh the list is back to a single page of ten newest alarms plus the
        // loading row; the rows paged in earlier are gone.
        assertEquals(11, alarms.getAdapter().getItemCount()); // ten newest and the loading row
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void withTheCloudDownTheCentreSaysThereAreNoMessages() throws Exception {
        HomeActivity home = AppRun.startConnected();
        AppRun.cloud.stop();
        Activity setting = CloudSteps.tab(home, R.id.ic_setting);
        AppRun.click(setting.getWindow().getDecorView(), "消息");
        MessageListActivity centre = AppRun.follow(MessageListActivity.class);
        // With the cloud stopped, the centre shows 暂无消息 and is not left refreshing.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(centre).contains("暂无消息"), 5000));
        assertFalse(((SwipeRefreshLayout) centre.findViewById(R.id.refresh_layout)).isRefreshing());
    }

    /** A finger dragged dy pixels over v, from one end. */
    private static void drag(View v, int dy) throws Exception {
        // All events share one down time; the moves are 10 ms apart and the lift comes 200 ms
        // after the down.
        long t = SystemClock.uptimeMillis();
        // A negative dy starts 10 px above the bottom edge and moves up, toward the end of the
        // list; a positive dy starts 10 px below the top and moves down, which is the
        // pull-to-refresh gesture. For example, dy -3000 on a view 1000 px high starts at y 990
        // and ends at -2010.
        float x = v.getWidth() / 2f, y = dy < 0 ? v.getHeight() - 10 : 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten equal steps, each a tenth of dy.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        // v must be a RecyclerView for this cast; waiting for the idle state lets any fling finish
        // before the caller checks the list.
        AppRun.waitFor(() -> ((RecyclerView) v).getScrollState() == RecyclerView.SCROLL_STATE_IDLE, 2000);
    }
}
