// Local stand-in server for the app's HTTP hosts: the media it makes and reads (PNG, WAV, MP4 header,
// ZIP, captcha image), so no binary file is committed.
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Media {

	private Media() {
	}

	/** PNG of rgb pixels (0xRRGGBB), row by row. */
	static byte[] png(int width, int height, int[] rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				int c = rgb[y * width + x];
				raw.write(c >> 16 & 0xff);
				raw.write(c >> 8 & 0xff);
				raw.write(c & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x89);
		write(out, "PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1));
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		int32(ihdr, width);
		int32(ihdr, height);
		write(ihdr, new byte[]{8, 2, 0, 0, 0});
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	/** A picture in one colour, lighter towards the bottom right, with a diagonal stripe. */
	static byte[] picture(int width, int height, int color) {
		int[] rgb = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int light = (x + y) * 96 / (width + height);
				boolean stripe = Math.abs(x * height / Math.max(width, 1) - y) < Math.max(2, height / 16);
				rgb[y * width + x] = stripe ? 0xffffff : mix(color, light);
			}
		}
		return png(width, height, rgb);
	}

	private static int mix(int c, int light) {
		int r = (c >> 16 & 0xff) + ((255 - (c >> 16 & 0xff)) * light >> 8);
		int g = (c >> 8 & 0xff) + ((255 - (c >> 8 & 0xff)) * light >> 8);
		int b = (c & 0xff) + ((255 - (c & 0xff)) * light >> 8);
		return r << 16 | g << 8 | b;
	}

	// 5x7 digits, rows separated by '|'
	private static final String[] DIGITS = {
			" ### |#   #|#  ##|# # #|##  #|#   #| ### ",
			"  #  | ##  |  #  |  #  |  #  |  #  | ### ",
			" ### |#   #|    #|   # |  #  | #   |#####",
			" ### |#   #|    #|  ## |    #|#   #| ### ",
			"   # |  ## | # # |#  # |#####|   # |   # ",
			"#####|#    |#### |    #|    #|#   #| ### ",
			" ### |#    |#    |#### |#   #|#   #| ### ",
			"#####|    #|   # |  #  | #   | #   | #   ",
			" ### |#   #|#   #| ### |#   #|#   #| ### ",
			" ### |#   #|#   #| ####|    #|    #| ### "};

	/** Captcha picture of the digits in code, with noise. */
	static byte[] captcha(String code, long seed) {
		int scale = 4, w = 24 * code.length() + 16, h = 44;
		int[] rgb = new int[w * h];
		java.util.Random random = new java.util.Random(seed);
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = 0xe8e8f0 - random.nextInt(0x101010);
		}
		for (int n = 0; n < code.length(); n++) {
			String cells = DIGITS[code.charAt(n) - '0'].replace("|", "");
			int ox = 8 + n * 24 + random.nextInt(3), oy = 6 + random.nextInt(6);
			int color = random.nextInt(0x606060);
			for (int i = 0; i < 35 && i < cells.length(); i++) {
				if (cells.charAt(i) != '#') {
					continue;
				}
				for (int dy = 0; dy < scale; dy++) {
					for (int dx = 0; dx < scale - 1; dx++) {
						int x = ox + i % 5 * (scale - 1) + dx, y = oy + i / 5 * scale + dy;
						if (x < w && y < h) {
							rgb[y * w + x] = color;
						}
					}
				}
			}
		}
		for (int line = 0; line < 4; line++) {
			int y0 = random.nextInt(h), y1 = random.nextInt(h);
			for (int x = 0; x < w; x++) {
				rgb[(y0 + (y1 - y0) * x / w) * w + x] = 0x9090a0;
			}
		}
		return png(w, h, rgb);
	}

	/** 16-bit mono WAV of a sine tone. */
	static byte[] wav(int hz, double seconds) {
		int rate = 8000, samples = (int) (rate * seconds);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, "RIFF".getBytes(StandardCharsets.US_ASCII));
		le32(out, 36 + samples * 2);
		write(out, "WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		le32(out, 16);
		le16(out, 1);
		le16(out, 1);
		le32(out, rate);
		le32(out, rate * 2);
		le16(out, 2);
		le16(out, 16);
		write(out, "data".getBytes(StandardCharsets.US_ASCII));
		le32(out, samples * 2);
		for (int i = 0; i < samples; i++) {
			le16(out, (int) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
		}
		return out.toByteArray();
	}

	/** MP4 header boxes only (ftyp + moov/mvhd with the duration); players get it through stand-ins. */
	public static byte[] mp4(int seconds) {
		ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
		int32(mvhd, 108);
		write(mvhd, "mvhd".getBytes(StandardCharsets.US_ASCII));
		int32(mvhd, 0);
		int32(mvhd, 0);
		int32(mvhd, 0);
		int32(mvhd, 1000);
		int32(mvhd, seconds * 1000);
		write(mvhd, new byte[80]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int32(out, 20);
		write(out, "ftypisom".getBytes(StandardCharsets.US_ASCII));
		int32(out, 512);
		write(out, "isom".getBytes(StandardCharsets.US_ASCII));
		int32(out, 8 + mvhd.size());
		write(out, "moov".getBytes(StandardCharsets.US_ASCII));
		write(out, mvhd.toByteArray());
		return out.toByteArray();
	}

	/** ZIP of the given entries (name, bytes, name, bytes, ...). */
	static byte[] zip(Object... entries) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ZipOutputStream zip = new ZipOutputStream(out);
			for (int i = 0; i + 1 < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write((byte[]) entries[i + 1]);
				zip.closeEntry();
			}
			zip.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** File extension for the bytes of an uploaded picture or media file; fallback when unknown. */
	static String extension(byte[] data, String fallback) {
		if (startsWith(data, 0, 0x89, 'P', 'N', 'G')) {
			return "png";
		}
		if (startsWith(data, 0, 0xff, 0xd8, 0xff)) {
			return "jpg";
		}
		if (startsWith(data, 0, 'G', 'I', 'F')) {
			return "gif";
		}
		if (startsWith(data, 0, 'R', 'I', 'F', 'F') && startsWith(data, 8, 'W', 'E', 'B', 'P')) {
			return "webp";
		}
		if (startsWith(data, 0, 'R', 'I', 'F', 'F') && startsWith(data, 8, 'W', 'A', 'V', 'E')) {
			return "wav";
		}
		if (startsWith(data, 0, 'I', 'D', '3') || startsWith(data, 0, 0xff, 0xfb)) {
			return "mp3";
		}
		if (startsWith(data, 4, 'f', 't', 'y', 'p')) {
			return "mp4";
		}
		return fallback;
	}

	static boolean isPicture(String ext) {
		return "png".equals(ext) || "jpg".equals(ext) || "gif".equals(ext) || "webp".equals(ext);
	}

	/** Whole seconds of an MP4 (mvhd) or WAV; 0 when the file says nothing. */
	static int seconds(byte[] d) {
		return (int) (millis(d) / 1000);
	}

	/** Milliseconds of an MP4 (mvhd) or WAV; 0 when the file says nothing. */
	public static long millis(byte[] d) {
		if (startsWith(d, 4, 'f', 't', 'y', 'p')) {
			int moov = box(d, 0, d.length, "moov");
			int mvhd = moov < 0 ? -1 : box(d, moov + 8, moov + (int) u32(d, moov), "mvhd");
			if (mvhd >= 0 && mvhd + 40 <= d.length) {
				boolean v1 = d[mvhd + 8] == 1;
				long scale = u32(d, mvhd + (v1 ? 28 : 20));
				long duration = v1 ? u32(d, mvhd + 32) << 32 | u32(d, mvhd + 36) : u32(d, mvhd + 24);
				return scale > 0 ? duration * 1000 / scale : 0;
			}
		} else if (startsWith(d, 8, 'W', 'A', 'V', 'E') && d.length >= 44) {
			long byteRate = le(d, 28);
			return byteRate > 0 ? le(d, 40) * 1000 / byteRate : 0;
		}
		return 0;
	}

	private static int box(byte[] d, int from, int to, String type) {
		for (int at = from; at + 8 <= Math.min(to, d.length); ) {
			long size = u32(d, at);
			if (new String(d, at + 4, 4, StandardCharsets.US_ASCII).equals(type)) {
				return at;
			}
			if (size < 8) {
				return -1;
			}
			at += size;
		}
		return -1;
	}

	static String type(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "png":
				return "image/png";
			case "jpg":
				return "image/jpeg";
			case "gif":
				return "image/gif";
			case "webp":
				return "image/webp";
			case "wav":
				return "audio/wav";
			case "mp3":
				return "audio/mpeg";
			case "mp4":
				return "video/mp4";
			case "zip":
				return "application/zip";
			case "apk":
				return "application/vnd.android.package-archive";
			default:
				return "application/octet-stream";
		}
	}

	private static boolean startsWith(byte[] d, int at, int... magic) {
		if (d.length < at + magic.length) {
			return false;
		}
		for (int i = 0; i < magic.length; i++) {
			if ((d[at + i] & 0xff) != magic[i]) {
				return false;
			}
		}
		return true;
	}

	private static long u32(byte[] d, int at) {
		return (d[at] & 0xffL) << 24 | (d[at + 1] & 0xffL) << 16 | (d[at + 2] & 0xffL) << 8 | d[at + 3] & 0xffL;
	}

	private static long le(byte[] d, int at) {
		return (d[at + 3] & 0xffL) << 24 | (d[at + 2] & 0xffL) << 16 | (d[at + 1] & 0xffL) << 8 | d[at] & 0xffL;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		int32(out, data.length);
		write(out, t);
		write(out, data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16 & 0xff);
		out.write(v >>> 8 & 0xff);
		out.write(v & 0xff);
	}

	private static void le32(ByteArrayOutputStream out, int v) {
		le16(out, v);
		le16(out, v >>> 16);
	}

	private static void le16(ByteArrayOutputStream out, int v) {
		out.write(v & 0xff);
		out.write(v >>> 8 & 0xff);
	}

	private static void write(ByteArrayOutputStream out, byte[] b) {
		out.write(b, 0, b.length);
	}
}
