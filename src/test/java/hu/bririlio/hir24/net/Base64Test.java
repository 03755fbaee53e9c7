/*
 * Round-trips 100 varied bytes through Base64, checking that the encoder wraps lines and the
 * decoder accepts wrapped text.
 */
package hu.bririlio.hir24.net;

import static org.junit.Assert.*;

import org.junit.Test;

public class Base64Test {

	@Test
	public void decodesItsOwnWrappedOutput() {
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7 + 1);
		}
		String encoded = Base64.encode(data);
		assertTrue(encoded.contains("\n"));
		assertArrayEquals(data, Base64.decode(encoded));
	}
}
