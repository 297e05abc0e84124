/*
 * Drives the login, sign-up and password-reset screens under Robolectric against the local test
 * server. It checks what the screens show (toasts, dialogs, loaded URLs) and what the server and
 * the app's stores hold afterwards. Each test types into fields, taps buttons and follows the
 * activities they start. Network work is awaited by polling. Captcha and SMS codes are never
 * guessed: the local server prints each code it issues, and captcha and digits read it back from
 * the last such line, so a code must be read after the request that produced it. The register
 * helpers create accounts through direct server calls, so screen tests can start from a known
 * user.
 */
package com.ixtato.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ixtato.paike.activity.FoundPwActivity;
import com.ixtato.paike.activity.LoginActivity;
import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.activity.RegisterActivity;
import com.ixtato.paike.activity.WebActivity;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.entity.LoginResponse;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.wxapi.WXEntryActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer;

/** J10-J14: log in (account, WeChat, QQ / Weibo), register by mobile and mail, reset the password. */
public class LoginTest extends AppTestBase {

	// ---------------------------------------------------------------- jobs

	@Test
	public void logsInWithAccountAndPasswordFromTheMeTabAndSendsTheGuestFollows() throws Exception {
		// The account is created and activated through direct server calls first, so the screen
		// login uses a mail address the server accepts; the password typed later must match the
		// one passed here.
		String mail = registerMailUser("abc123");
		// A guest follow stored locally before login; after login the app is expected to send it
		// to the server, which following(106) checks at the end.
		follow(106);
		MainActivity main = startMain();
		main.findViewById(R.id.main_rb_mine).performClick();
		main.findViewById(R.id.mine_unlogin_ll).performClick();
		// Tapping the not-logged-in block of the Me tab must start LoginActivity; launch turns
		// that started intent into a live activity.
		LoginActivity login = launch(nextStarted(main));
		type(login, R.id.login_et_user, mail);
		type(login, R.id.login_et_pw, "abc123");
		login.findViewById(R.id.login_bt_login).performClick();

		// A successful login finishes LoginActivity and starts MainActivity; the intent is kept so
		// the main screen can be relaunched to check the logged-in Me tab.
		Intent next = opened(login, MainActivity.class);
		assertTrue(login.isFinishing());
		assertTrue(ShadowToast.showedToast("登录成功"));
		String nickname = mail.substring(0, mail.indexOf('@'));
		// LitePal row 1 holds the stored login; its id, code and name must match the in-memory
		// values in Common.
		LoginResponse stored = DataSupport.find(LoginResponse.class, 1);
		assertEquals(Common.USER_ID, stored.getUser_id());
		assertEquals(nickname, stored.getUsername());
		assertEquals(Common.verifycode, stored.getVerifycode());
		// The login cookie has the form userSeqId=<id>;verifycode=<code>; with id 10 and code ab
		// it reads userSeqId=10;verifycode=ab.
		assertEquals("userSeqId=" + Common.USER_ID + ";verifycode=" + Common.verifycode, Common.LOGIN_COOKIE);
		assertTrue(MyApplication.getSharedPreferences().getString("Cookie", "").startsWith("verifycode=" + Common.verifycode));
		assertEquals(Common.ACCESS_TOKEN, pre.get_user_info("accessToken"));
		MainActivity after = launch(next);
		after.findViewById(R.id.main_rb_mine).performClick();
		assertTrue(texts(after.findViewById(R.id.mine_login_ll)).contains(nickname));
		// The follow upload runs in the background after login, so the server state is polled
		// instead of being read once.
		waitUntil(() -> following(106));
	}

	@Test
	public void logsInWithWeChatAndSendsTheGuestFollows() throws Exception {
		follow(105);
		// With WeChat installed, tapping its button must not fall back to a toast; the test then
		// plays WeChat's side by hand.
		installWeChat();
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		controller.get().findViewById(R.id.login_tv_wx).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());

		// WeChat answers with the code its sign-in page gives
		String page = call("passport/oauth/weixin/callback.do", "account=wx10001&password=wx123456", null)[0];
		// The sign-in page shows the issued code inside the b tag with id code; the regex takes
		// the word characters between the tags, and the page itself is the failure message if none
		// is found.
		Matcher code = Pattern.compile("<b id=\"code\">(\\w+)</b>").matcher(page);
		assertTrue(page, code.find());
		// WXEntryActivity gets the extras WeChat's reply carries here: type 1, error code 0 and
		// the page's code as token. It finishes once its server exchange completes.
		Intent answer = new Intent(app, WXEntryActivity.class)
				.putExtra("wxapi_type", 1).putExtra("wxapi_errCode", 0).putExtra("wxapi_token", code.group(1));
		final WXEntryActivity wx = launch(answer);
		waitUntil(() -> wx.isFinishing());
		assertTrue(Common.isLogin);
		assertEquals("微信拍友", DataSupport.find(LoginResponse.class, 1).getUsername());
		waitUntil(() -> following(105));

		// Bringing LoginActivity back to the foreground after the login happened elsewhere must
		// make it finish itself, and the username must also be in the preferences.
		controller.pause().resume();
		assertTrue(controller.get().isFinishing());
		assertEquals("微信拍友", pre.get_user_info("userName"));
	}

	@Test
	public void weChatsAnswerWithTheServerDownSaysSoAndCloses() {
		((LocalServer) System.getProperties().get("paike.localserver")).stop();
		final WXEntryActivity wx = launch(new Intent(app, WXEntryActivity.class)
				.putExtra("wxapi_type", 1).putExtra("wxapi_errCode", 0).putExtra("wxapi_token", "abc"));
		waitForToast("网络不给力，请检查网络设置");
		assertTrue(wx.isFinishing());
		assertFalse(Common.isLogin);
	}

	@Test
	public void logsInWithQqThroughItsPageAndOpensWeibosPage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_tv_sina).performClick();
		WebActivity weibo = launch(nextStarted(login));
		// Robolectric's WebView loads nothing, so only the URL each provider's screen asked for is
		// checked.
		assertEquals(Common.PASSPORT_URL + "oauth/weibo/authorize", loadedUrl(weibo));
		login.findViewById(R.id.login_tv_qq).performClick();
		final WebActivity qq = launch(nextStarted(login));
		assertEquals(Common.PASSPORT_URL + "oauth/qq/authorize", loadedUrl(qq));

		// the page's form posts here; the WebView keeps the cookie of the answer
		String callback = Common.PASSPORT_URL + "oauth/qq/callback.do";
		// The callback is called directly with the test QQ account; element 1 of the answer is the
		// cookie the server sets, the value the WebView would have kept.
		String cookie = call("passport/oauth/qq/callback.do", "account=qq10001&password=qq123456", null)[1];
		CookieManager.getInstance().setCookie(callback, cookie);
		WebView view = (WebView) qq.findViewById(R.id.webview);
		// Firing onPageFinished with the callback URL by hand makes the screen act on the cookie
		// in CookieManager and complete the login.
		shadowOf(view).getWebViewClient().onPageFinished(view, callback);
		waitUntil(() -> qq.isFinishing());
		assertTrue(Common.isLogin);
		// The first cookie pair must be verifycode=<code>, with the code the app stored in
		// Common.verifycode.
		assertEquals(cookie.split(";")[0], "verifycode=" + Common.verifycode);
		assertEquals("QQ拍友", Common.username);
		assertEquals("QQ拍友", DataSupport.find(LoginResponse.class, 1).getUsername());
	}

	@Test
	public void registersByMobileWithCaptchaAndSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_tv_register).performClick();
		final RegisterActivity register = launch(nextStarted(login));
		// An 11-digit number starting with 139: nextInt(89999999) gives 0..89999998, so the suffix
		// is 10000000..99999998; nextInt returning 5 gives 13910000005.
		String mobile = "139" + (10000000 + new Random().nextInt(89999999));
		type(register, R.id.register_et_sjh, mobile);
		// The captcha must be typed before the SMS code is requested; its digits come from the
		// server's log once the picture has loaded.
		type(register, R.id.register_et_yzm, captcha(register, R.id.register_yzm_yzm, null));
		register.findViewById(R.id.register_bt_sjy).performClick();
		waitForToast("短信验证码发送成功，请注意查收");
		// The SMS code is read from the server's last line for this mobile, which exists only
		// after the send toast.
		type(register, R.id.register_et_sjy, digits(LocalServer.lastLine("SMS to " + mobile)));
		type(register, R.id.register_et_pw, "abc123");
		type(register, R.id.register_et_qrpw, "abc123");
		((CheckBox) register.findViewById(R.id.register_cb_tk)).setChecked(true);
		register.findViewById(R.id.register_bt_zc).performClick();
		waitUntil(() -> register.isFinishing());
		assertTrue(ShadowToast.showedToast("注册成功"));
		// Logging in through the server with the new account proves the registration; a cookie
		// starting with verifycode= is expected back.
		assertTrue(call("login/login/login.action", "username=" + mobile + "&password=abc123", null)[1].startsWith("verifycode="));
	}

	@Test
	public void registersByMailAndAsksToActivate() throws Exception {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The mail captcha view already shows a picture, and it is remembered. After switching to
		// the mail tab, the test waits for a newer picture and types the digits of the captcha the
		// server issued last.
		captcha(register, R.id.register_yzm_yzm_yx, null);
		Drawable first = ((ImageView) register.findViewById(R.id.register_yzm_yzm_yx)).getDrawable();
		register.findViewById(R.id.register_rb_yx).performClick();
		// System.nanoTime makes the address new on each run, so it is not already registered.
		String mail = "u" + System.nanoTime() + "@example.org";
		type(register, R.id.register_et_yx, mail);
		type(register, R.id.register_et_yzm_yx, captcha(register, R.id.register_yzm_yzm_yx, first));
		type(register, R.id.register_et_pw_yx, "abc123");
		type(register, R.id.register_et_qrpw_yx, "abc123");
		((CheckBox) register.findViewById(R.id.register_cb_tk_yx)).setChecked(true);
		register.findViewById(R.id.register_bt_zc).performClick();
		waitForToast("注册成功");
		// Mail accounts need activation: the dialog must ask for it, and the server's log must
		// hold a mail to this address with an activate link.
		assertTrue(dialogTexts().contains("通行证需激活后才可登录，请您到邮箱去激活"));
		assertTrue(LocalServer.lastLine("mail to " + mail).contains("api/activate.action"));
	}

	@Test
	public void resetsThePasswordBySmsCode() throws Exception {
		// The account is created through the server; only the reset is done on the screens.
		String mobile = registerMobileUser("abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_tv_foundpw).performClick();
		final FoundPwActivity found = launch(nextStarted(login));
		type(found, R.id.foundpw_et_sjh, mobile);
		type(found, R.id.foundpw_et_yzm, captcha(found, R.id.foundpw_yzm_yzm, null));
		found.findViewById(R.id.foundpw_bt_sjy).performClick();
		waitForToast("短信验证码发送成功，请注意查收");
		// Idling the main looper 181 s runs out the SMS button's waiting period; afterwards the
		// button must be enabled and its background pixel at (50, 18) must differ from 0xFFF0426D.
		idle(181000);
		assertTrue(found.findViewById(R.id.foundpw_bt_sjy).isEnabled() && ((android.graphics.drawable.BitmapDrawable) found.findViewById(R.id.foundpw_bt_sjy).getBackground()).getBitmap().getPixel(50, 18) != 0xFFF0426D);
		type(found, R.id.foundpw_et_sjy, digits(LocalServer.lastLine("SMS to " + mobile)));
		type(found, R.id.et_resetpw1, "new4567");
		type(found, R.id.et_resetpw2, "new4567");
		found.findViewById(R.id.btn_complete).performClick();
		waitUntil(() -> found.isFinishing());
		assertTrue(ShadowToast.showedToast("密码修改成功"));
		// The new password must now log in on the server.
		assertTrue(call("login/login/login.action", "username=" + mobile + "&password=new4567", null)[1].startsWith("verifycode="));

		// the other way: the web page
		final FoundPwActivity again = Robolectric.buildActivity(FoundPwActivity.class).setup().get();
		again.findViewById(R.id.otherway_foundpw).performClick();
		// The other-way link asks first in a dialog; the positive button opens the password page
		// in WebActivity.
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		WebActivity web = launch(nextStarted(again));
		assertEquals(Common.PASSPORT_URL + "forgetPassword/findPassword.action", loadedUrl(web));
	}

	// ---------------------------------------------------------------- checks

	@Test
	public void loginAnswersEmptyFieldsAndAWrongPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty fields are checked before any network call, so these toasts are read at once
		// without waiting.
		login.findViewById(R.id.login_bt_login).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_et_user, "demo");
		login.findViewById(R.id.login_bt_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_et_pw, "000000");
		login.findViewById(R.id.login_bt_login).performClick();
		// Only the wrong password reaches the server, hence the wait; the screen must stay open
		// and no login may be set.
		waitForToast("账号或密码错误");
		assertFalse(login.isFinishing() || Common.isLogin);
	}

	@Test
	public void registerRefusesWrongCodePasswordLengthAndARegisteredMobile() throws Exception {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The captcha is read now but typed later, so the first register attempt fails on the
		// password length alone.
		String yzm = captcha(register, R.id.register_yzm_yzm, null);
		type(register, R.id.register_et_sjh, "13800000001");
		type(register, R.id.register_et_sjy, "123456");
		type(register, R.id.register_et_pw, "abc12");
		type(register, R.id.register_et_qrpw, "abc12");
		((CheckBox) register.findViewById(R.id.register_cb_tk)).setChecked(true);
		register.findViewById(R.id.register_bt_zc).performClick();
		// abc12 has 5 characters, one below the 6-16 range, and the refusal comes synchronously.
		assertEquals("密码仅限6-16个字符", ShadowToast.getTextOfLatestToast());

		// a registered mobile is told when it asks for the SMS code
		type(register, R.id.register_et_yzm, yzm);
		// With the captcha typed, asking for an SMS code for 13800000001, a mobile the server
		// already holds, brings up the already-registered dialog.
		register.findViewById(R.id.register_bt_sjy).performClick();
		waitUntil(() -> dialogTexts().contains("该手机号已注册，您可以直接进行登录"));

		// a code that was never sent
		type(register, R.id.register_et_sjh, "139" + (10000000 + new Random().nextInt(89999999)));
		type(register, R.id.register_et_pw, "abc123");
		type(register, R.id.register_et_qrpw, "abc123");
		register.findViewById(R.id.register_bt_zc).performClick();
		waitForToast("短信验证码有误");
		assertFalse(register.isFinishing());
	}

	@Test
	public void resetRefusesAWrongCodeAndAnUnregisteredMobile() {
		final FoundPwActivity found = Robolectric.buildActivity(FoundPwActivity.class).setup().get();
		// 13800000002 with code 000000 fails on the code; 13900000000 then fails as unregistered.
		// Each answer comes from the server after the tap, hence the waits.
		type(found, R.id.foundpw_et_sjh, "13800000002");
		type(found, R.id.foundpw_et_sjy, "000000");
		type(found, R.id.et_resetpw1, "abc123");
		type(found, R.id.et_resetpw2, "abc123");
		found.findViewById(R.id.btn_complete).performClick();
		waitForToast("验证码输入有误");
		type(found, R.id.foundpw_et_sjh, "13900000000");
		found.findViewById(R.id.btn_complete).performClick();
		waitForToast("您的手机号未注册");
		assertFalse(found.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** Waits for a new captcha picture on the screen and reads its digits, as the user would. */
	private static String captcha(Activity activity, int id, final Drawable before) {
		final ImageView image = (ImageView) activity.findViewById(id);
		// A picture different from before means a new captcha request went out, so the server's
		// last captcha line belongs to it; with before null, any picture counts.
		waitUntil(() -> image.getDrawable() != null && image.getDrawable() != before);
		return digits(LocalServer.lastLine("captcha "));
	}

	/** The code of a line the server printed: "captcha 1234 (...)", "SMS to 139...: 您的验证码是 123456". */
	private static String digits(String line) {
		// Group 2 is the number after captcha or after the SMS phrase: "captcha 1234 (...)" gives
		// 1234. A line without one fails the test with the line as message.
		Matcher m = Pattern.compile("(captcha|验证码是) (\\d+)").matcher(line);
		assertTrue(line, m.find());
		return m.group(2);
	}

	private static String loadedUrl(WebActivity web) {
		// The last URL the screen handed to its WebView, as Robolectric records it.
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** A guest's follow, kept where the app keeps it until the login. */
	private static void follow(int iid) {
		// A saved ActivityEntity with only an iid is the form in which a guest's follow is kept.
		ActivityEntity entity = new ActivityEntity();
		entity.setIid(iid);
		entity.save();
	}

	/** Whether the logged-in user follows the activity, as the server says. */
	private static boolean following(int iid) throws Exception {
		// Asks the server with the logged-in id and code from Common; msg 1 in the answer counts
		// as followed.
		return get("activity-play/follow/state?iid=" + iid + "&userSeqId=" + Common.USER_ID
				+ "&verifycode=" + Common.verifycode).contains("\"msg\":\"1\"");
	}

	/** A user registered by mail and activated through the server's calls; returns the mail. */
	private static String registerMailUser(String password) throws Exception {
		String mail = "u" + System.nanoTime() + "@example.org";
		// Requesting a captcha sets a cookie. Its first pair, up to the ';', is sent as the third
		// argument of the register call, so the typed digits are checked against that captcha.
		String captchaId = call("passport/simple/verificationCode.action", null, null)[1].split(";")[0];
		String yzm = digits(LocalServer.lastLine("captcha "));
		assertTrue(call("passport/api/register.action?mailAdd=" + mail + "&passWd=" + password
				+ "&verificationCode=" + yzm, null, captchaId)[0].contains("\"0\""));
		String link = LocalServer.lastLine("mail to " + mail);
		get(link.substring(link.indexOf("http://")));
		return mail;
	}

	/** A user registered by mobile through the server's calls (captcha, SMS code, register); returns the mobile. */
	private static String registerMobileUser(String password) throws Exception {
		String mobile = "139" + (10000000 + new Random().nextInt(89999999));
		String captchaId = call("passport/simple/verificationCode.action", null, null)[1].split(";")[0];
		String yzm = digits(LocalServer.lastLine("captcha "));
		// The SMS request needs the captcha and its cookie; both this call and the registration
		// must answer success, and the SMS code is read between them from the server's log.
		String[] sent = call("passport/regist/getVerifiCode.action?verfiCodeType=1&mobile=" + mobile
				+ "&verificationCode=" + yzm, null, captchaId);
		assertEquals("success", sent[0]);
		String sms = digits(LocalServer.lastLine("SMS to " + mobile));
		assertEquals("success", get("passport/regist/mobileRegist.do?verfiCodeType=1&mobile=" + mobile
				+ "&verfiCode=" + sms + "&passWd=" + password));
		return mobile;
	}
}
