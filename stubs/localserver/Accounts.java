// Local stand-in server for the app's HTTP hosts: accounts. Login with the verifycode cookie, access
// token, nickname and face, captcha and SMS codes (printed where a user would read the SMS), register
// by mobile and by mail, password reset, and the QQ / Weibo / WeChat sign-in stand-ins.
package localserver;

import localserver.LocalServer.Part;
import localserver.LocalServer.Req;
import localserver.LocalServer.Resp;
import localserver.Store.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static localserver.LocalServer.html;
import static localserver.LocalServer.json;
import static localserver.LocalServer.log;
import static localserver.LocalServer.obj;
import static localserver.LocalServer.text;

final class Accounts {

	private static final String MOBILE = "^1\\d{10}$";
	private static final String MAIL = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";

	/** A code sent or shown, with its expiry (ms). */
	private static final class Code {
		final String value;
		final long expires;

		Code(String value, long ttlSeconds) {
			this.value = value;
			this.expires = System.currentTimeMillis() + ttlSeconds * 1000;
		}

		boolean expired() {
			return System.currentTimeMillis() > expires;
		}
	}

	private final Store store;
	/** captcha cookie -> code shown in the picture */
	private final Map<String, Code> captchas = new HashMap<String, Code>();
	/** "mobile|type" -> SMS code */
	private final Map<String, Code> sms = new HashMap<String, Code>();
	/** send times (ms) per mobile, per "mobile|type" and per client address; mail registrations per client address */
	private final Map<String, List<Long>> smsByMobile = new HashMap<String, List<Long>>();
	private final Map<String, List<Long>> smsByIp = new HashMap<String, List<Long>>();
	private final Map<String, List<Long>> mailByIp = new HashMap<String, List<Long>>();
	/** WeChat: auth code -> "weixin|account", bind ticket -> "weixin|account" */
	private final Map<String, Code> wxCodes = new HashMap<String, Code>();
	private final Map<String, String> wxTickets = new HashMap<String, String>();

	Accounts(Store store) {
		this.store = store;
	}

	Resp route(Req r) throws IOException {
		String p = r.rest;
		if (p.equals("login/login.action")) {
			return login(r);
		} else if (p.equals("oauth2/authorize")) {
			return accessToken(r);
		} else if (p.equals("intf/napi/api.php")) {
			return userApi(r);
		} else if (p.equals("simple/verificationCode.action")) {
			return captcha(r);
		} else if (p.equals("regist/getVerifiCode.action")) {
			return text(sendSms(r));
		} else if (p.equals("regist/mobileRegist.do")) {
			return text(registerByMobile(r));
		} else if (p.equals("api/register.action")) {
			return json(obj("errtype", registerByMail(r)));
		} else if (p.equals("api/activate.action")) {
			return activate(r);
		} else if (p.equals("regist/resetPasswdByMobile.action")) {
			return json(obj("errtype", resetPassword(r)));
		} else if (p.equals("OAuthMobileWeixinServlet.do")) {
			return weixinUrl(r);
		} else if (p.equals("OAuthMobileWeixinBind.do")) {
			return weixinBind(r);
		} else if (p.matches("oauth/(qq|weibo|weixin)/authorize")) {
			return authorizePage(r, p.split("/")[1], "");
		} else if (p.matches("oauth/(qq|weibo|weixin)/callback\\.do")) {
			return oauthCallback(r, p.split("/")[1]);
		} else if (p.equals("forgetPassword/findPassword.action")) {
			return findPasswordPage(r);
		} else if (p.equals("regist.html")) {
			return registerPage(r);
		}
		return null;
	}

	/** The user of a call that carries userSeqId and verifycode, or null. */
	static String user(Store store, Req r) {
		String id = r.credential("userSeqId");
		String vc = r.credential("verifycode");
		String owner = store.sessions.get(vc);
		return owner != null && owner.equals(id) ? owner : null;
	}

	// ---------------------------------------------------------------- login and session

	private Resp login(Req r) {
		User u = store.userByLogin(r.param("username", "").trim());
		String password = r.param("password", "");
		if (u == null || !password.equals(u.password)) {
			return json(obj("errType", "1", "errMsg", "账号或密码错误"));
		}
		if (!u.active) {
			return json(obj("errType", "2", "errMsg", "邮箱尚未激活"));
		}
		String vc = store.newSession(u.id);
		return json(obj("errType", "0", "errMsg", "登录成功", "user_seq_id", u.id)).cookie("verifycode", vc);
	}

	private Resp accessToken(Req r) {
		String vc = r.cookies.containsKey("verifycode") ? r.cookies.get("verifycode") : r.param("verifycode", "");
		String userId = store.sessions.get(vc);
		if (userId == null) {
			return json(obj("error", "invalid_session", "error_description", "未登录或登录已失效"));
		}
		String token = store.sessionTokens.get(vc);
		if (token == null) {
			token = store.randomHex(16);
			store.sessionTokens.put(vc, token);
			store.tokens.put(token, userId);
		}
		return json(obj("access_token", token, "user_id", userId));
	}

	// ---------------------------------------------------------------- nickname and face

	private Resp userApi(Req r) throws IOException {
		String method = r.param("method", "");
		User u = store.users.get(r.param("userid", ""));
		if (method.equals("user.getNickNameAndFace")) {
			if (u == null) {
				return json(obj("code", "-100", "msg", "用户不存在"));
			}
			return json(obj("code", "0", "content", obj("nickname", u.nickname, "userface", Store.url(r.base, u.face))));
		}
		if (u == null) {
			return json(obj("code", -100, "msg", "用户不存在"));
		}
		if (method.equals("user.alterNickName")) {
			String nickname = r.param("nickname", "").trim();
			if (!nickname.matches("[\\p{L}\\p{N}_-]{2,16}")) {
				return json(obj("code", -199, "msg", "昵称不合法"));
			}
			for (User other : store.users.values()) {
				if (other != u && nickname.equals(other.nickname)) {
					return json(obj("code", -203, "msg", "昵称已被使用"));
				}
			}
			u.nickname = nickname;
			return json(obj("code", 0, "msg", "success"));
		}
		if (method.equals("user.alterUserFace")) {
			Part face = r.files.isEmpty() ? null : r.files.values().iterator().next();
			if (face == null || face.data.length == 0) {
				return json(obj("code", -104, "msg", "没有收到头像文件"));
			}
			String ext = Media.extension(face.data, "");
			if (!Media.isPicture(ext)) {
				return json(obj("code", -102, "msg", "头像不是图片"));
			}
			String name = "face-" + u.id + "-" + store.randomHex(4) + "." + ext;
			store.putFile(name, face.data);
			u.face = name;
			return json(obj("code", 0, "msg", "success"));
		}
		return json(obj("code", -201, "msg", "未知方法 " + method));
	}

	// ---------------------------------------------------------------- captcha and SMS

	private Resp captcha(Req r) {
		String id = store.randomHex(8);
		String code = store.digits(4);
		captchas.put(id, new Code(code, 600));
		log("captcha " + code + " (cookie captchaid=" + id + ")");
		return new Resp("image/png", Media.captcha(code, id.hashCode())).cookie("captchaid", id);
	}

	/** Checks the captcha of the client's cookie; each picture allows one try. */
	private boolean captchaOk(Req r, String typed) {
		Code c = captchas.remove(r.cookies.get("captchaid") == null ? "" : r.cookies.get("captchaid"));
		return c != null && !c.expired() && c.value.equalsIgnoreCase(typed == null ? "" : typed.trim());
	}

	private String sendSms(Req r) {
		String mobile = r.param("mobile", "").trim();
		String type = r.param("verfiCodeType", "1");
		if (!mobile.matches(MOBILE)) {
			return "failure";
		}
		if (!captchaOk(r, r.param("verificationCode"))) {
			return "mobilecodeerror";
		}
		boolean registered = mobileUser(mobile) != null;
		if ("1".equals(type) && registered) {
			return "registered";
		}
		if ("2".equals(type) && !registered) {
			return "unregistered";
		}
		long now = System.currentTimeMillis(), window = store.config("smsWindowSeconds") * 1000L;
		List<Long> byIp = recent(smsByIp, r.ip, now - window);
		List<Long> byMobile = recent(smsByMobile, mobile, now - window);
		// the resend wait is a reply of the reset only (the register screen knows no "sendagain")
		List<Long> byType = recent(smsByMobile, mobile + "|" + type, now - window);
		if (byIp.size() >= store.config("smsPerIp")) {
			return "ipsendagain";
		}
		if ("2".equals(type) && !byType.isEmpty() && byType.get(byType.size() - 1) > now - store.config("smsResendSeconds") * 1000L) {
			return "sendagain";
		}
		if (byMobile.size() >= store.config("smsPerMobile")) {
			return "mobileoften";
		}
		String code = store.digits(6);
		sms.put(mobile + "|" + type, new Code(code, store.config("smsValidSeconds")));
		byIp.add(now);
		byMobile.add(now);
		byType.add(now);
		log("SMS to " + mobile + ": 您的验证码是 " + code);
		return "success";
	}

	private static List<Long> recent(Map<String, List<Long>> times, String key, long since) {
		List<Long> list = times.get(key);
		if (list == null) {
			list = new ArrayList<Long>();
			times.put(key, list);
		}
		for (Iterator<Long> it = list.iterator(); it.hasNext(); ) {
			if (it.next() < since) {
				it.remove();
			}
		}
		return list;
	}

	/** "ok", "error" (wrong or none) or "timeout"; an accepted code is used up. */
	private String useSms(String mobile, String type, String typed) {
		Code c = sms.get(mobile + "|" + type);
		if (c == null || !c.value.equals(typed == null ? "" : typed.trim())) {
			return "error";
		}
		if (c.expired()) {
			return "timeout";
		}
		sms.remove(mobile + "|" + type);
		return "ok";
	}

	private User mobileUser(String mobile) {
		for (User u : store.users.values()) {
			if (mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- register and reset

	private String registerByMobile(Req r) {
		String mobile = r.param("mobile", "").trim();
		String password = r.param("passWd", "");
		if (mobileUser(mobile) != null) {
			return "registered";
		}
		String check = useSms(mobile, "1", r.param("verfiCode"));
		if (!check.equals("ok")) {
			return check;
		}
		if (password.length() < 6 || password.length() > 16) {
			return "failure";
		}
		User u = store.newUser("拍客" + mobile.substring(mobile.length() - 4));
		u.account = mobile;
		u.mobile = mobile;
		u.password = password;
		log("registered user " + u.id + " by mobile " + mobile);
		return "success";
	}

	private String registerByMail(Req r) {
		String mail = r.param("mailAdd", "").trim();
		String password = r.param("passWd", "");
		if (!captchaOk(r, r.param("verificationCode"))) {
			return "101";
		}
		if (!mail.matches(MAIL)) {
			return "116";
		}
		for (com.google.gson.JsonElement word : store.config.getAsJsonArray("sensitiveWords")) {
			if (mail.toLowerCase().contains(word.getAsString())) {
				return "102";
			}
		}
		if (password.length() < 6 || password.length() > 16) {
			return "117";
		}
		User existing = store.userByLogin(mail);
		if (existing != null) {
			return existing.active ? "112" : "321";
		}
		long now = System.currentTimeMillis();
		List<Long> byIp = recent(mailByIp, r.ip, now - store.config("smsWindowSeconds") * 1000L);
		if (byIp.size() >= store.config("mailPerIp")) {
			return "324";
		}
		byIp.add(now);
		User u = store.newUser(mail.substring(0, mail.indexOf('@')));
		u.account = mail;
		u.mail = mail;
		u.password = password;
		u.active = false;
		u.activation = store.randomHex(8);
		// No mail is sent here: the activation link only goes to the log, and the account cannot
		// log in until that link is opened.
		log("mail to " + mail + ": 请打开链接激活账号 " + r.base + (r.prefix.isEmpty() ? "" : r.prefix + "/")
				+ "api/activate.action?mail=" + mail + "&code=" + u.activation);
		return "0";
	}

	private Resp activate(Req r) {
		User u = store.userByLogin(r.param("mail", ""));
		if (u == null || u.active || u.activation == null || !u.activation.equals(r.param("code"))) {
			return html("激活失败", "<p>激活链接无效或账号已激活。</p>");
		}
		u.active = true;
		u.activation = null;
		return html("激活成功", "<p>账号 " + esc(u.mail) + " 已激活，现在可以登录。</p>");
	}

	private String resetPassword(Req r) {
		String mobile = r.param("mobile", "").trim();
		String password = r.param("passWd", "");
		if (!mobile.matches(MOBILE)) {
			return "331";
		}
		User u = mobileUser(mobile);
		if (u == null) {
			return "334";
		}
		if (password.length() < 6 || password.length() > 16) {
			return "117";
		}
		if (!useSms(mobile, "2", r.param("verfiCode")).equals("ok")) {
			return "103";
		}
		u.password = password;
		return "0";
	}

	// ---------------------------------------------------------------- QQ, Weibo, WeChat stand-ins

	/** Local user of a provider account, made on its first sign-in. */
	private User oauthUser(String key) {
		String id = store.oauthUsers.get(key);
		User u = id == null ? null : store.users.get(id);
		if (u == null) {
			u = store.newUser(store.oauthAccounts.get(key)[1]);
			store.oauthUsers.put(key, u.id);
			log("new user " + u.id + " for " + key);
		}
		return u;
	}

	private Resp authorizePage(Req r, String provider, String error) {
		String name = provider.equals("qq") ? "QQ" : provider.equals("weibo") ? "微博" : "微信";
		return html(name + "授权登录", "<h3>" + name + "授权登录（本地替身）</h3>"
				+ (error.isEmpty() ? "" : "<p style=\"color:red\">" + error + "</p>")
				+ "<form method=\"post\" action=\"" + root(r) + "oauth/" + provider + "/callback.do\">"
				+ "<p>" + name + "账号 <input name=\"account\"></p><p>密码 <input name=\"password\" type=\"password\"></p>"
				+ "<p><button type=\"submit\">授权并登录</button></p></form>");
	}

	/**
	 * Checks the provider account and password against the local table and signs the user in at
	 * once. Real QQ and Weibo sign-in is different: the provider checks the password on its own
	 * page, and the callback receives only an authorization code.
	 */
	private Resp oauthCallback(Req r, String provider) {
		String key = provider + "|" + r.param("account", "").trim();
		String[] account = store.oauthAccounts.get(key);
		if (account == null || !account[0].equals(r.param("password", ""))) {
			return authorizePage(r, provider, "账号或密码错误");
		}
		if (provider.equals("weixin")) {
			// the WeChat app would hand this code to the app (SendAuth.Resp)
			String code = store.randomHex(8);
			wxCodes.put(code, new Code(key, 300));
			log("WeChat auth code for " + key + ": " + code);
			return html("微信授权", "<p>授权码：<b id=\"code\">" + code + "</b></p>");
		}
		String vc = store.newSession(oauthUser(key).id);
		return html("登录成功", "<p>登录成功</p>").cookie("verifycode", vc);
	}

	private Resp weixinUrl(Req r) {
		Code c = wxCodes.remove(r.param("code", ""));
		String ticket = "";
		if (c != null && !c.expired()) {
			ticket = store.randomHex(8);
			wxTickets.put(ticket, c.value);
		}
		return json(obj("url", r.base + root(r).substring(1) + "OAuthMobileWeixinBind.do?ticket=" + ticket));
	}

	private Resp weixinBind(Req r) {
		String key = wxTickets.remove(r.param("ticket", ""));
		if (key == null) {
			return json(obj("errorCode", "40029", "errorMsg", "授权码无效"));
		}
		String vc = store.newSession(oauthUser(key).id);
		return json(obj("errorCode", "0", "errorMsg", "success")).cookie("verifycode", vc);
	}

	// ---------------------------------------------------------------- web pages of WebActivity

	private Resp findPasswordPage(Req r) {
		String root = root(r);
		return html("找回密码", "<h3>找回密码</h3>"
				+ "<form action=\"" + root + "regist/getVerifiCode.action\"><input type=\"hidden\" name=\"verfiCodeType\" value=\"2\">"
				+ "<p>手机号 <input name=\"mobile\"></p><p><img src=\"" + root + "simple/verificationCode.action\"> "
				+ "<input name=\"verificationCode\"></p><p><button type=\"submit\">获取短信验证码</button></p></form>"
				+ "<form method=\"post\" action=\"" + root + "regist/resetPasswdByMobile.action\">"
				+ "<p>手机号 <input name=\"mobile\"></p><p>短信验证码 <input name=\"verfiCode\"></p>"
				+ "<p>新密码 <input name=\"passWd\" type=\"password\"></p><p><button type=\"submit\">重置密码</button></p></form>");
	}

	private Resp registerPage(Req r) {
		String root = root(r);
		return html("注册", "<h3>邮箱注册</h3>"
				+ "<form action=\"" + root + "api/register.action\"><p>邮箱 <input name=\"mailAdd\"></p>"
				+ "<p>密码 <input name=\"passWd\" type=\"password\"></p><p><img src=\"" + root
				+ "simple/verificationCode.action\"> <input name=\"verificationCode\"></p>"
				+ "<p><button type=\"submit\">注册</button></p></form>");
	}

	private static String root(Req r) {
		return "/" + (r.prefix.isEmpty() ? "" : r.prefix + "/");
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
