// Local stand-in server for the app's HTTP hosts: its data, loaded from seed.json at start and changed
// by the calls, plus the files it serves (made from the seed's descriptions, or uploaded).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

	static final class User {
		String id, account, mobile, mail, password, nickname, face = "";
		boolean active = true;
		String activation;
	}

	static final class Activity {
		int iid, entryLimit;
		String title, img, posters, hostname, description, collectionType;
		long start, finish, end;
		JsonObject form;

		/** 1 not started, 2 collecting, 3 ended */
		int state(long now) {
			return now < start ? 1 : now <= finish ? 2 : 3;
		}
	}

	static final class Video {
		String uuid, owner, title = "", img = "", file, kind = "video", state = "upload", recommend = "0", playId;
		Integer iid;
		int timeSpan, plays;
		long created, reviewAt;
		final Set<String> likes = new LinkedHashSet<String>();
	}

	static final class Entry {
		String user, uuid;
		int iid;
		long time;
		Map<String, List<String>> answers;
	}

	/** Line of the home feed: recommend (id = video uuid), part or follow (id = activity iid). */
	static final class Event {
		String type, user, name, id;
		long time;
	}

	static final class Rank {
		int pid, cid;
		List<String> users = new ArrayList<String>();
	}

	private final SecureRandom random = new SecureRandom();
	private final Path dir;
	final JsonObject config;

	final Map<String, User> users = new LinkedHashMap<String, User>();
	/** verifycode -> user id */
	final Map<String, String> sessions = new HashMap<String, String>();
	/** access token -> user id, and the token issued to each session */
	final Map<String, String> tokens = new HashMap<String, String>();
	final Map<String, String> sessionTokens = new HashMap<String, String>();
	/** "provider|account" -> {password, nickname}, and the local user bound to it */
	final Map<String, String[]> oauthAccounts = new HashMap<String, String[]>();
	final Map<String, String> oauthUsers = new HashMap<String, String>();

	final Map<Integer, Activity> activities = new LinkedHashMap<Integer, Activity>();
	final Map<String, Video> videos = new LinkedHashMap<String, Video>();
	final List<Entry> entries = new ArrayList<Entry>();
	/** "user|iid" -> time of the follow, oldest first */
	final Map<String, Long> follows = new LinkedHashMap<String, Long>();
	/** user -> (video uuid -> time watched), oldest first */
	final Map<String, LinkedHashMap<String, Long>> playLogs = new HashMap<String, LinkedHashMap<String, Long>>();
	final List<Event> feed = new ArrayList<Event>();
	final List<JsonObject> materials = new ArrayList<JsonObject>();
	final List<Rank> ranks = new ArrayList<Rank>();
	final Map<String, JsonObject> cms = new HashMap<String, JsonObject>();
	private final Map<String, Path> files = new HashMap<String, Path>();

	Store() throws IOException {
		dir = Files.createTempDirectory("localserver");
		InputStream in = LocalServer.class.getResourceAsStream("seed.json");
		if (in == null) {
			throw new IOException("seed.json not found beside localserver.LocalServer");
		}
		JsonObject seed;
		try {
			seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} finally {
			in.close();
		}
		config = seed.getAsJsonObject("config");
		long now = now();
		for (JsonElement e : seed.getAsJsonArray("files")) {
			makeFile(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.id = str(o, "id");
			u.account = str(o, "account");
			u.mobile = str(o, "mobile");
			u.mail = str(o, "mail");
			u.password = str(o, "password");
			u.nickname = str(o, "nickname");
			u.face = str(o, "face");
			users.put(u.id, u);
		}
		for (JsonElement e : seed.getAsJsonArray("oauth")) {
			JsonObject o = e.getAsJsonObject();
			String key = str(o, "provider") + "|" + str(o, "account");
			oauthAccounts.put(key, new String[]{str(o, "password"), str(o, "nickname")});
			if (o.has("user")) {
				oauthUsers.put(key, str(o, "user"));
			}
		}
		for (JsonElement e : seed.getAsJsonArray("activities")) {
			JsonObject o = e.getAsJsonObject();
			Activity a = new Activity();
			a.iid = o.get("iid").getAsInt();
			a.title = str(o, "title");
			a.img = str(o, "img");
			a.posters = str(o, "posters");
			a.hostname = str(o, "hostname");
			a.description = str(o, "description");
			a.collectionType = str(o, "collection_type");
			// times are days from the server's start, so the states hold whatever the date
			a.start = now + days(o, "start");
			a.finish = now + days(o, "finish");
			a.end = o.has("end") ? now + days(o, "end") : a.finish;
			a.entryLimit = o.has("entry_limit") ? o.get("entry_limit").getAsInt() : 0;
			// the name of one of the seed's forms
			a.form = o.has("form") ? seed.getAsJsonObject("forms").getAsJsonObject(str(o, "form")) : null;
			activities.put(a.iid, a);
		}
		for (JsonElement e : seed.getAsJsonArray("videos")) {
			JsonObject o = e.getAsJsonObject();
			Video v = newVideo(str(o, "owner"), str(o, "title"));
			v.uuid = str(o, "uuid");
			v.iid = o.has("iid") ? o.get("iid").getAsInt() : null;
			v.img = str(o, "img");
			v.file = str(o, "file");
			v.kind = o.has("kind") ? str(o, "kind") : "video";
			v.state = str(o, "state");
			v.recommend = o.has("recommend") ? str(o, "recommend") : "0";
			v.plays = o.has("plays") ? o.get("plays").getAsInt() : 0;
			v.created = now + days(o, "uploaded");
			v.timeSpan = Media.seconds(read(v.file));
			// an entry still in review: seconds from the start until it is published
			v.reviewAt = System.currentTimeMillis() + (o.has("review") ? o.get("review").getAsLong() * 1000 : 0);
			for (JsonElement like : o.has("likes") ? o.getAsJsonArray("likes") : new JsonArray()) {
				v.likes.add(like.getAsString());
			}
			videos.put(v.uuid, v);
			if (v.iid != null) {
				Entry en = new Entry();
				en.user = v.owner;
				en.uuid = v.uuid;
				en.iid = v.iid;
				en.time = v.created;
				en.answers = new LinkedHashMap<String, List<String>>();
				entries.add(en);
				event("part", v.owner, activities.get(v.iid).title, String.valueOf(v.iid), v.created);
			}
			if ("1".equals(v.recommend)) {
				event("recommend", v.owner, v.title, v.uuid, v.created + 3600);
			}
		}
		for (JsonElement e : seed.getAsJsonArray("follows")) {
			JsonObject o = e.getAsJsonObject();
			long time = now + days(o, "time");
			follows.put(str(o, "user") + "|" + o.get("iid").getAsInt(), time * 1000);
			event("follow", str(o, "user"), activities.get(o.get("iid").getAsInt()).title, str(o, "iid"), time);
		}
		for (JsonElement e : seed.getAsJsonArray("materials")) {
			materials.add(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("ranks")) {
			JsonObject o = e.getAsJsonObject();
			Rank r = new Rank();
			r.pid = o.get("pid").getAsInt();
			r.cid = o.get("cid").getAsInt();
			for (JsonElement user : o.getAsJsonArray("users")) {
				r.users.add(user.getAsString());
			}
			ranks.add(r);
		}
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("cms").entrySet()) {
			cms.put(e.getKey(), e.getValue().getAsJsonObject());
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static long days(JsonObject o, String key) {
		return o.has(key) ? (long) (o.get(key).getAsDouble() * 86400) : 0;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	int config(String key) {
		return config.get(key).getAsInt();
	}

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	Video newVideo(String owner, String title) {
		Video v = new Video();
		v.uuid = randomHex(16);
		v.owner = owner;
		v.title = title == null ? "" : title;
		v.created = now();
		v.playId = "p" + (videos.size() + 1) + randomHex(4);
		return v;
	}

	void event(String type, String user, String name, String id, long time) {
		Event e = new Event();
		e.type = type;
		e.user = user;
		e.name = name;
		e.id = id;
		e.time = time;
		feed.add(e);
	}

	String newSession(String userId) {
		String vc = randomHex(16);
		sessions.put(vc, userId);
		return vc;
	}

	User userByLogin(String login) {
		for (User u : users.values()) {
			if (login.equals(u.account) || login.equals(u.mobile) || login.equalsIgnoreCase(u.mail)) {
				return u;
			}
		}
		return null;
	}

	User newUser(String nickname) {
		int max = 10000;
		for (String id : users.keySet()) {
			try {
				max = Math.max(max, Integer.parseInt(id));
			} catch (NumberFormatException ignored) {
			}
		}
		User u = new User();
		u.id = String.valueOf(max + 1);
		u.nickname = nickname;
		u.face = str(config, "defaultFace");
		users.put(u.id, u);
		return u;
	}

	/** Moves entered videos whose review time has come to approved, or rejected when no file arrived. */
	void tick() {
		long ms = System.currentTimeMillis();
		for (Video v : videos.values()) {
			if ("encoded".equals(v.state) && v.reviewAt <= ms) {
				v.state = v.file != null && size(v.file) > 0 ? "approvedvideo" : "rejectvideo";
			}
		}
	}

	// ---------------------------------------------------------------- files

	void putFile(String name, byte[] data) throws IOException {
		Path p = dir.resolve(name);
		Files.write(p, data);
		files.put(name, p);
	}

	boolean hasFile(String name) {
		return name != null && files.containsKey(name);
	}

	Path path(String name) {
		return hasFile(name) ? files.get(name) : null;
	}

	long size(String name) {
		try {
			return hasFile(name) ? Files.size(path(name)) : 0;
		} catch (IOException e) {
			return 0;
		}
	}

	byte[] read(String name) throws IOException {
		return hasFile(name) ? Files.readAllBytes(path(name)) : new byte[0];
	}

	/** Absolute URL of a stored file; values that are already URLs pass through. */
	static String url(String base, String name) {
		if (name == null || name.isEmpty() || name.startsWith("http://") || name.startsWith("https://")) {
			return name == null ? "" : name;
		}
		return base + "files/" + name;
	}

	private void makeFile(JsonObject o) throws IOException {
		String make = str(o, "make");
		byte[] data;
		if ("picture".equals(make)) {
			data = Media.picture(o.has("width") ? o.get("width").getAsInt() : 160,
					o.has("height") ? o.get("height").getAsInt() : 90, color(o));
		} else if ("wav".equals(make)) {
			data = Media.wav(o.get("hz").getAsInt(), o.get("seconds").getAsDouble());
		} else if ("mp4".equals(make)) {
			data = Media.mp4(o.get("seconds").getAsInt());
		} else if ("zip".equals(make) || "apk".equals(make)) {
			List<Object> parts = new ArrayList<Object>();
			for (JsonElement e : o.getAsJsonArray("entries")) {
				JsonObject entry = e.getAsJsonObject();
				parts.add(str(entry, "name"));
				parts.add(entry.has("text") ? str(entry, "text").getBytes(StandardCharsets.UTF_8)
						: Media.picture(64, 64, color(entry)));
			}
			data = Media.zip(parts.toArray());
		} else {
			throw new IOException("seed file " + str(o, "name") + ": unknown make " + make);
		}
		putFile(str(o, "name"), data);
	}

	private static int color(JsonObject o) {
		return Integer.parseInt(str(o, "color").replace("#", ""), 16);
	}

	void close() {
		for (Path p : files.values()) {
			try {
				Files.deleteIfExists(p);
			} catch (IOException ignored) {
			}
		}
		try {
			Files.deleteIfExists(dir);
		} catch (IOException ignored) {
		}
	}
}
