/*
 * Checks the temporary-password screen, reached from the second row of the settings list, against
 * the cloud that AppRun runs. Each test registers a gateway with a Des3-encoded key and password,
 * opens TempPwdActivity and reads what its list and labels show. With password 123456, a generated
 * eight-digit code appears with its expiry, and it is listed when the screen is opened again. With
 * 654321, a 密码错误 popup appears and nothing is listed or shown.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.AppRun;
import host.CloudSteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings → 临时密码: the cloud's temporary passwords listed (getDynPassList) and made (genDynPass). */
@RunWith(RobolectricTestRunner.class)
public class TempPasswordTest {
    private Activity setting;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        HomeActivity home = AppRun.startConnected();
        setting = CloudSteps.tab(home, R.id.ic_setting);
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void aGeneratedPasswordIsShownWithItsExpiryAndListedNextTime() throws Exception {
        AppRun.cloud.addGateway(Des3.encode(BoniApplication.getInstance().dev_key), Des3.encode("123456"));
        TempPwdActivity screen = open();
        ListView list = screen.findViewById(R.id.pwd_list);
        // Waiting until the list request has reached the cloud means the empty count below is read
        // after the screen has asked for its list.
        assertTrue(AppRun.waitFor(() -> AppRun.cloud.lastRequest("cust/getDynPassList.do") != null, 5000));
        assertEquals(0, list.getAdapter().getCount());

        AppRun.click(screen.getWindow().getDecorView(), "生成临时密码");
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen).stream().anyMatch(t -> t.startsWith("有效时间截止:")), 5000));
        List<String> shown = AppRun.texts(screen);
        String pwd = ((TextView) screen.findViewById(R.id.new_temp_pwd)).getText().toString();
        // The code must be exactly eight digits and must also appear among the screen's texts.
        assertTrue(pwd, pwd.matches("\\d{8}") && shown.contains(pwd));

        TempPwdActivity again = open();
        ListView list2 = again.findViewById(R.id.pwd_list);
        assertTrue(AppRun.waitFor(() -> list2.getAdapter().getCount() == 1, 5000));
        String row = ((TextView) list2.getAdapter().getView(0, null, list2).findViewById(R.id.text_name)).getText().toString();
        // The row is the password followed by "  有效  " (two spaces, two characters, two spaces).
        // For an eight-digit password that prefix is 8 + 6 = 14 characters, so substring(14) is
        // the expiry, which must equal the one shown right after generating.
        assertTrue(row, row.startsWith(pwd + "  有效  ") && shown.contains("有效时间截止:" + row.substring(14)));
    }

    @Test
    public void withAPasswordTheCloudRejectsNothingIsListedOrMade() throws Exception {
        AppRun.cloud.addGateway(Des3.encode(BoniApplication.getInstance().dev_key), Des3.encode("654321"));
        TempPwdActivity screen = open();
        AppRun.click(screen.getWindow().getDecorView(), "生成临时密码");
        assertTrue(AppRun.waitFor(() -> AppRun.popupTexts().contains("密码错误"), 5000));
        assertEquals(0, ((ListView) screen.findViewById(R.id.pwd_list)).getAdapter().getCount());
        assertFalse(AppRun.texts(screen).stream().anyMatch(t -> t.startsWith("有效时间截止:")));
    }

    private TempPwdActivity open() throws Exception {
        // Index 1 of setting_list2 is the row that opens TempPwdActivity, and follow returns the
        // activity that tap started.
        CloudSteps.tapRow((ListView) setting.findViewById(R.id.setting_list2), 1);
        return AppRun.follow(TempPwdActivity.class);
    }
}
