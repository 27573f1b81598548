package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.control.ToneControl;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers. Numbers are big-endian on the wire.
 */
public final class Util
{

	private static final String HEX = "0123456789ABCDEF";
	private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private static final Random random = new Random();

	private Util()
	{
	}

	public static short readShort(final byte[] b, final int offset)
	{
		return (short)(b[offset] << 8 | b[offset + 1] & 0xff);
	}

	public static int readUnsignedShort(final byte[] b, final int offset)
	{
		return readShort(b, offset) & 0xffff;
	}

	public static int readInt(final byte[] b, final int offset)
	{
		return readUnsignedShort(b, offset) << 16 | readUnsignedShort(b, offset + 2);
	}

	public static long readLong(final byte[] b, final int offset)
	{
		return (long)readInt(b, offset) << 32 | readInt(b, offset + 4) & 0xffffffffL;
	}

	public static byte[] shortToBytes(final short value)
	{
		return bigEndian(value, 2);
	}

	public static byte[] intToBytes(final int value)
	{
		return bigEndian(value, 4);
	}

	public static byte[] longToBytes(final long value)
	{
		return bigEndian(value, 8);
	}

	private static byte[] bigEndian(long value, final int size)
	{
		byte[] ret = new byte[size];
		for(int i = size - 1; i >= 0; i--, value >>= 8)
			ret[i] = (byte)value;
		return ret;
	}

	/**
	 * Reads the 4-byte address at offset as dotted quad, e.g. "10.0.0.1".
	 */
	public static String readIpAddress(final byte[] b, final int offset)
	{
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < 4; i++)
			sb.append(0 == i ? "" : ".").append(b[offset + i] & 0xff);
		return sb.toString();
	}

	public static String[] split(final String s, final char separator)
	{
		Vector parts = new Vector();
		int from = 0;
		for(int to; -1 != (to = s.indexOf(separator, from)); from = to + 1)
			parts.addElement(s.substring(from, to));
		parts.addElement(s.substring(from));
		String[] ret = new String[parts.size()];
		parts.copyInto(ret);
		return ret;
	}

	public static String urlEncode(final String s)
	{
		StringBuffer sb = new StringBuffer();
		byte[] b = utf8(s);
		for(int i = 0; i < b.length; i++)
		{
			int c = b[i] & 0xff;
			if('a' <= c && c <= 'z' || 'A' <= c && c <= 'Z' || '0' <= c && c <= '9' || 0 <= "-_.~".indexOf(c))
				sb.append((char)c);
			else
				sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 15));
		}
		return sb.toString();
	}

	private static byte[] utf8(final String s)
	{
		try
		{
			return s.getBytes("UTF-8");
		}
		catch(Exception oops)
		{
			return s.getBytes();
		}
	}

	/**
	 * HTTP GET; returns the trimmed body, or "" on any failure or a status other than 200.
	 */
	public static String httpGet(final String url)
	{
		HttpConnection c = null;
		InputStream in = null;
		try
		{
			c = (HttpConnection)Connector.open(url);
			if(HttpConnection.HTTP_OK != c.getResponseCode())
				return "";
			in = c.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for(int b; -1 != (b = in.read()); )
				out.write(b);
			return new String(out.toByteArray(), "UTF-8").trim();
		}
		catch(Exception oops)
		{
			return "";
		}
		finally
		{
			try { in.close(); } catch(Exception oops) {}
			try { c.close(); } catch(Exception oops) {}
		}
	}

	/**
	 * The latest version from the update server at base; 1.0 when the fetch fails.
	 */
	public static Version fetchLatestVersion(final String base, final Version current, final String platform)
	{
		return new Version(httpGet(base + "/mobutil?client=version&version=" + current + "&platform=" + urlEncode(platform)));
	}

	/**
	 * Loads an image from the jar root; null when absent.
	 */
	public static Image loadImage(final String name)
	{
		try
		{
			return Image.createImage("/" + name);
		}
		catch(Exception oops)
		{
			return null;
		}
	}

	/**
	 * Image from encoded bytes (PNG etc.); null when absent or not an image.
	 */
	public static Image decodeImage(final byte[] data)
	{
		try
		{
			return Image.createImage(data, 0, data.length);
		}
		catch(Exception oops)
		{
			return null;
		}
	}

	/**
	 * Image from base64 text.
	 */
	public static Image decodeImage(final String base64)
	{
		return decodeImage(decode(base64));
	}

	/**
	 * Nearest-neighbour scaling to width x height.
	 */
	public static Image scaleImage(final Image src, final int width, final int height)
	{
		int sw = src.getWidth(), sh = src.getHeight();
		int[] in = new int[sw * sh], out = new int[width * height];
		src.getRGB(in, 0, sw, 0, 0, sw, sh);
		for(int y = 0; y < height; y++)
			for(int x = 0; x < width; x++)
				out[y * width + x] = in[y * sh / height * sw + x * sw / width];
		return Image.createRGBImage(out, width, height, true);
	}

	/** Base64. */
	public static String encode(final byte[] data)
	{
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < data.length; i += 3)
		{
			int n = (data[i] & 0xff) << 16 | (i + 1 < data.length ? (data[i + 1] & 0xff) << 8 : 0)
					| (i + 2 < data.length ? data[i + 2] & 0xff : 0);
			for(int k = 0; k < 4; k++)
				sb.append(k <= data.length - i ? BASE64.charAt((n >> (18 - 6 * k)) & 63) : '=');
		}
		return sb.toString();
	}

	/** Base64; skips padding and any other character outside the alphabet. */
	public static byte[] decode(final String text)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = 0, bits = 0;
		for(int i = 0; i < text.length(); i++)
		{
			int v = BASE64.indexOf(text.charAt(i));
			if(v < 0)
				continue;
			n = n << 6 | v;
			bits += 6;
			if(bits >= 8)
			{
				bits -= 8;
				out.write((n >> bits) & 0xff);
			}
		}
		return out.toByteArray();
	}

	private static String twoDigits(final long value)
	{
		return (value < 10 ? "0" : "") + value;
	}

	/**
	 * E.g. "2010-01-14 11:00".
	 */
	public static String formatDate(final Calendar c)
	{
		return c.get(Calendar.YEAR) + "-" + twoDigits(c.get(Calendar.MONTH) + 1) + "-" + twoDigits(c.get(Calendar.DAY_OF_MONTH))
				+ " " + twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(c.get(Calendar.MINUTE));
	}

	/**
	 * Milliseconds as "h:mm:ss", or as "m:ss" (minutes not wrapped) without hours.
	 */
	public static String formatDuration(final long ms, final boolean hours)
	{
		long s = ms / 1000;
		return (hours ? s / 3600 + ":" + twoDigits(s / 60 % 60) : String.valueOf(s / 60)) + ":" + twoDigits(s % 60);
	}

	public static String getPlatform()
	{
		String platform = System.getProperty("microedition.platform");
		return null == platform ? "unknown" : platform;
	}

	/**
	 * This device's id, made once and kept in the "deviceid" record store.
	 */
	public static String getDeviceId()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("deviceid", true);
			try
			{
				if(0 == rs.getNumRecords())
				{
					byte[] id = newRequestId().getBytes();
					rs.addRecord(id, 0, id.length);
				}
				return new String(rs.getRecord(1));
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch(Exception oops)
		{
			return newRequestId();
		}
	}

	/**
	 * A fresh random id of 16 hex digits.
	 */
	public static String newRequestId()
	{
		return toHex(longToBytes(random.nextLong()));
	}

	/**
	 * The user's page on the portal.
	 */
	public static String baseUrl(final String user)
	{
		return "http://camportal.example/" + urlEncode(user);
	}

	/**
	 * null becomes "", other text loses surrounding blanks.
	 */
	public static String normalize(final String s)
	{
		return null == s ? "" : s.trim();
	}

	/**
	 * The name part of a login, e.g. "ann" for "ann@mail.example".
	 */
	public static String toDisplayName(final String login)
	{
		int at = login.indexOf('@');
		return at < 0 ? login : login.substring(0, at);
	}

	/**
	 * A typed login as sent and stored: no surrounding blanks. fromWire shows it back.
	 */
	public static String toWire(final String login)
	{
		return normalize(login);
	}

	/**
	 * A stored login as shown to the user; it is kept in the form toWire gave it.
	 */
	public static String fromWire(final String login)
	{
		return login;
	}

	/**
	 * Null-safe comparison of two byte arrays.
	 */
	public static boolean sameBytes(final byte[] a, final byte[] b)
	{
		if(null == a || null == b || a.length != b.length)
			return a == b;
		for(int i = 0; i < a.length; i++)
			if(a[i] != b[i])
				return false;
		return true;
	}

	public static String bytesToString(final byte[] b)
	{
		return new String(b);
	}

	public static String toHex(final byte[] b)
	{
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < b.length; i++)
			sb.append(HEX.charAt((b[i] >> 4) & 15)).append(HEX.charAt(b[i] & 15));
		return sb.toString();
	}

	/**
	 * A short tone whose pitch depends on the alert type, at volume 0..100; ignored when the
	 * device cannot play it.
	 */
	public static void playTone(final int type, final int volume)
	{
		try
		{
			Manager.playTone(ToneControl.C4 + 4 * type, 300, volume);
		}
		catch(Exception oops)
		{
		}
	}

}
