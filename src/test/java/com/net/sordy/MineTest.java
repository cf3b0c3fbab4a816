/*
 * Drives the mine tab of MainActivity under Robolectric against the test server. Each test signs a
 * user in, opens the tab through mineTab, then clicks rows and checks views, toasts, the stored
 * user and what the server kept. Server answers arrive on other threads, so checks that depend on
 * them go through waitFor, waitForVipInfo or waitForToast. Toasts raised by a click's own input
 * checks are shown at once and are read with getTextOfLatestToast.
 */
package com.net.sordy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Binder;
import android.view.View;
import android.widget.EditText;

import com.android.internal.telephony.ITelephony;
import com.net.sordy.activity.FeedBackActivity;
import com.net.sordy.activity.LoginActivity;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.activity.ModifyPwd;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.utils.DBUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.Callable;

import net.ralverex.gouwuapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

/** The mine tab (account, VIP info, spending, logout, service number), password change, feedback. */
public class MineTest extends AppTestBase {
    /**
     * The VIP account, signed in with vip12345. Its member label is what waitForVipInfo waits for.
     */
    private static final String VIP = "13800000002";

    /**
     * Signs in, launches MainActivity and clicks linejoin, which shows the mine tab. Anything the
     * tab loads from the server still has to be awaited by the caller.
     */
    private MainActivity mineTab(String user, String pwd) {
        signIn(user, pwd);
        MainActivity main = launch();
        main.findViewById(R.id.linejoin).performClick();
        return main;
    }

    /**
     * Polls until tv_level shows the VIP label, which is set only once the user-info answer has
     * arrived. Tests wait on it before reading the spending line, or before changing the password
     * behind the app's back.
     */
    private void waitForVipInfo(final View root) {
        waitFor("user info", new Callable<Boolean>() {
            public Boolean call() {
                return text(root, R.id.tv_level).equals("VIP会员 9折");
            }
        });
    }

    @Test
    public void mineTabShowsAccountVipInfoAndSpendingThenLogsOut() {
        GoodsInfo goods = new GoodsInfo();
        goods.setGoodsId("101");
        // The cart entry is written while signed in, and mineTab then signs in again with the same
        // account. This one cart line is what makes the txtmine badge visible further down.
        signIn(VIP, "vip12345");
        DBUtils.addToCart(goods);
        final MainActivity main = mineTab(VIP, "vip12345");
        View root = main.getWindow().getDecorView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_logined).getVisibility());
        assertEquals(VIP, text(root, R.id.tv_uid));
        waitForVipInfo(root);
        // tv_ed joins two things with two spaces: the spending total, which the server sums from
        // the pay prices of this user's orders, and the coupon text.
        assertEquals("消费￥2833.56  满100减10优惠券1张", text(root, R.id.tv_ed));

        // The row dials through the phone service's hidden ITelephony.dial. Robolectric's phone service yields no handle
        // (TelephonyManager.getITelephony() is null there, as on a device without one): the tap does nothing. Then a
        // phone's service stands in.
        main.findViewById(R.id.layout_mine_Tel).performClick();
        // A one-element array, so that the anonymous handler can hand the dialed number back to
        // the test.
        final String[] dialed = new String[1];
        // Registers the proxy as the telephony service, so the second tap on the same row reaches
        // dial.
        ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class, (ITelephony) Proxy.newProxyInstance(
                ITelephony.class.getClassLoader(), new Class<?>[] { ITelephony.class }, new InvocationHandler() {
                    // Keeps dial's first argument, the number, in dialed and answers asBinder with
                    // a fresh Binder. Every other call, dial included, returns null.
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("dial")) {
                            dialed[0] = (String) args[0];
                        }
                        return method.getName().equals("asBinder") ? new Binder() : null;
                    }
                }));
        main.findViewById(R.id.layout_mine_Tel).performClick();
        assertEquals("012-3456789", dialed[0]);

        // The badge is visible before logout because of the one cart line added above.
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtmine).getVisibility());
        // layout_mine_messages is the logout row. It toasts, clears the stored user and swaps in
        // the not-logged-in layout at once.
        main.findViewById(R.id.layout_mine_messages).performClick();
        assertEquals("安全退出了", ShadowToast.getTextOfLatestToast());
        assertNull(DBUtils.getUserInfo());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_not_logined).getVisibility());
        // The badge hides later than the layout swap, so it is polled rather than checked at once.
        waitFor("badge hidden", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.txtmine).getVisibility() != View.VISIBLE;
            }
        });
    }

    @Test
    public void passwordChangedElsewhereSendsToLogin() throws Exception {
        // Waiting for the VIP info makes sure the first user-info fetch ran with the old password
        // before the password is changed.
        MainActivity main = mineTab(VIP, "vip12345");
        waitForVipInfo(main.getWindow().getDecorView());
        // Changes the VIP's password on the server directly. The server drops the _14097 suffix
        // from the user name before looking the user up.
        post("/updatePassword.jhtml", "username", VIP + "_14097", "password", "vip12345", "newPass", "other999");
        // Leaving the mine tab and coming back makes it fetch the user info again, now with a
        // stored password the server refuses. The app then toasts, forgets the user, finishes
        // MainActivity and opens LoginActivity.
        main.findViewById(R.id.linehome).performClick();
        main.findViewById(R.id.linejoin).performClick();
        waitForToast("密码失效，请重新登录");
        assertNull(DBUtils.getUserInfo());
        assertTrue(main.isFinishing());
        follow(main, LoginActivity.class);
    }

    @Test
    public void passwordChangeNeedsBothAndTheRightOldOne() throws Exception {
        // The non-VIP account. Its password pass1234 is changed here, and the server is checked
        // afterwards through oauth.
        MainActivity main = mineTab("13800000001", "pass1234");
        // layout_mine_collects opens ModifyPwd.
        main.findViewById(R.id.layout_mine_collects).performClick();
        ModifyPwd modify = follow(main, ModifyPwd.class);
        EditText old = (EditText) modify.findViewById(R.id.opwd);
        EditText fresh = (EditText) modify.findViewById(R.id.pwd1);
        View ok = modify.findViewById(R.id.bt_confirm);

        // Empty fields are caught in the app before any request, old password first, then new, so
        // those toasts are read at once. The server's verdict comes later and is waited for.
        ok.performClick();
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        old.setText("wrong");
        ok.performClick();
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        // Both fields are now filled but the old password is wrong, so the server refuses the
        // change.
        fresh.setText("new5678");
        ok.performClick();
        waitForToast("修改密码失败");
        old.setText("pass1234");
        ok.performClick();
        waitForToast("修改密码成功");
        assertTrue(modify.isFinishing());

        // The new password now signs in (info 1) and the old one is refused (code 0). This shows
        // that the server, not only the app, holds the new password.
        assertEquals(1, oauth("13800000001", "new5678").getInt("info"));
        assertEquals(0, oauth("13800000001", "pass1234").getInt("code"));
    }

    /**
     * Posts the sign-in form the server checks: suffixed user name, plain password and the
     * password grant type. Returns the parsed JSON answer.
     */
    private static JSONObject oauth(String user, String pwd) throws Exception {
        return new JSONObject(post("/OAuth3.jhtml", "name", user + "_14097", "pwd", pwd, "grant_type", "password"));
    }

    @Test
    public void feedbackNeedsTextAndIsStored() {
        MainActivity main = mineTab(VIP, "vip12345");
        main.findViewById(R.id.layout_feedback).performClick();
        FeedBackActivity feedback = follow(main, FeedBackActivity.class);
        EditText content = (EditText) feedback.findViewById(R.id.feedback_content);

        // Whitespace-only text counts as empty and is refused in the app with a toast.
        content.setText("   ");
        feedback.findViewById(R.id.send_feedback).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        content.setText("送货很快，谢谢");
        feedback.findViewById(R.id.send_feedback).performClick();
        waitForToast("提交成功，感谢您的反馈");
        // Exactly one text was stored, so the blank attempt never reached the server.
        assertEquals(Arrays.asList("送货很快，谢谢"), server.feedback());
        assertTrue(feedback.isFinishing());
    }
}
