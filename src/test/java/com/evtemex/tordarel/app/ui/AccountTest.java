/*
 * Robolectric flows through the account screens, built on HostFlow's helpers, with HostServer
 * answering requests. Most tests reach the user centre through the personal tab, open login from
 * its title bar button, follow each started activity by hand and hand results back with answer.
 * The known accounts are zhangsan/abc123 and lisi/pass456, and registration reads the issued SMS
 * code from HostServer.lastCode. A check made right after a click expects the screen to refuse
 * locally, while waitUntil marks an answer that comes back from the server.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Activity;
import android.content.Intent;

import com.evtemex.android.common.util.SignDigest;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.UserStore;
import com.talvilix.tordarel.android.R;

import loopback.HostServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 22-26: login (also for a plug-in), registration, password reset and change, the user centre and profile. */
public class AccountTest extends HostFlow {
    /**
     * Starts the host, switches to the personal tab and returns the tab's activity as the user
     * centre.
     */
    UserCenterUI userCenter() {
        startHost();
        click(main, R.id.modules_commons_navigation_personal_tab);
        return (UserCenterUI) tab();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() {
        UserCenterUI center = userCenter();
        click(center, R.id.modules_titlebar_button_right);
        // Login is opened for a result from main, so main later gets the outcome through answer.
        LoginUI login = (LoginUI) followForResult(main);
        type(login, R.id.login_account, "zhangsan");
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_submit);
        // The wrong password is refused with a toast, and login stays open for another try.
        waitUntil(() -> "账号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        type(login, R.id.login_password, "abc123");
        click(login, R.id.login_submit);
        waitUntil(login::isFinishing);
        // Hands the finished login's result to main, which then shows the user centre with the
        // account.
        answer(main, login);
        assertTrue(tab() instanceof UserCenterUI);
        assertEquals("zhangsan", text(tab(), R.id.myoffice_account_text));
        // The nickname comes from the user data stored at login, not from the screen.
        assertEquals("张三", UserStore.getUserInfo(center).nickName);
    }

    @Test
    public void aPlugInsLoginAnswersWithTheLoginExtras() {
        startHost();
        // A plug-in asks for login through this action with its APP_ID, so the manifest must route
        // the action to an activity.
        Intent request = new Intent("com.talvilix.tordarel.android.action.LOGIN").putExtra("APP_ID", "70003");
        assertFalse(main.getPackageManager().queryIntentActivities(request, 0).isEmpty());
        // Login is built straight from the plug-in's intent, as another app would start it.
        LoginUI login = Robolectric.buildActivity(LoginUI.class, request).setup().get();
        type(login, R.id.login_account, "13900139000");
        type(login, R.id.login_password, "pass456");
        click(login, R.id.login_submit);
        waitUntil(login::isFinishing);
        Intent result = Shadows.shadowOf(login).getResultIntent();
        assertEquals("U1002", result.getStringExtra("Uid"));
        assertEquals("13900139000", result.getStringExtra("Mobile"));
        String token = result.getStringExtra("LoginToken");
        // The expected Sign is recomputed with SignDigest over the Uid, the returned token and the
        // fixed parts, so the token's value need not be known.
        assertEquals(SignDigest.digest("U1002" + token + "" + "S70003"), result.getStringExtra("Sign"));

        Activity unknown = Robolectric.buildActivity(LoginUI.class,
                new Intent("com.talvilix.tordarel.android.action.LOGIN").putExtra("APP_ID", "99999")).setup().get();
        // An APP_ID the host does not know closes login at once.
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void aNewUserRegistersWithTheSmsCodeThenResetsThePassword() {
        startHost();
        // This login stays open under the registration and reset screens and is used again at the
        // end.
        LoginUI login = Robolectric.buildActivity(LoginUI.class, new Intent().putExtra("APP_ID", "10001")).setup().get();
        click(login, R.id.login_register);
        PasswdSetUI register = (PasswdSetUI) follow();
        type(register, R.id.modules_login_register_reg_input_phone, "1380013");
        click(register, R.id.modules_login_register_reg_verifCode_send);
        // A seven-digit number is refused at once with a toast, before any request is made.
        assertEquals(register.getString(R.string.login_login_error_acount), toast());
        type(register, R.id.modules_login_register_reg_input_phone, "13700137000");
        click(register, R.id.modules_login_register_reg_verifCode_send);
        // The password step shows only after the server accepts the number and sends a code.
        waitUntil(() -> shown(register, R.id.modules_login_register_tabcontent_passwdsetting));
        type(register, R.id.modules_login_register_reg_passwdsetting_verifycode, HostServer.lastCode("13700137000"));
        type(register, R.id.modules_login_register_reg_passwdsetting_password, "secret1");
        type(register, R.id.modules_login_register_reg_passwdsetting_password_again, "secret2");
        click(register, R.id.modules_login_register_reg_passwdsetting_submit);
        // Passwords that differ are refused on the spot.
        assertEquals(register.getString(R.string.registeorforgot_input_hint_password_again_error), toast());
        type(register, R.id.modules_login_register_reg_passwdsetting_password_again, "secret1");
        click(register, R.id.modules_login_register_reg_passwdsetting_submit);
        waitUntil(() -> shown(register, R.id.modules_login_register_tabcontent_complete));

        // Back on the open login, the forgotten-password path uses PasswdSetUI again for the same
        // number.
        click(login, R.id.login_forgot_passwd_bt);
        PasswdSetUI forgot = (PasswdSetUI) follow();
        type(forgot, R.id.modules_login_register_reg_input_phone, "13700137000");
        click(forgot, R.id.modules_login_register_reg_verifCode_send);
        waitUntil(() -> shown(forgot, R.id.modules_login_register_tabcontent_passwdsetting));
        // Types a code sure to differ from the last one issued: 111111 if that was 000000,
        // otherwise 000000.
        type(forgot, R.id.modules_login_register_reg_passwdsetting_verifycode, "000000".equals(HostServer.lastCode("13700137000")) ? "111111" : "000000");
        type(forgot, R.id.modules_login_register_reg_passwdsetting_password, "secret3");
        type(forgot, R.id.modules_login_register_reg_passwdsetting_password_again, "secret3");
        click(forgot, R.id.modules_login_register_reg_passwdsetting_submit);
        // The server rejects the code, and the screen stays on the password step for a retry.
        waitUntil(() -> "验证码不正确".equals(toast()));
        type(forgot, R.id.modules_login_register_reg_passwdsetting_verifycode, HostServer.lastCode("13700137000"));
        click(forgot, R.id.modules_login_register_reg_passwdsetting_submit);
        waitUntil(() -> shown(forgot, R.id.modules_login_register_tabcontent_complete));

        type(login, R.id.login_account, "13700137000");
        type(login, R.id.login_password, "secret3");
        click(login, R.id.login_submit);
        waitUntil(login::isFinishing);
        // The reset password, not the registered one, now logs in.
        assertTrue(AppUtil.isLoggedIn(login));
    }

    @Test
    public void theUserChangesThePasswordAndLogsInAgain() {
        UserCenterUI center = userCenter();
        click(center, R.id.modules_titlebar_button_right);
        login(main, "lisi", "pass456");
        // The switch opens the change-password screen inside the same tab.
        click(tab(), R.id.usercenter_mailquery_arg_pswswitcher);
        ChangePasswdUI change = (ChangePasswdUI) tab();
        type(change, R.id.modules_login_changepassword_password, "bad");
        type(change, R.id.modules_login_changepassword_npassword, "newpass7");
        type(change, R.id.modules_login_changepassword_npassword_again, "newpass7");
        click(change, R.id.modules_titlebar_button_right);
        // The server refuses the wrong old password with a toast.
        waitUntil(() -> "原密码不正确".equals(toast()));
        type(change, R.id.modules_login_changepassword_password, "pass456");
        click(change, R.id.modules_titlebar_button_right);
        waitUntil(() -> tab() instanceof HomeUI);
        // A successful change logs the user out and returns to the home tab.
        assertFalse(AppUtil.isLoggedIn(main));

        click(main, R.id.modules_commons_navigation_personal_tab);
        click(tab(), R.id.modules_titlebar_button_right);
        // Logging in again with the new password succeeds.
        login(main, "lisi", "newpass7");
        assertTrue(AppUtil.isLoggedIn(main));
    }

    @Test
    public void theProfileIsEditedAndTheUserLogsOut() {
        UserCenterUI center = userCenter();
        click(center, R.id.usercenter_mailquery_arg_switcher);      // needs a login first
        login(main, "zhangsan", "abc123");
        // After login, the same switch opens the profile.
        click(tab(), R.id.usercenter_mailquery_arg_switcher);
        UserInfoUI profile = (UserInfoUI) tab();
        assertEquals("张三", text(profile, R.id.modules_login_userinfo_nickname));

        click(profile, R.id.modules_login_userinfo_email);
        SingleEditUI edit = (SingleEditUI) followForResult(main);
        // The spaces around the typed address are trimmed before it is shown and stored.
        type(edit, R.id.modules_settting_singleedit_singleedit, " zs@mail.example ");
        click(edit, R.id.modules_titlebar_button_right);
        // The edit's result is delivered to the profile by hand, with request code 2034, which the
        // profile accepts.
        Shadows.shadowOf(profile).receiveResult(edit.getIntent(), 2034, Shadows.shadowOf(edit).getResultIntent());
        waitUntil(() -> "zs@mail.example".equals(text(profile, R.id.modules_login_userinfo_email)));
        assertEquals("zs@mail.example", UserStore.getUserInfo(profile).email);

        click(profile, R.id.modules_login_userinfo_sex);
        // The sex choice is a dialog, and picking the female tag updates the field.
        dialog().findViewById(R.id.modules_userinfo_sex_select_female_tag).performClick();
        waitUntil(() -> "女".equals(text(profile, R.id.modules_login_userinfo_sex)));

        click(profile, R.id.modules_login_userinfo_img_goback);
        UserCenterUI again = (UserCenterUI) tab();
        click(again, R.id.myoffice_logout_button);
        ((android.app.AlertDialog) dialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the logout work that the confirmation posted.
        idle();
        assertFalse(AppUtil.isLoggedIn(main));
        // Logout also clears the stored account.
        assertNull(UserStore.getUserInfo(main).account);
    }

    /**
     * Registers from a login opened by the user centre, then changes the password using the
     * registered one as the old password.
     */
    @Test
    public void aNewUserChangesThePassword() {
        UserCenterUI center = userCenter();
        click(center, R.id.modules_titlebar_button_right);
        LoginUI login = (LoginUI) followForResult(main);
        click(login, R.id.login_register);
        PasswdSetUI register = (PasswdSetUI) follow();
        type(register, R.id.modules_login_register_reg_input_phone, "13600136000");
        click(register, R.id.modules_login_register_reg_verifCode_send);
        waitUntil(() -> shown(register, R.id.modules_login_register_tabcontent_passwdsetting));
        type(register, R.id.modules_login_register_reg_passwdsetting_verifycode, HostServer.lastCode("13600136000"));
        type(register, R.id.modules_login_register_reg_passwdsetting_password, "first1");
        type(register, R.id.modules_login_register_reg_passwdsetting_password_again, "first1");
        click(register, R.id.modules_login_register_reg_passwdsetting_submit);
        waitUntil(() -> shown(register, R.id.modules_login_register_tabcontent_complete));
        type(login, R.id.login_account, "13600136000");
        type(login, R.id.login_password, "first1");
        click(login, R.id.login_submit);
        waitUntil(login::isFinishing);
        answer(main, login);

        click(tab(), R.id.usercenter_mailquery_arg_pswswitcher);
        ChangePasswdUI change = (ChangePasswdUI) tab();
        type(change, R.id.modules_login_changepassword_password, "first1");
        type(change, R.id.modules_login_changepassword_npassword, "second2");
        type(change, R.id.modules_login_changepassword_npassword_again, "second2");
        click(change, R.id.modules_titlebar_button_right);
        waitUntil(() -> tab() instanceof HomeUI);
    }

    @Test
    public void afterLogoutTheUserCentreShowsTheLoginButton() {
        UserCenterUI center = userCenter();
        click(center, R.id.modules_titlebar_button_right);
        login(main, "zhangsan", "abc123");
        // Once the user is logged in, the centre shows the logout button.
        assertTrue(shown(center, R.id.myoffice_logout_button));
        click(center, R.id.myoffice_logout_button);
        ((android.app.AlertDialog) dialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown(tab(), R.id.modules_titlebar_button_right));
        assertFalse(shown(tab(), R.id.myoffice_logout_button));
        // The account text is emptied rather than left with the old name.
        assertEquals("", text(tab(), R.id.myoffice_account_text));
    }
}
