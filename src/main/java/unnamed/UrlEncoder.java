/*
 * Percent-encodes a string for form data. Unreserved ASCII characters pass through and space
 * becomes '+'. Every other character is converted to bytes in the requested charset and written as
 * %XX with uppercase hex. The static block fills the safe-character table and takes a fallback
 * charset from the platform encoding property, or UTF-8 when that property is missing or blank.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/*
 * 将字符串进行URL编码
 * 
 * 如 encode("我是URL，测试编码")
 */
public final class UrlEncoder {

	private static String defaultEncoding = "";
	
	/**
	 * Indexed by character code; only codes below 256 are looked up, and higher codes are always
	 * encoded.
	 */
	private static boolean[] safeChars = new boolean[256];

	static {
		// Marks lowercase letters, then uppercase letters, then digits as safe.
		for (int ch = 97; ch <= 122; ch++)
			safeChars[ch] = true;
		for (int ch = 65; ch <= 90; ch++)
			safeChars[ch] = true;
		for (int ch = 48; ch <= 57; ch++)
			safeChars[ch] = true;
		safeChars[' '] = true;
		safeChars['-'] = true;
		safeChars['_'] = true;
		safeChars['.'] = true;
		safeChars['*'] = true;

		defaultEncoding = System.getProperty("microedition.encoding");
		if (defaultEncoding == null || defaultEncoding.trim().length() == 0)
			defaultEncoding = "UTF-8";
	}

	private UrlEncoder() {
		// 私有化构造函数
	}

	public static String encode(String s, String encoding) {
		boolean needToChange = false;
		boolean wroteUnencodedChar = false;
		StringBuffer out = new StringBuffer(s.length());
		ByteArrayOutputStream buf = new ByteArrayOutputStream(10);

		OutputStreamWriter writer = null;

		try {
			// If the requested charset is unsupported the platform default is tried; if that fails
			// too, writer stays null.
			writer = new OutputStreamWriter(buf, encoding);
		} catch (UnsupportedEncodingException ex) {
			try {
				writer = new OutputStreamWriter(buf, defaultEncoding);
			} catch (UnsupportedEncodingException ex2) {
			}
		}

		for (int index = 0; index < s.length(); index++) {
			int ch = s.charAt(index);

			if (ch >= 256 || !safeChars[ch]) {
				try {

					if (wroteUnencodedChar) { // 一个字符之后是一个成编码字符
						wroteUnencodedChar = false;
						writer = new OutputStreamWriter(buf, encoding);
					}

					if (writer != null) {
						writer.write(ch);
					}

					// A high surrogate followed by a low one is written as a pair so the charset
					// encodes the full code point; an unpaired surrogate is written alone.
					if (ch >= 0xd800 && ch <= 0xdbff) {
						if ((index + 1) < s.length()) {
							int d = s.charAt(index + 1);

							if (d >= 0xdc00 && d <= 0xdfff) {
								writer.write(d);
								index++;
							}
						}
					}
					writer.flush();
				} catch (IOException e) {
					// On an encoding error the partial bytes are dropped and the character is left
					// out of the output.
					buf.reset();
					continue;
				}
				byte[] ba = buf.toByteArray();
				// Each byte yields two hex digits. For byte 0xE6, the high nibble 14 maps to
				// 'W'+14 = 'e', which is uppercased to 'E'; the low nibble gives '6', so the
				// output is "%E6".
				for (int j = 0; j < ba.length; j++) {
					out.append('%');
					char ch1 = digitForRadix(((ba[j] >> 4) & 0xf), 16);
					if (isAsciiLetter(ch1))
						ch1 -= 32;
					out.append(ch1);
					ch1 = digitForRadix((ba[j] & 0xf), 16);
					if (isAsciiLetter(ch1))
						ch1 -= 32;
					out.append(ch1);
				}
				buf.reset();
				needToChange = true;
			} else {
				if (ch == ' ') {
					ch = '+';
					needToChange = true;
				}
				out.append((char) ch);
				wroteUnencodedChar = true;
			}
		}

		// When nothing changed, the original string is returned as it is.
		return (needToChange ? out.toString() : s);
	}

	// Private Methods

	private static boolean isAsciiLetter(char ch) {
		return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
	}

	/**
	 * Values 10 to 15 map through 'W'+i to 'a' to 'f'; out-of-range input returns char 0.
	 */
	private static char digitForRadix(int i, int radix) {
		if (i >= radix || i < 0)
			return 0;
		if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX)
			return 0;
		if (i < 10)
			return (char) ('0' + i);
		else
			return (char) ('W' + i);
	}
}
