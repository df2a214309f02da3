/*
 * Checks the health tile, position 0 on the Scenes tab, which opens PM25Activity. That screen
 * draws the gateway's PM2.5 history as one line chart per day in a ViewPager. Tests fix the local
 * hour by changing the default time zone, so it is known which readings fall on "今天" and which on
 * "昨天". tearDown puts back the zone saved in the field. The helpers read the page count from the
 * pager's adapter and find each page's fragment by the tag FragmentPagerAdapter gives it. They
 * then collect the positive y values of the chart's first line.
 */
package com.elneria.tfzniot.ui.activity.contextual;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import host.AppRun;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PM25Test {
    /**
     * Captured when the test instance is built, before localHour changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
    }

    @After
    public void tearDown() {
        AppRun.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void theHealthTileShowsTodaysHistoryFromTheGatewayAsALineChart() throws Exception {
        // At 12:xx local time the three readings all fall on today, so one page is expected.
        localHour(12);
        AppRun.gateway.setPm25History(35, 40, 52);
        PM25Activity pm25 = openHealthTile();
        assertTrue(AppRun.waitFor(() -> pages(pm25) == 1, 5000));
        LineChartData chart = chart(pm25, 0);
        assertEquals("今天", chart.getAxisXBottom().getName());
        // The last argument to setPm25History is plotted first, since readings lists newest first.
        assertEquals(Arrays.asList(52f, 40f, 35f), readings(chart));
    }

    @Test
    public void readingsFromBeforeMidnightGoToYesterdaysPage() throws Exception {
        // At 01:xx local time six readings span midnight, giving two pages. The test checks only
        // the ends and the total: 60 starts today's page, 10 ends yesterday's, and all 6 readings
        // appear.
        localHour(1);
        AppRun.gateway.setPm25History(10, 20, 30, 40, 50, 60);
        PM25Activity pm25 = openHealthTile();
        assertTrue(AppRun.waitFor(() -> pages(pm25) == 2, 5000));
        assertEquals("昨天", chart(pm25, 0).getAxisXBottom().getName());
        assertEquals("今天", chart(pm25, 1).getAxisXBottom().getName());
        assertEquals(60f, readings(chart(pm25, 1)).get(0), 0f);
        List<Float> yesterday = readings(chart(pm25, 0));
        assertEquals(10f, yesterday.get(yesterday.size() - 1), 0f);
        assertEquals(6, yesterday.size() + readings(chart(pm25, 1)).size());
    }

    @Test
    public void withoutHistoryTheScreenSaysThereIsNoData() throws Exception {
        // No history was set, so the screen shows "暂无数据" and the pager has no adapter or an empty
        // one.
        PM25Activity pm25 = openHealthTile();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(pm25).contains("暂无数据"), 5000));
        assertEquals(0, pages(pm25));
    }

    @Test
    public void beforeTheSessionKeyIsAgreedTheTileAsksToNegotiateFirst() throws Exception {
        // No knownGateway here, so start asks about the gateway; cancelling that dialog leaves no
        // session key, and the tile then shows "请先协商" without starting any activity.
        HomeActivity app = AppRun.start();
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        ScenesTest.tile(app, 0).performClick();
        assertTrue(AppRun.popupTexts().contains("请先协商"));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    private static PM25Activity openHealthTile() throws Exception {
        // knownGateway must come before start so the connection completes without the question.
        AppRun.knownGateway();
        HomeActivity app = AppRun.start();
        assertTrue(AppRun.connected());
        ScenesTest.tile(app, 0).performClick();
        return AppRun.follow(PM25Activity.class);
    }

    /** Makes the local time of day hour:mm (the minutes stay the real ones). */
    private static void localHour(int hour) {
        // The offset maps the gap between the wanted hour and the UTC hour into -12..11. With hour
        // 1 and UTC hour 20: 1-20+12 = -7, -7 % 24 = -7, +24 = 17, 17 % 24 = 17, 17-12 = 5, giving
        // "GMT+05:00", and 20+5 wraps to 01.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((hour - utc + 12) % 24 + 24) % 24 - 12;
        // %+03d always writes a sign and at least two digits, as in +05 or -07, which is the form
        // the GMT zone id takes.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", offset)));
    }

    private static int pages(PM25Activity pm25) {
        ViewPager pager = (ViewPager) pm25.findViewById(R.id.pm25_pager);
        // Before the history arrives the pager has no adapter, which counts as 0 pages.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    private static LineChartData chart(PM25Activity pm25, int page) {
        // FragmentPagerAdapter tags each page's fragment "android:switcher:" + pager id + ":" +
        // position, so page 1 of the pager is found under its own tag.
        Fragment f = pm25.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pm25_pager + ":" + page);
        return ((LineChartView) f.getView().findViewById(R.id.pm25_view)).getLineChartData();
    }

    /** The plotted readings, newest first (the chart pads the other hours of the day with 0). */
    private static List<Float> readings(LineChartData chart) {
        List<Float> out = new ArrayList<Float>();
        for (PointValue p : chart.getLines().get(0).getValues()) {
            // Skipping every y of 0 drops the padding hours, so only actual readings are compared.
            if (p.getY() > 0) {
                out.add(p.getY());
            }
        }
        return out;
    }
}
