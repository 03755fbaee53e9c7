package hu.bririlio.hir24;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream whose skip() skips the requested number of bytes unless the stream ends first.
 * A network stream may skip fewer bytes than asked, or none at all, before the end, which makes
 * BitmapFactory fail to decode the image.
 */
public class FlushedInputStream extends FilterInputStream {

	public FlushedInputStream(InputStream inputStream) {
		super(inputStream);
	}

	/**
	 * Keeps skipping until n bytes are skipped. When the wrapped stream skips nothing, one byte is
	 * read instead, to tell a slow stream from its end.
	 * 
	 * @param n The number of bytes to skip.
	 * @return The number of bytes skipped, less than n only at the end of the stream.
	 */
	@Override
	public long skip(long n) throws IOException {
		long totalBytesSkipped = 0L;
		while (totalBytesSkipped < n) {
			long bytesSkipped = in.skip(n - totalBytesSkipped);
			if (bytesSkipped == 0L) {
				if (read() < 0) {
					// end of stream
					break;
				}
				bytesSkipped = 1L;
			}
			totalBytesSkipped += bytesSkipped;
		}
		return totalBytesSkipped;
	}
}
