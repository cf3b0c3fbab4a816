/*
 * Drives login and sign-up from the mine tab through Robolectric against the test server.
 * openLogin keeps the intent that started LoginActivity, so a test can hand the login result back
 * to MainActivity with receiveResult. Successful logins are checked both in the DBUtils store and
 * on the mine tab. Sign-up is driven field by field while the enabled state of its button is
 * watched. The clock is advanced to end the SMS code countdown, a district is chosen from its
 * dialog, and the new account then logs in.
 */
package com.net.sordy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.net.sordy.activity.LoginActivity;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.activity.account.SignUpActivity;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.utils.DBUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import net.ralverex.gouwuapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login from the mine tab and sign-up from the login. */
public class LoginTest extends AppTestBase {
    /**
     * Kept after openLogin so a test can return the login result to the same MainActivity with the
     * same intent.
     */
    private MainActivity main;
    private Intent loginIntent;

    private LoginActivity openLogin() {
        main = launch();
        // The mine tab shows the not-logged-in panel before any login.
        main.findViewById(R.id.linejoin).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_not_logined).getVisibility());
        main.findViewById(R.id.personal_login_button).performClick();
        // peek keeps the intent queued for follow below while saving it for receiveResult.
        loginIntent = shadowOf(main).peekNextStartedActivity();
        return follow(main, LoginActivity.class);
    }

    /**
     * Fills both fields and clicks login; the outcome shows up as a toast polled by the caller.
     */
    private static void logIn(LoginActivity login, String user, String pwd) {
        ((EditText) login.findViewById(R.id.edit_uid)).setText(user);
        ((EditText) login.findViewById(R.id.edit_psw)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void loginSavesTheAccountAndTheMineTabShowsIt() {
        LoginActivity login = openLogin();
        logIn(login, "13800000001", "pass1234");
        waitForToast("登录成功");

        // A good login stores the account in DBUtils, sets the current user name, and finishes
        // with result code 20001 and the uid extra.
        UserInfo saved = DBUtils.getUserInfo();
        assertEquals("13800000001", saved.getUsername());
        assertEquals("pass1234", saved.getPwd());
        assertEquals("13800000001", IntelComInfo.username);
        assertTrue(login.isFinishing());
        assertEquals(20001, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        assertEquals("13800000001", result.getStringExtra("uid"));

        // Passing that result back switches the mine tab to its logged-in panel showing the uid.
        shadowOf(main).receiveResult(loginIntent, 20001, result);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_logined).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_not_logined).getVisibility());
        assertEquals("13800000001", text(main.getWindow().getDecorView(), R.id.tv_uid));
    }

    @Test
    public void loginRejectsEmptyFieldsWrongPasswordAndDisabledAccount() {
        LoginActivity login = openLogin();
        // Each bad attempt gets its own toast, in this order: empty account, empty password, wrong
        // password, disabled account. No attempt saves an account or closes the login screen.
        logIn(login, "", "pass1234");
        waitForToast("请输入账号");
        logIn(login, "13800000001", "");
        waitForToast("请输入密码");
        logIn(login, "13800000001", "wrong");
        waitForToast("账号或密码错误");
        logIn(login, "13800000003", "off12345");
        waitForToast("账号被禁用了，请联系管理员");
        assertNull(DBUtils.getUserInfo());
        assertFalse(login.isFinishing());
    }

    @Test
    public void signUpWithDistrictAndSmsCodeThenLogIn() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_quick_sign_up).performClick();
        // Opens sign-up from the login screen's quick sign-up link.
        final SignUpActivity signUp = follow(login, SignUpActivity.class);
        final View root = signUp.getWindow().getDecorView();
        View signUpButton = signUp.findViewById(R.id.btn_sign_up);
        final String mobile = "13900000009";

        ((EditText) signUp.findViewById(R.id.txtsjh)).setText("1390000000");
        ((EditText) signUp.findViewById(R.id.txtpwd)).setText("new12345");
        ((EditText) signUp.findViewById(R.id.txtyzm)).setText("1");
        // With a 10-digit number the button stays disabled, even though the password and code
        // fields are filled.
        assertFalse("10 digits", signUpButton.isEnabled());

        ((EditText) signUp.findViewById(R.id.txtsjh)).setText(mobile);
        // Requesting a code starts a 60-second countdown on the code button and disables it.
        signUp.findViewById(R.id.btngetyzm).performClick();
        waitForToast("验证码证码已发送,请注意查收");
        assertEquals("60秒后重新获取", text(root, R.id.btngetyzm));
        assertFalse(signUp.findViewById(R.id.btngetyzm).isEnabled());
        // 61 seconds of looper clock lets the countdown run out, and the button becomes enabled
        // again with its re-request text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取验证码", text(root, R.id.btngetyzm));
        assertTrue(signUp.findViewById(R.id.btngetyzm).isEnabled());

        ((EditText) signUp.findViewById(R.id.txtyzm)).setText(server.lastSmsCode(mobile));
        // The button is enabled only while number, password and code are all filled; clearing the
        // password disables it again.
        assertTrue(signUpButton.isEnabled());
        ((EditText) signUp.findViewById(R.id.txtpwd)).setText("");
        assertFalse("no password", signUpButton.isEnabled());
        ((EditText) signUp.findViewById(R.id.txtpwd)).setText("new12345");
        // Even with valid fields, the first submit is refused until a district is chosen.
        signUpButton.performClick();
        waitForToast("请选择你所在区县");

        waitFor("district list", new Callable<Boolean>() {
            public Boolean call() {
                // The district row gets its click listener only once the district list has loaded,
                // so the poll waits for the listener.
                return signUp.findViewById(R.id.layout_mine_gender).hasOnClickListeners();
            }
        });
        signUp.findViewById(R.id.layout_mine_gender).performClick();
        AlertDialog districts = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, districts.getListView().getAdapter().getCount());
        // The dialog lists four districts; item 2 is chosen and its name is shown in the row.
        shadowOf(districts).clickOnItem(2);
        assertEquals("朝阳区", text(root, R.id.txtgender));

        // With a district set, sign-up succeeds and opens LoginActivity, where the new account and
        // password log in.
        signUpButton.performClick();
        waitForToast("现在就去登录");
        LoginActivity again = follow(signUp, LoginActivity.class);
        logIn(again, mobile, "new12345");
        waitForToast("登录成功");
    }
}
