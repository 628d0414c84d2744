/*
 * Reads GSF scan lines as fixed-size records that follow the header, starting at an offset the
 * reader sets. ReadLine refills the same latitude, longitude and channel arrays on each call, so
 * values a caller wants to keep must be copied before the next call.
 */
package edu.gallalin.itsc.gsf;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads one scan line at a time: its latitudes, longitudes and each channel's values. After each
 * ReadLine the current line moves on to the next one.
 */
public class GsfScanLine {

	private RandomAccessFile mFile;
	private int mPixels;
	private long mFirstLineOffset;
	private int mCurrentLine = 0;
	private float[] mLat;
	private float[] mLon;
	private Map<Integer, GsfChannel> mChannels = new TreeMap<Integer, GsfChannel>();

	GsfScanLine(RandomAccessFile file, int pixels) {
		mFile = file;
		mPixels = pixels;
		mLat = new float[pixels];
		mLon = new float[pixels];
	}

	void setFirstLineOffset(long offset) {
		mFirstLineOffset = offset;
	}

	public Map<Integer, GsfChannel> GetChannels() {
		return mChannels;
	}

	public void SetCurrentLine(int line) {
		mCurrentLine = line;
	}

	public void ReadLine() throws IOException {
		byte[] bytes = new byte[Float.BYTES * mPixels * (2 + mChannels.size())];
		mFile.seek(mFirstLineOffset + (long) mCurrentLine * bytes.length);
		mFile.readFully(bytes);
		FloatBuffer floats = ByteBuffer.wrap(bytes).asFloatBuffer();
		floats.get(mLat);
		floats.get(mLon);
		// Channels are filled in ascending channel-number order, the TreeMap's order, which
		// matches their order in the file.
		for (GsfChannel channel : mChannels.values()) {
			floats.get(channel.mValues);
		}
		mCurrentLine++;
	}

	public float[] GetLat() {
		return mLat;
	}

	public float[] GetLon() {
		return mLon;
	}
}
