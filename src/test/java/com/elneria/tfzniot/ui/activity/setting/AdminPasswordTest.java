package com.elneria.tfzniot.ui.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.AppRun;
import host.CloudSteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings → 密码管理: the gateway's admin password changed at the cloud (adminPwdChange), then in the DB. */
@RunWith(RobolectricTestRunner.class)
public class AdminPasswordTest {
    private String zkId;
    private ModifyPwdActivity screen;

    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
        HomeActivity home = AppRun.startConnected();
        // The cloud knows the gateway by its dev_key in Des3 form, and passwords are compared in
        // that encoded form too.
        zkId = Des3.encode(BoniApplication.getInstance().dev_key);
        AppRun.cloud.addGateway(zkId, Des3.encode("123456"));
        Activity setting = CloudSteps.tab(home, R.id.ic_setting);
        CloudSteps.tapRow((ListView) setting.findViewById(R.id.setting_list2), 0);
        screen = AppRun.follow(ModifyPwdActivity.class);
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void theRightOldPasswordChangesItAtTheCloudAndInTheApp() throws Exception {
        // With the right old password and a matching repeat, both the cloud and the DB end up
        // holding the encoded new password, and the screen then finishes.
        save("123456", "654321", "654321");
        assertTrue(AppRun.waitFor(() -> AppRun.popupTexts().contains("密码修改成功"), 5000));
        assertEquals(Des3.encode("654321"), AppRun.cloud.adminPwd(zkId));
        assertEquals(Des3.encode("654321"), DBManager.getInstance().qryZkPwdId(BoniApplication.getInstance().dev_key));
        assertTrue(AppRun.waitFor(() -> screen.isFinishing(), 3000));
    }

    @Test
    public void aWrongOldPasswordOrAMismatchedRepeatChangesNothing() throws Exception {
        // A repeat that differs from the new password is rejected at once with a popup.
        save("123456", "654321", "654320");
        assertTrue(AppRun.popupTexts().contains("两次输入密码不一致"));

        // A wrong old password gets as far as the 修改密码 progress dialog. Once that closes, the
        // cloud still holds 123456, the DB value is still empty and the screen stays open.
        save("111111", "654321", "654321");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.dialogTexts(progress).contains("修改密码"));
        assertTrue(AppRun.waitFor(() -> !progress.isShowing(), 5000));
        assertEquals(Des3.encode("123456"), AppRun.cloud.adminPwd(zkId));
        assertEquals("", DBManager.getInstance().qryZkPwdId(BoniApplication.getInstance().dev_key));
        assertFalse(screen.isFinishing());
    }

    /**
     * Sets the old, new and repeated password as text, then clicks the view labelled 保存 in the
     * screen's window.
     */
    private void save(String old, String pwd, String again) {
        ((EditText) screen.findViewById(R.id.old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.new_pwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.re_new_pwd)).setText(again);
        AppRun.click(screen.getWindow().getDecorView(), "保存");
    }
}
