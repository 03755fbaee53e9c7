package hu.bririlio.hir24.net;

/**
 * <p>
 * Título: Base64
 * </p>
 * <p>
 * Descripció: base64 encode-decode
 * </p>
 */
public class Base64 {

	private static String charSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private static byte[] encodeData = new byte[64];
	static {
		for (int i = 0; i < 64; i++) {
			encodeData[i] = (byte) charSet.charAt(i);
		}
	}

	private Base64() {
	}

	public static String encode(String text) {
		// Uses the platform default charset.
		return Base64.encode(text.getBytes());
	}

	public static String encode(byte[] data) {
		return Base64.encode(data, 0, data.length);
	}

	public static String encode(byte[] data, int n0, int nLen) {

		// fi = next free index in the output
		int fi;
		// n1 = previous source byte, i = counter for NL, byts = level of byte
		// 1 - 3
		int n1, i, byts;

		// create output array
		byte[] encode = new byte[((nLen + 2) / 3 * 4) + (nLen / 72)];
		// The buffer holds 4 chars per started group of 3 bytes plus one newline per 72 source
		// bytes: 72 bytes need 96 + 1.
		fi = 0;
		byts = 0;
		n1 = 0;
		i = 0;
		// From here on nLen is the end index.
		nLen += n0;
		for (int n = n0; n < nLen; n++) {

			// Increase byte count
			byts++;

			// Calculate source byte
			byte b = data[n];

			// Check filled byte count
			switch (byts) {

			// set first 6 bits
			case 1:

				// b is signed and the shift sign-extends; the mask keeps only the six wanted bits.
				encode[fi++] = Base64.encodeData[b >> 2 & 0x3F];
				break;

			// set last 2 bits of byte1 and first 4 bits of byte2
			case 2:

				encode[fi++] = Base64.encodeData[((n1 << 4) & 0x30) | ((b >> 4) & 0xF)];
				break;

			// set last 4 bits of byte2 and first 2 bits of byte3 and set bylast
			// 6 bits
			case 3:

				encode[fi++] = Base64.encodeData[((n1 << 2) & 0x3C) | ((b >> 6) & 0x3)];
				encode[fi++] = Base64.encodeData[b & 0x3F];
				byts = 0;
				break;
			}

			// save last data
			n1 = b;

			// insert NL
			i++;
			// Counts source bytes, not output chars, so each full line is 96 chars.
			if (i >= 72) {
				encode[fi++] = 0xA;
				i = 0;
			}
		}

		// add 1-2 extra '=' parameter
		switch (byts) {
		// One leftover byte gives two chars and "=="; two leftover bytes give three chars and "=".
		case 1:

			encode[fi++] = Base64.encodeData[(n1 << 4) & 0x30];
			encode[fi++] = 0x3D;
			encode[fi++] = 0x3D;
			break;
		case 2:

			encode[fi++] = Base64.encodeData[(n1 << 2) & 0x3C];
			encode[fi++] = 0x3D;
			break;
		default:
		}

		return new String(encode);
	}

	public static byte[] decode(String data) {

		// drop the newlines that encode inserts
		data = data.replace("\n", "");

		// check padding count (=)
		int count = 0;
		if (data.endsWith("=")) {
			count++;
		}
		if (data.endsWith("==")) {
			count++;
		}

		// decode
		int i = 0;
		int index = 0;
		// "==" also ends with "=", so count reaches 2. Example: "TWE=" gives (7 / 4 * 3) - 1 = 2
		// bytes.
		int len = ((data.length() + 3) / 4 * 3) - count;
		byte[] decode = new byte[len];
		try {

			for (; i < data.length(); i++) {

				int n = Base64.charSet.indexOf(data.charAt(i));
				// Stops at the first char outside the alphabet, such as the '=' padding.
				if (n == -1) {
					// Here is end
					break;
				}
				switch (i % 4) {
				case 0:
					decode[index] = (byte) (n << 2);
					break;
				case 1:
					decode[index++] |= (byte) ((n >> 4) & 0x3);
					decode[index] = (byte) (n << 4);
					break;
				case 2:
					decode[index++] |= (byte) ((n >> 2) & 0xF);
					decode[index] = (byte) (n << 6);
					break;
				case 3:
					decode[index++] |= (byte) (n & 0x3F);
					break;
				}

			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		return decode;
	}

}
