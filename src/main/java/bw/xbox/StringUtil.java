/*
 * Byte-stream and string helpers: readStream drains an InputStream into memory and decodes it,
 * replace substitutes every occurrence of one substring, and extractValue returns the text after a
 * key up to the end of that line. The methods are static and share no state.
 */
package bw.xbox;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StringUtil {
	/**
	 * read a inputstream.
	 * 
	 * @param is
	 * @return String
	 * @throws IOException
	 */
	public static String readStream(InputStream is) throws IOException {
		// Chunks of up to 32 bytes are copied until read returns -1, then the bytes are decoded
		// with the platform default charset by ByteArrayOutputStream.toString().
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(byteOut);
		int nread = 0;
		byte[] buffer = new byte[32];
		while ((nread = is.read(buffer)) != -1) {
			dos.write(buffer, 0, nread);
		}
		String ret = byteOut.toString();
		dos.flush();
		dos.close();
		return ret;
	}

	/**
	 * str.replace a string with new string
	 * 
	 * @param src
	 * @param str
	 * @param newStr
	 * @return
	 */
	public static String replace(String src, String str, String newStr) {
		// Each pass appends the text before the match plus newStr and keeps the rest; e.g.
		// replace("a-b-c", "-", "+") gives "a+b+c", and with no match src comes back whole.
		StringBuffer ret = new StringBuffer();
		int p = src.indexOf(str);
		while (p >= 0) {
			String s = src.substring(0, p);
			src = src.substring(p + str.length());
			ret.append(s);
			ret.append(newStr);
			if (src == null || src.length() <= 0) {
				break;
			}
			p = src.indexOf(str);
		}
		if (ret.length() == 0) {
			ret.append(src);
		} else {
			if (src != null && src.length() > 0) {
				ret.append(src);
			}
		}
		return ret.toString();
	}

	/**
	 * get value from a "key=value" string.
	 * 
	 * @param key
	 * @param source
	 * @return string after key
	 */
	public static String extractValue(String key, String source) {
		if (source == null) {
			return null;
		}
		source = source.trim();
		int start = -1, end = -1;

		key = key.trim();
		String ret = null;
		int pos = -1;
		// The first occurrence anywhere in source counts, even inside a longer word.
		start = source.indexOf(key);
		System.out.println(start);
		if (start >= 0) {
			// the value ends at the first line break after the key
			pos = source.indexOf('\r', start);
			end = source.indexOf('\n', start);
			if (pos >= 0 && pos < end) {
				end = pos;
			} else if (end < 0 && pos >= 0) {
				end = pos;
			}
		}
		if (start >= 0) {
			if (end >= 0) {
				// The +1 skips one separator after the key, such as '='; for "a=1\r\nb=2" and key
				// "a", end is the '\r' at index 3, so the value is "1".
				ret = source.substring(start + key.length() + 1, end);
			} else {
				ret = source.substring(start + key.length() + 1);
			}
		}
		if (ret != null) {
			ret = ret.trim();
		}
		return ret;

	}
}
