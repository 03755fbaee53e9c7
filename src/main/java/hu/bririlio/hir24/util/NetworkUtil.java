package hu.bririlio.hir24.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Network utils.
 */
public final class NetworkUtil {

	/**
	 * The charset of the responses.
	 */
	private static final String CHARSET = "UTF-8";

	/**
	 * Stream buffer size.
	 */
	private static final int BUFFER_SIZE = 1024 * 8;

	private NetworkUtil() {
		// Prevent object creation
	}

	/**
	 * Reads the stream to its end, closes it, and decodes the bytes as UTF-8.
	 * 
	 * @param in The response body.
	 * @return The body as text.
	 * @throws IOException If the stream can not be read.
	 */
	public static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int readBytes;
		try {
			while ((readBytes = in.read(buffer, 0, BUFFER_SIZE)) > -1) {
				out.write(buffer, 0, readBytes);
			}
		} finally {
			Utils.closeInputStream(in, "Can not close the response stream");
		}

		return new String(out.toByteArray(), CHARSET);
	}
}
