package com.al.kun.io;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * A proper Charset-based strict decoder which will reject illegal
 * byte-sequences.
 */
class StrictCharsetDecoder implements ByteDecoder {

	private final Charset charset;

	public StrictCharsetDecoder(Charset charset) {
		this.charset = charset;
	}

	@Override
	public String decode(final byte[] bytes) throws CharacterCodingException {
		// CharsetDecoder is stateful and not thread-safe, so a new one per call lets a single
		// instance be shared.
		final CharsetDecoder decoder = charset.newDecoder();

		// Malformed and unmappable input is reported as an error
		decoder.onMalformedInput(CodingErrorAction.REPORT);
		decoder.onUnmappableCharacter(CodingErrorAction.REPORT);

		// Bad input throws a CharacterCodingException instead of being replaced with substitute
		// characters.
		return decoder.decode(ByteBuffer.wrap(bytes)).toString();
	}
}
