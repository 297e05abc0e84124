// Local stand-in server for the app's HTTP hosts: activities and their entry forms, entries and their
// review, videos and play addresses, likes and play counts, ranks, follows, play log, materials, cms
// (version and splash) and the server time.
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.LocalServer.Req;
import localserver.LocalServer.Resp;
import localserver.Store.Activity;
import localserver.Store.Entry;
import localserver.Store.Event;
import localserver.Store.Rank;
import localserver.Store.User;
import localserver.Store.Video;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static localserver.LocalServer.json;
import static localserver.LocalServer.log;
import static localserver.LocalServer.obj;
import static localserver.LocalServer.page;

final class Content {

	private static final String LOGIN_FIRST = "请先登录";

	private final Store store;

	Content(Store store) {
		this.store = store;
	}

	Resp route(Req r) {
		String p = r.rest;
		if (r.prefix.equals("nettime") && p.isEmpty()) {
			return json(obj("success", 1, "result", obj("timestamp", System.currentTimeMillis())));
		}
		switch (p) {
			case "paikeV2/events":
				return json(obj("code", 0, "msg", "success", "data", events(r)));
			case "paike/events":
				return json(obj("code", 0, "msg", "success", "data", page(activities(r, 0, ""), r.intParam("page", 1), 20)));
			case "paikeV2/num":
				return count(r);
			case "paikeV2/feed":
				return feed(r);
			case "paike/eventDetail":
				Activity a = activity(r.param("iid"));
				return a == null ? json(obj("code", -1, "msg", "活动不存在"))
						: json(obj("code", 0, "msg", "success", "data", activityJson(a, r.base)));
			case "form/GetForm":
				return form(r);
			case "form/PostData":
				return postForm(r);
			case "partLog/paike":
				return partLog(r);
			case "partLog/limit":
				return partLimit(r);
			case "xiyou/UpdateState":
				return updateState(r);
			case "paike/videos":
				return videoList(r);
			case "praise/add":
				return addPlay(r);
			case "praise/batchGet":
				return plays(r);
			case "paikeV3/materials":
				return materials(r);
			case "cms/first":
				return cms(r);
			case "follow/add":
			case "follow/cancel":
			case "follow/state":
			case "follow/log":
			case "follow/batchAdd":
				return follow(r, p.substring(7));
			case "playlog/add":
			case "playlog/get":
			case "playlog/batchDel":
			case "playlog/clear":
			case "playlog/del":
				return playLog(r, p.substring(8));
			case "video/getvideoinfo":
				return playId(r);
			case "api/getHttpVideoInfo.do":
				return playInfo(r);
			case "my/video":
				return works(r, true);
			case "video/getUserVideo":
				return works(r, false);
			case "rank/channel":
				return rank(r);
			case "video/digVideo":
				return like(r);
			default:
				return null;
		}
	}

	// ---------------------------------------------------------------- activities

	private Activity activity(String iid) {
		try {
			return store.activities.get(Integer.parseInt(iid == null ? "" : iid.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Activities in a state (0 = all) and of a collection type ("" = all), in the order lists show them. */
	private List<Activity> activities(Req r, final int state, String type) {
		final long now = Store.now();
		List<Activity> list = new ArrayList<Activity>();
		for (Activity a : store.activities.values()) {
			if ((state == 0 || a.state(now) == state) && (type == null || type.isEmpty() || type.equals(a.collectionType))) {
				list.add(a);
			}
		}
		Collections.sort(list, new Comparator<Activity>() {
			@Override
			public int compare(Activity x, Activity y) {
				// coming: soonest start first; collecting: soonest close first; ended and all: latest first
				int s = state == 1 ? Long.compare(x.start, y.start) : state == 2 ? Long.compare(x.finish, y.finish)
						: Long.compare(y.finish, x.finish);
				return s != 0 ? s : x.iid - y.iid;
			}
		});
		return list;
	}

	private List<Object> events(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (Activity a : page(activities(r, r.intParam("state", 2), r.param("type", "")), r.intParam("page", 1), r.intParam("limit", 20))) {
			out.add(activityJson(a, r.base));
		}
		return out;
	}

	private Resp count(Req r) {
		int[] n = new int[4];
		for (Activity a : activities(r, 0, r.param("type", ""))) {
			n[a.state(Store.now())]++;
		}
		return json(obj("code", 0, "msg", "success", "data", obj("nostart", n[1], "progress", n[2], "over", n[3])));
	}

	Map<String, Object> activityJson(Activity a, String base) {
		int state = a.state(Store.now());
		int parts = 0, followers = 0, recommended = 0;
		for (Entry e : store.entries) {
			parts += e.iid == a.iid ? 1 : 0;
		}
		for (String key : store.follows.keySet()) {
			followers += key.endsWith("|" + a.iid) ? 1 : 0;
		}
		for (Video v : store.videos.values()) {
			recommended += v.iid != null && v.iid == a.iid && "1".equals(v.recommend) ? 1 : 0;
		}
		// shown as the expectation of a coming activity and the recommended count of an ended one
		int number = state == 1 ? followers : state == 3 ? recommended : parts;
		return obj("iid", a.iid, "title", a.title, "img", Store.url(base, a.img), "posters", Store.url(base, a.posters),
				"hostname", a.hostname, "description", a.description, "collection_type", a.collectionType,
				"part_count", parts, "follow_count", followers, "recommend_count", recommended, "number", number,
				"start_time", a.start, "finish_time", a.finish, "end_time", a.end, "state", state);
	}

	private Resp feed(Req r) {
		List<Event> events = new ArrayList<Event>(store.feed);
		Collections.sort(events, new Comparator<Event>() {
			@Override
			public int compare(Event x, Event y) {
				return Long.compare(y.time, x.time);
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Event e : page(events, r.intParam("page", 1), r.intParam("limit", 20))) {
			User u = store.users.get(e.user);
			out.add(obj("type", e.type, "nickname", u == null ? "" : u.nickname, "name", e.name, "id", e.id));
		}
		return json(obj("code", 0, "msg", "success", "data", out));
	}

	// ---------------------------------------------------------------- entry forms and entries

	private Resp form(Req r) {
		Activity a = activity(r.param("fid"));
		if (a == null || a.form == null) {
			return json(obj("msg", "没有此活动相对应的报名表单"));
		}
		JsonObject body = a.form.deepCopy();
		body.addProperty("id", String.valueOf(a.iid));
		body.addProperty("subject", a.title);
		body.addProperty("start_time", String.valueOf(a.start));
		body.addProperty("end_time", String.valueOf(a.finish));
		if (body.has("info_img")) {
			body.addProperty("info_img", Store.url(r.base, body.get("info_img").getAsString()));
		}
		return json(obj("body", body));
	}

	private Resp postForm(Req r) {
		String user = Accounts.user(store, r);
		if (user == null) {
			return json(obj("code", "-1", "msg", LOGIN_FIRST));
		}
		Activity a = activity(r.param("fid"));
		if (a == null || a.form == null) {
			return json(obj("code", "-2", "msg", "没有此活动相对应的报名表单"));
		}
		if (a.state(Store.now()) != 2) {
			return json(obj("code", "-2", "msg", "活动不在征集期"));
		}
		Video v = store.videos.get(r.param("video[uuid]", ""));
		if (v == null || !v.owner.equals(user)) {
			return json(obj("code", "-2", "msg", "作品不存在"));
		}
		int mine = 0;
		for (Entry e : store.entries) {
			if (e.uuid.equals(v.uuid)) {
				return json(obj("code", "-4", "msg", "该作品已报名"));
			}
			mine += e.iid == a.iid && e.user.equals(user) ? 1 : 0;
		}
		if (a.entryLimit > 0 && mine >= a.entryLimit) {
			return json(obj("code", "-4", "msg", "参与次数已达上限"));
		}
		Map<String, List<String>> answers = new LinkedHashMap<String, List<String>>();
		for (JsonElement element : a.form.getAsJsonArray("items")) {
			JsonObject item = element.getAsJsonObject();
			String type = Store.str(item, "itemtype");
			if (type.equals("upload") || type.equals("uploadfile") || type.equals("hidden")) {
				continue;
			}
			String key = "itemid[" + type + "@" + Store.str(item, "id") + "]";
			List<String> values = new ArrayList<String>();
			for (String value : r.list(type.equals("checkbox") ? key + "[]" : key)) {
				// the app sends a missing answer as "null"
				if (!value.trim().isEmpty() && !value.equals("null")) {
					values.add(value.trim());
				}
			}
			String problem = check(item, values);
			if (problem != null) {
				return json(obj("code", "-3", "msg", Store.str(item, "title") + problem));
			}
			answers.put(Store.str(item, "id"), values);
		}
		Entry e = new Entry();
		e.user = user;
		e.uuid = v.uuid;
		e.iid = a.iid;
		e.time = Store.now();
		e.answers = answers;
		store.entries.add(e);
		v.iid = a.iid;
		String name = r.param("video[name]", "").trim();
		if (!name.isEmpty() && !name.equals("null")) {
			v.title = name;
		}
		String thumb = r.param("video[thumb]", "").trim();
		if (!thumb.isEmpty() && !thumb.equals("null")) {
			v.img = thumb;
		}
		store.event("part", user, a.title, String.valueOf(a.iid), e.time);
		log("entry of user " + user + " in activity " + a.iid + ": " + v.uuid + " " + answers);
		return json(obj("code", "0", "msg", "success"));
	}

	/** Why an answer is refused (appended to the item's title), or null. */
	private static String check(JsonObject item, List<String> values) {
		if (values.isEmpty()) {
			return "1".equals(Store.str(item, "is_must")) ? "为必填项" : null;
		}
		int max = 0;
		try {
			max = Integer.parseInt(Store.str(item, "length").trim());
		} catch (NumberFormatException ignored) {
		}
		String rule = Store.str(item, "ruletype");
		List<String> options = new ArrayList<String>();
		if (item.has("data_content") && item.get("data_content").isJsonArray()) {
			for (JsonElement o : item.getAsJsonArray("data_content")) {
				options.add(Store.str(o.getAsJsonObject(), "id"));
			}
		}
		for (String v : values) {
			if (max > 0 && v.length() > max) {
				return "不能超过" + max + "个字";
			}
			if (rule.equals("email") && !v.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")
					|| rule.equals("mobile") && !v.matches("^1\\d{10}$")
					|| rule.equals("posint") && !v.matches("^[1-9]\\d*$")
					|| rule.equals("id") && !v.matches("^\\d{17}[\\dXx]$")) {
				return "格式不正确";
			}
			if (!options.isEmpty() && !options.contains(v)) {
				return "选项无效";
			}
		}
		return null;
	}

	private Resp partLog(Req r) {
		String user = Accounts.user(store, r);
		if (user == null) {
			return json(obj("code", "-1", "msg", LOGIN_FIRST));
		}
		String filter = r.param("filter", "");
		List<Object> out = new ArrayList<Object>();
		List<Entry> mine = new ArrayList<Entry>();
		for (int i = store.entries.size() - 1; i >= 0; i--) {
			Entry e = store.entries.get(i);
			Video v = store.videos.get(e.uuid);
			if (!e.user.equals(user) || v == null) {
				continue;
			}
			if (filter.equals("1") && !v.state.equals("encoded") && !v.state.equals("success")
					|| filter.equals("2") && !v.state.equals("approvedvideo")
					|| filter.equals("3") && !"1".equals(v.recommend)) {
				continue;
			}
			mine.add(e);
		}
		for (Entry e : page(mine, r.intParam("page", 1), r.intParam("limit", 40))) {
			Video v = store.videos.get(e.uuid);
			Activity a = store.activities.get(e.iid);
			out.add(obj("iid", String.valueOf(e.iid), "title", a == null ? "" : a.title, "timeline", String.valueOf(e.time),
					"recommend", v.recommend, "video", obj("uuid", v.uuid, "title", v.title, "img", thumb(v, r.base),
							"time_span", String.valueOf(v.timeSpan), "state", v.state)));
		}
		return json(obj("code", "0", "msg", "success", "data", out));
	}

	private Resp partLimit(Req r) {
		String user = Accounts.user(store, r);
		Activity a = activity(r.param("iid"));
		if (user == null) {
			return json(obj("code", "-1", "msg", LOGIN_FIRST));
		}
		if (a == null || a.state(Store.now()) != 2) {
			return json(obj("code", "-2", "msg", "活动不在征集期"));
		}
		int mine = 0;
		for (Entry e : store.entries) {
			mine += e.iid == a.iid && e.user.equals(user) ? 1 : 0;
		}
		return a.entryLimit > 0 && mine >= a.entryLimit ? json(obj("code", "1", "msg", "参与次数已达上限"))
				: json(obj("code", "0", "msg", "success"));
	}

	/** Upload finished (success: the entry goes to review, then is published) or failed. */
	private Resp updateState(Req r) {
		String user = Accounts.user(store, r);
		if (user == null) {
			return json(obj("code", "-1", "msg", LOGIN_FIRST));
		}
		Video v = store.videos.get(r.param("uuid", ""));
		if (v == null || !v.owner.equals(user)) {
			return json(obj("code", "-2", "msg", "作品不存在"));
		}
		String state = r.param("state", "");
		if (state.equals("failed")) {
			log("upload of " + v.uuid + " failed (state stays " + v.state + ")");
			return json(obj("code", "1", "msg", "上传失败已记录"));
		}
		if (!state.equals("success")) {
			return json(obj("code", "-5", "msg", "未知状态 " + state));
		}
		if (store.size(v.file) == 0) {
			return json(obj("code", "-3", "msg", "文件尚未上传"));
		}
		publish(store, v);
		return json(obj("code", "0", "msg", "success"));
	}

	/** Hands a stored upload to review; it is published (or rejected) after reviewSeconds. */
	static void publish(Store store, Video v) {
		if (v.state.equals("upload")) {
			v.state = "encoded";
			v.reviewAt = System.currentTimeMillis() + store.config("reviewSeconds") * 1000L;
			log("video " + v.uuid + " in review for " + store.config("reviewSeconds") + " s");
		}
	}

	// ---------------------------------------------------------------- videos

	private String thumb(Video v, String base) {
		return Store.url(base, v.img.isEmpty() ? Store.str(store.config, "defaultThumb") : v.img);
	}

	Map<String, Object> videoJson(Video v, String base) {
		User u = store.users.get(v.owner);
		Activity a = v.iid == null ? null : store.activities.get(v.iid);
		return obj("uuid", v.uuid, "iid", v.iid == null ? "" : String.valueOf(v.iid), "uid", v.owner, "title", v.title,
				"active_title", a == null ? "" : a.title, "username", u == null ? "" : u.nickname, "img", thumb(v, base),
				"time_span", String.valueOf(v.timeSpan), "user_img", u == null ? "" : Store.url(base, u.face), "state", v.state);
	}

	/** Published videos, newest first, of all activities or of one. */
	private List<Video> published(String iid, String owner) {
		List<Video> list = new ArrayList<Video>();
		for (Video v : store.videos.values()) {
			if (v.state.equals("approvedvideo") && (iid == null || String.valueOf(v.iid).equals(iid))
					&& (owner == null || v.owner.equals(owner))) {
				list.add(v);
			}
		}
		newestFirst(list);
		return list;
	}

	private static void newestFirst(List<Video> list) {
		Collections.sort(list, new Comparator<Video>() {
			@Override
			public int compare(Video x, Video y) {
				return Long.compare(y.created, x.created);
			}
		});
	}

	private Resp videoList(Req r) {
		String iid = r.param("iid", "").trim();
		List<Video> list = published(iid.isEmpty() || iid.equals("0") ? null : iid, null);
		if (r.param("page") != null) {
			list = page(list, r.intParam("page", 1), 20);
		}
		List<Object> out = new ArrayList<Object>();
		for (Video v : list) {
			out.add(videoJson(v, r.base));
		}
		return json(obj("code", "0", "msg", "success", "data", out));
	}

	private Resp addPlay(Req r) {
		Video v = store.videos.get(r.param("id", ""));
		if (v == null) {
			return json(obj("code", -1, "msg", "作品不存在"));
		}
		v.plays++;
		return json(obj("code", 0, "msg", "success", "data", v.plays));
	}

	private Resp plays(Req r) {
		Map<String, Object> counts = new LinkedHashMap<String, Object>();
		for (String id : r.list("id[]")) {
			Video v = store.videos.get(id);
			counts.put(id, v == null ? 0 : v.plays);
		}
		return json(obj("code", 0, "msg", "success", "data", counts));
	}

	private Resp playId(Req r) {
		Video v = store.videos.get(r.param("videoid", ""));
		if (v == null || store.size(v.file) == 0 || v.state.equals("rejectvideo")) {
			return json(obj("status", "fail", "msg", "视频不存在或尚未上传"));
		}
		User u = store.users.get(v.owner);
		return json(obj("status", "success", "data", obj("playid", v.playId, "uuid", v.uuid, "username",
				u == null ? "" : u.nickname, "thumbpath", thumb(v, r.base), "timespan", String.valueOf(v.timeSpan), "userid", v.owner)));
	}

	private Resp playInfo(Req r) {
		for (Video v : store.videos.values()) {
			if (v.playId.equals(r.param("pid")) && store.size(v.file) > 0) {
				String url = Store.url(r.base, v.file);
				Object chapter = Collections.singletonList(obj("url", url));
				return json(obj("ack", "yes", "title", v.title, "hls_url", url,
						"video", obj("chapters", chapter, "chapters2", chapter, "chapters3", chapter)));
			}
		}
		return json(obj("ack", "no", "msg", "没有这个播放地址"));
	}

	/** Works of a user: own ones with every stored upload not rejected, a creator's only published ones. */
	private Resp works(Req r, boolean own) {
		String owner = r.param("userid", "");
		List<Video> list;
		if (own) {
			list = new ArrayList<Video>();
			for (Video v : store.videos.values()) {
				if (v.owner.equals(owner) && store.size(v.file) > 0 && !v.state.equals("rejectvideo")) {
					list.add(v);
				}
			}
			newestFirst(list);
		} else {
			list = published(null, owner);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		List<Object> out = new ArrayList<Object>();
		for (Video v : page(list, r.intParam("pagenum", 1), 10)) {
			out.add(obj("uuid", v.uuid, "title", v.title, "thumbpath", thumb(v, r.base),
					"uploadtime", format.format(new Date(v.created * 1000)), "upcount", String.valueOf(v.likes.size())));
		}
		return json(obj("status", "success", "total", list.size(), "data", out));
	}

	private Resp rank(Req r) {
		for (Rank rank : store.ranks) {
			if (rank.pid == r.intParam("pid", 0) && rank.cid == r.intParam("cid", 0)) {
				final Map<String, Integer> plays = new LinkedHashMap<String, Integer>();
				for (String id : rank.users) {
					int sum = 0;
					for (Video v : published(null, id)) {
						sum += v.plays;
					}
					plays.put(id, sum);
				}
				List<String> order = new ArrayList<String>(rank.users);
				Collections.sort(order, new Comparator<String>() {
					@Override
					public int compare(String x, String y) {
						return plays.get(y) - plays.get(x);
					}
				});
				List<Object> out = new ArrayList<Object>();
				for (String id : order) {
					User u = store.users.get(id);
					if (u != null) {
						out.add(obj("userid", u.id, "username", u.nickname, "userface", Store.url(r.base, u.face),
								"videocount", published(null, id).size(), "playcount", plays.get(id)));
					}
				}
				return json(obj("status", "success", "data", out));
			}
		}
		return json(obj("status", "fail", "msg", "没有这个频道", "data", new ArrayList<Object>()));
	}

	private Resp like(Req r) {
		Video v = store.videos.get(r.param("uuid", ""));
		String user = r.param("userid", "");
		if (v == null || !store.users.containsKey(user)) {
			return json(obj("status", "fail", "msg", "作品或用户不存在"));
		}
		if (!v.likes.add(user)) {
			return json(obj("status", "fail", "msg", "已赞过", "upcount", v.likes.size()));
		}
		return json(obj("status", "success", "upcount", v.likes.size()));
	}

	// ---------------------------------------------------------------- follows and play log

	private Resp follow(Req r, String call) {
		String user = Accounts.user(store, r);
		if (call.equals("state")) {
			boolean on = user != null && store.follows.containsKey(user + "|" + r.param("iid", "").trim());
			return json(obj("code", "0", "msg", on ? "1" : "0"));
		}
		if (user == null) {
			return call.equals("log") ? json(obj("code", -1, "msg", LOGIN_FIRST, "data", new ArrayList<Object>()))
					: json(obj("code", "-1", "msg", LOGIN_FIRST));
		}
		if (call.equals("log")) {
			List<Activity> list = new ArrayList<Activity>();
			List<String> keys = new ArrayList<String>(store.follows.keySet());
			for (int i = keys.size() - 1; i >= 0; i--) {
				if (keys.get(i).startsWith(user + "|")) {
					Activity a = activity(keys.get(i).substring(user.length() + 1));
					if (a != null) {
						list.add(a);
					}
				}
			}
			List<Object> out = new ArrayList<Object>();
			for (Activity a : page(list, r.intParam("page", 1), r.intParam("limit", 20))) {
				out.add(activityJson(a, r.base));
			}
			return json(obj("code", 0, "msg", "success", "data", out));
		}
		if (call.equals("batchAdd")) {
			int added = 0;
			for (String iid : r.list("ids[]")) {
				added += addFollow(user, activity(iid)) ? 1 : 0;
			}
			return json(obj("code", "0", "msg", "success", "data", added));
		}
		Activity a = activity(r.param("iid"));
		if (a == null) {
			return json(obj("code", "-2", "msg", "活动不存在"));
		}
		if (call.equals("add")) {
			return addFollow(user, a) ? json(obj("code", "0", "msg", "success")) : json(obj("code", "-3", "msg", "已关注"));
		}
		return store.follows.remove(user + "|" + a.iid) != null ? json(obj("code", "0", "msg", "success"))
				: json(obj("code", "-3", "msg", "未关注"));
	}

	private boolean addFollow(String user, Activity a) {
		if (a == null || store.follows.containsKey(user + "|" + a.iid)) {
			return false;
		}
		store.follows.put(user + "|" + a.iid, System.currentTimeMillis());
		store.event("follow", user, a.title, String.valueOf(a.iid), Store.now());
		return true;
	}

	private Resp playLog(Req r, String call) {
		String user = Accounts.user(store, r);
		if (user == null) {
			return json(obj("code", "-1", "msg", LOGIN_FIRST));
		}
		LinkedHashMap<String, Long> log = store.playLogs.get(user);
		if (log == null) {
			log = new LinkedHashMap<String, Long>();
			store.playLogs.put(user, log);
		}
		if (call.equals("add")) {
			String uuid = r.param("uuid", "");
			if (!store.videos.containsKey(uuid)) {
				return json(obj("code", "-2", "msg", "作品不存在"));
			}
			log.remove(uuid);
			log.put(uuid, System.currentTimeMillis());
		} else if (call.equals("get")) {
			List<String> uuids = new ArrayList<String>(log.keySet());
			Collections.reverse(uuids);
			List<Object> out = new ArrayList<Object>();
			for (String uuid : page(uuids, r.intParam("page", 1), 20)) {
				Video v = store.videos.get(uuid);
				if (v != null) {
					out.add(videoJson(v, r.base));
				}
			}
			return json(obj("code", "0", "msg", "success", "data", out));
		} else if (call.equals("batchDel")) {
			for (String id : r.list("ids[]")) {
				// "iid|uuid"
				log.remove(id.substring(id.indexOf('|') + 1));
			}
		} else if (call.equals("clear")) {
			log.clear();
		} else if (log.remove(r.param("uuid", "")) == null) {
			return json(obj("code", "-2", "msg", "没有这条记录"));
		}
		return json(obj("code", "0", "msg", "success"));
	}

	// ---------------------------------------------------------------- materials and cms

	private Resp materials(Req r) {
		int stype = r.intParam("stype", 0);
		String tag = r.param("tag", "");
		List<Object> out = new ArrayList<Object>();
		for (JsonObject m : store.materials) {
			if (m.get("stype").getAsInt() != stype || !tag.isEmpty() && !tag.equals(Store.str(m, "tag"))) {
				continue;
			}
			Map<String, Object> item = obj("name", Store.str(m, "name"), "tag", Store.str(m, "tag"));
			if (m.has("file")) {
				item.put("file", Store.url(r.base, Store.str(m, "file")));
			}
			if (m.has("img1")) {
				item.put("photo_frame", obj("img1", Store.url(r.base, Store.str(m, "img1")),
						"video1", Store.url(r.base, Store.str(m, "video1"))));
			}
			out.add(item);
		}
		return json(obj("code", 0, "msg", "success", "data", out));
	}

	private Resp cms(Req r) {
		JsonObject record = store.cms.get(r.param("config", ""));
		if (record == null) {
			return json(obj("message", "NOT_FOUND"));
		}
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, JsonElement> e : record.entrySet()) {
			String value = e.getValue().getAsString();
			if (e.getKey().equals("file")) {
				body.put("url", Store.url(r.base, value));
			} else {
				body.put(e.getKey(), e.getKey().equals("image") ? Store.url(r.base, value) : value);
			}
		}
		return json(obj("message", "OK", "data", obj("body", body)));
	}
}
