package edu.gallalin.itsc.gsf;

/**
 * One channel of a GSF file: its range and the values of the scan line read last.
 */
public class GsfChannel {

	private float mMin;
	private float mMax;
	float[] mValues;

	GsfChannel(float min, float max, int pixelsPerLine) {
		mMin = min;
		mMax = max;
		mValues = new float[pixelsPerLine];
	}

	public float GetMax() {
		return mMax;
	}

	public float GetMin() {
		return mMin;
	}

	public float[] GetChannelValues() {
		return mValues;
	}
}
