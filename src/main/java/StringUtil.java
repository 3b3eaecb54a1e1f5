import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * String, number and byte helpers that CLDC lacks.
 */
public final class StringUtil {

	/**
	 * Number of replacements made by the last replaceAll call.
	 */
	public static int lastReplaceCount = 0;

	/**
	 * Splits at every sep; a trailing sep gives an empty last part, so "a\nb\n" gives "a", "b", "".
	 */
	public static String[] split(String text, String sep) {
		Vector parts = new Vector();
		int start = 0;
		int i;
		while ((i = text.indexOf(sep, start)) >= 0) {
			parts.addElement(text.substring(start, i));
			start = i + sep.length();
		}
		// The text after the last sep is always added, so "" gives one empty part and text without
		// sep gives itself.
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static String removeChar(String s, char c) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != c)
				sb.append(s.charAt(i));
		}
		return sb.toString();
	}

	public static String deleteCharAt(String s, int i) {
		// i must be a valid index; the character at i is left out.
		return s.substring(0, i) + s.substring(i + 1);
	}

	// Ascending, in place.
	public static void sort(int[] a) {
		// An insertion sort: equal values keep their order, and it is quick on short or nearly
		// sorted arrays.
		for (int i = 1; i < a.length; i++) {
			int v = a[i];
			int j = i - 1;
			for (; j >= 0 && a[j] > v; j--)
				a[j + 1] = a[j];
			a[j + 1] = v;
		}
	}

	// For example 2024-03-05 09:07:02.
	public static String formatDate(long time) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(time));
		// Calendar months count from 0, hence the +1. The fields use the default time zone.
		return c.get(Calendar.YEAR) + "-" + twoDigits(c.get(Calendar.MONTH) + 1) + "-" + twoDigits(c.get(Calendar.DAY_OF_MONTH))
				+ " " + twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(c.get(Calendar.MINUTE)) + ":" + twoDigits(c.get(Calendar.SECOND));
	}

	private static String twoDigits(int i) {
		return i < 10 ? "0" + i : "" + i;
	}

	/**
	 * Bytes below 1024 stay in B; larger sizes are given in KB or MB with that many decimals,
	 * so 1536 with 2 decimals gives 1.50KB.
	 */
	public static String formatSize(long bytes, int decimals) {
		if (bytes < 1024)
			return bytes + "B";
		// Sizes below 1048576 are shown in KB and larger ones in MB; there is no larger unit.
		long unit = bytes < 1048576 ? 1024 : 1048576;
		long scale = 1;
		for (int i = 0; i < decimals; i++)
			scale *= 10;
		// Adding half a unit rounds to nearest. For 1100 bytes with 1 decimal: (11000 + 512) /
		// 1024 = 11, giving "1.1KB".
		long scaled = (bytes * scale + unit / 2) / unit;
		// Adding scale keeps leading zeros. Scaled 105 with scale 100 gives "105", whose tail "05"
		// shows as "1.05".
		String fraction = "" + (scaled % scale + scale);
		return (scaled / scale) + (decimals > 0 ? "." + fraction.substring(1) : "") + (unit == 1024 ? "KB" : "MB");
	}

	/**
	 * Decodes the bytes, leaving out a UTF-8 byte-order mark at the start.
	 */
	public static String decode(byte[] data, String encoding) throws java.io.UnsupportedEncodingException {
		// Only the three-byte UTF-8 mark is dropped, whatever encoding is asked for.
		int start = data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF ? 3 : 0;
		return new String(data, start, data.length - start, encoding);
	}

	public static byte[] toUtf8Bytes(String s) throws java.io.UnsupportedEncodingException {
		return s.getBytes("UTF-8");
	}

	public static String replaceAll(String s, String from, String to) {
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int i;
		// This count is static, so each call overwrites the previous call's count.
		lastReplaceCount = 0;
		while ((i = s.indexOf(from, start)) >= 0) {
			sb.append(s.substring(start, i)).append(to);
			// The search resumes after the match, so matches never overlap and inserted text is
			// never searched again.
			start = i + from.length();
			lastReplaceCount++;
		}
		return sb.append(s.substring(start)).toString();
	}

	public static byte[] decompress(byte[] data) {
		return MenuItem.decompress(data, 0);
	}
}
