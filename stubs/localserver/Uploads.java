// Local stand-in server for the app's HTTP hosts: uploads. Cover pictures, audio entries, the Qiniu
// upload token bound to a new video record, and the Qiniu upload protocol the SDK speaks (form upload
// at the root, mkblk / bput / mkfile for resumable uploads), which stores the file.
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import localserver.LocalServer.Part;
import localserver.LocalServer.Req;
import localserver.LocalServer.Resp;
import localserver.Store.Video;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static localserver.LocalServer.json;
import static localserver.LocalServer.log;
import static localserver.LocalServer.obj;

final class Uploads {

	/** A block of a resumable upload, as far as its chunks have come. */
	private static final class Block {
		String uuid;
		int size;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
	}

	/** A refusal of the Qiniu protocol, with its HTTP status. */
	private static final class QiniuError extends Exception {
		final int status;

		QiniuError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final Store store;
	/** ctx -> block; each chunk answers a new ctx */
	private final Map<String, Block> blocks = new HashMap<String, Block>();

	Uploads(Store store) {
		this.store = store;
	}

	Resp route(Req r) throws IOException {
		String p = r.rest;
		if (p.equals("upload/qiniutoken")) {
			return uploadToken(r);
		} else if (p.equals("comment/upload")) {
			return picture(r);
		} else if (p.equals("audioupload.php")) {
			return audio(r);
		} else if (r.prefix.isEmpty() && (p.isEmpty() && r.method.equals("POST") || p.matches("(mkblk|bput|mkfile)/.+"))) {
			try {
				return qiniu(r, p);
			} catch (QiniuError e) {
				return qiniuReply(e.status, obj("error", e.getMessage()));
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- pictures and audio

	private Resp picture(Req r) throws IOException {
		Part pic = r.files.get("pic");
		if (pic == null || pic.data.length == 0) {
			return json(obj("code", "400", "msg", "没有收到图片"));
		}
		String name = "pic-" + store.randomHex(8) + "." + Media.extension(pic.data, "jpg");
		store.putFile(name, pic.data);
		return json(obj("code", "200", "params", Store.url(r.base, name), "msg", "success"));
	}

	private Resp audio(Req r) throws IOException {
		String user = store.tokens.get(r.param("access_token", ""));
		Part file = r.files.get("upload_file");
		if (user == null) {
			return json(obj("status", "fail", "msg", "access_token无效"));
		}
		if (file == null || file.data.length == 0) {
			return json(obj("status", "fail", "msg", "没有收到音频文件"));
		}
		Video v = store.newVideo(user, r.param("title", ""));
		v.kind = "audio";
		v.img = r.param("audio_cover", "");
		v.file = "audio-" + v.uuid + "." + Media.extension(file.data, "mp3");
		v.timeSpan = Media.seconds(file.data);
		store.putFile(v.file, file.data);
		store.videos.put(v.uuid, v);
		log("audio " + v.uuid + " of user " + user + " for activity " + r.param("eid", "") + " stored");
		return json(obj("status", "success", "data", obj("videoid", v.uuid)));
	}

	// ---------------------------------------------------------------- upload token

	private Resp uploadToken(Req r) {
		String user = store.tokens.get(r.param("access_token", ""));
		if (user == null) {
			return json(obj("status", "fail", "msg", "access_token无效"));
		}
		Video v = store.newVideo(user, r.param("title", ""));
		store.videos.put(v.uuid, v);
		JsonObject q = store.config.getAsJsonObject("qiniu");
		JsonObject policy = new JsonObject();
		policy.addProperty("scope", Store.str(q, "bucket") + ":" + v.uuid);
		policy.addProperty("saveKey", v.uuid);
		policy.addProperty("deadline", Store.now() + q.get("tokenSeconds").getAsInt());
		String encoded = base64(policy.toString().getBytes(StandardCharsets.UTF_8));
		String token = Store.str(q, "accessKey") + ":" + sign(encoded) + ":" + encoded;
		log("upload token for video " + v.uuid + " of user " + user);
		return json(obj("status", "success", "data", obj("token", token, "uuid", v.uuid)));
	}

	private String sign(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(Store.str(store.config.getAsJsonObject("qiniu"), "secretKey")
					.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return base64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String base64(byte[] data) {
		return Base64.getUrlEncoder().encodeToString(data);
	}

	/** The video a token was issued for, once its signature and deadline hold. */
	private Video tokenVideo(String token) throws QiniuError {
		String[] parts = token == null ? new String[0] : token.trim().split(":");
		if (parts.length != 3 || !parts[0].equals(Store.str(store.config.getAsJsonObject("qiniu"), "accessKey"))
				|| !sign(parts[2]).equals(parts[1])) {
			throw new QiniuError(401, "bad token");
		}
		JsonObject policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8))
				.getAsJsonObject();
		if (policy.get("deadline").getAsLong() < Store.now()) {
			throw new QiniuError(401, "expired token");
		}
		Video v = store.videos.get(Store.str(policy, "saveKey"));
		if (v == null) {
			throw new QiniuError(401, "bad token");
		}
		return v;
	}

	// ---------------------------------------------------------------- Qiniu upload protocol

	private Resp qiniu(Req r, String p) throws QiniuError, IOException {
		if (p.isEmpty()) {
			Video v = tokenVideo(r.param("token"));
			Part file = r.files.get("file");
			String key = r.param("key");
			if (file == null) {
				throw new QiniuError(400, "file not specified");
			}
			if (key != null && !key.equals(v.uuid)) {
				throw new QiniuError(403, "key doesn't match with scope");
			}
			return stored(v, file.data);
		}
		String auth = r.headers.getFirst("Authorization");
		Video v = tokenVideo(auth != null && auth.startsWith("UpToken ") ? auth.substring(8) : null);
		String[] seg = p.split("/");
		if (seg[0].equals("mkblk") || seg[0].equals("bput")) {
			Block block;
			if (seg[0].equals("mkblk")) {
				block = new Block();
				block.uuid = v.uuid;
				block.size = Integer.parseInt(seg[1]);
			} else {
				block = blocks.remove(seg[1]);
				if (block == null || !block.uuid.equals(v.uuid) || seg.length < 3 || Integer.parseInt(seg[2]) != block.data.size()) {
					throw new QiniuError(701, "block context or offset is wrong");
				}
			}
			if (block.data.size() + r.body.length > block.size) {
				throw new QiniuError(400, "chunk exceeds the block");
			}
			block.data.write(r.body);
			String ctx = store.randomHex(12);
			blocks.put(ctx, block);
			CRC32 crc = new CRC32();
			crc.update(r.body);
			// The checksum here is always empty, unlike Qiniu, which answers each mkblk and bput
			// with a checksum of the chunk; ctx, crc32, offset and host are filled in as Qiniu
			// fills them.
			return qiniuReply(200, obj("ctx", ctx, "checksum", "", "crc32", crc.getValue(), "offset", block.data.size(), "host", r.base));
		}
		if (!seg[0].equals("mkfile") || seg.length < 2) {
			throw new QiniuError(400, "unknown call");
		}
		long size = Long.parseLong(seg[1]);
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		String list = new String(r.body, StandardCharsets.UTF_8).trim();
		for (String ctx : list.isEmpty() ? new String[0] : list.split(",")) {
			Block block = blocks.get(ctx.trim());
			if (block == null || !block.uuid.equals(v.uuid) || block.data.size() != block.size) {
				throw new QiniuError(701, "block context is wrong or the block is incomplete");
			}
			block.data.writeTo(all);
		}
		if (all.size() != size) {
			throw new QiniuError(400, "file size is " + all.size() + ", not " + size);
		}
		for (String ctx : list.split(",")) {
			blocks.remove(ctx.trim());
		}
		return stored(v, all.toByteArray());
	}

	/** Keeps the uploaded file of a video; an upload with no entry form is published now. */
	private Resp stored(Video v, byte[] data) throws QiniuError, IOException {
		if (data.length == 0) {
			throw new QiniuError(400, "file is empty");
		}
		// Qiniu lets a token scoped to bucket:key overwrite that key, but this stub refuses a
		// second upload whose content differs from the stored file with 614 and lets only
		// identical content through.
		if (v.file != null && store.hasFile(v.file) && !sha1(store.read(v.file)).equals(sha1(data))) {
			throw new QiniuError(614, "file exists");
		}
		v.file = "video-" + v.uuid + "." + Media.extension(data, "mp4");
		store.putFile(v.file, data);
		v.timeSpan = Media.seconds(data);
		log("video " + v.uuid + " stored (" + data.length + " bytes)");
		if (v.iid == null) {
			Content.publish(store, v);
		}
		// The hash is a hex SHA-1, not Qiniu's etag, which is a URL-safe base64 of a prefixed
		// SHA-1. The extra data object is not part of Qiniu's default reply, which holds only hash
		// and key when the policy sets no returnBody.
		return qiniuReply(200, obj("key", v.uuid, "hash", sha1(data), "data", obj("uuid", v.uuid)));
	}

	private Resp qiniuReply(int status, Object body) {
		Resp resp = json(body);
		resp.status = status;
		resp.headers.put("X-Reqid", store.randomHex(8));
		return resp;
	}

	private static String sha1(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
