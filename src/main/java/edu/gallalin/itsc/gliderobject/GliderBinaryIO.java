package edu.gallalin.itsc.gliderobject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Big-endian binary reader and writer for the Glider sample (.gs), histogram and binary ARFF files.
 * The mode is the one of RandomAccessFile ("r", "rw", "rwd").
 */
public class GliderBinaryIO extends RandomAccessFile {

	public GliderBinaryIO(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}

	public short[] readShort(int count) throws IOException {
		short[] values = new short[count];
		for (int ind1 = 0; ind1 < count; ind1++) {
			values[ind1] = readShort();
		}
		return values;
	}

	public int[] readInt(int count) throws IOException {
		int[] values = new int[count];
		for (int ind1 = 0; ind1 < count; ind1++) {
			values[ind1] = readInt();
		}
		return values;
	}

	public float[] readFloat(int count) throws IOException {
		float[] values = new float[count];
		for (int ind1 = 0; ind1 < count; ind1++) {
			values[ind1] = readFloat();
		}
		return values;
	}

	/**
	 * Reads length bytes and returns the text before the first null byte, if any.
	 */
	public String readStringNull(int length) throws IOException {
		byte[] bytes = new byte[length];
		readFully(bytes);
		int end = 0;
		while (end < length && bytes[end] != 0) {
			end++;
		}
		return new String(bytes, 0, end, "ISO-8859-1");
	}

	public void writeInt(int[] values, int count) throws IOException {
		for (int ind1 = 0; ind1 < count; ind1++) {
			writeInt(values[ind1]);
		}
	}

	public void writeFloat(float[] values, int count) throws IOException {
		for (int ind1 = 0; ind1 < count; ind1++) {
			writeFloat(values[ind1]);
		}
	}
}
