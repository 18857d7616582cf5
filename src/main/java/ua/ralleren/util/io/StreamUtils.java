package ua.ralleren.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class StreamUtils {

	private StreamUtils() {
	}

	/**
	 * Copies until the input channel ends; neither channel is closed.
	 */
	public static void channelCopy(ReadableByteChannel src, WritableByteChannel dest) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(8192);
		// The loop goes on after the input ends while bytes remain in the buffer, because a write
		// may take only part of them.
		while (src.read(buffer) != -1 || buffer.position() > 0) {
			buffer.flip();
			dest.write(buffer);
			// compact moves the unwritten bytes to the front and readies the buffer for the next
			// read.
			buffer.compact();
		}
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] readFully(InputStream stream) throws IOException {
		try (stream) {
			return stream.readAllBytes();
		}
	}
}
