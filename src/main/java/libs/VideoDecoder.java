/*
 * Strips a 28-byte header in front of each H.264 frame: reads the width and height from its first
 * four bytes as unsigned little-endian shorts, moves offset and length past the header, then lets
 * the parent decode the rest.
 */
package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The H.264 decoder fed frames behind a 28-byte header (CRVideoDecoder.decodeFrame) that starts
 * with the width and height as little-endian shorts.
 */
public class VideoDecoder extends CRVideoDecoder6 {
	private static final int HEAD_LENGTH = 28;

	@Override
	public int decoder_decode(Object decodeParam) {
		DecodeParam p = (DecodeParam) decodeParam;
		// A frame shorter than the header, or one reaching outside the buffer, is refused before
		// any byte is read.
		if (p.length < HEAD_LENGTH || p.offset < 0 || p.offset + p.length > p.buffer.length) {
			return DECODE_ERROR_TOO_LARGE_FRAME;
		}
		ByteBuffer head = ByteBuffer.wrap(p.buffer).order(ByteOrder.LITTLE_ENDIAN);
		p.width = head.getShort(p.offset) & 0xFFFF;
		p.height = head.getShort(p.offset + 2) & 0xFFFF;
		p.offset += HEAD_LENGTH;
		p.length -= HEAD_LENGTH;
		p.out_offset = 0;
		p.out_length = p.imgRGB.length;
		return super.decoder_decode(p);
	}
}
