package edu.gallalin.itsc.gliderobject;

import java.util.ArrayList;
import java.util.List;

/**
 * A colour bar / lookup table. Its type tells how a value finds its entry:
 * FixedLUT by the entry's integer key, FixedRange by the entry's [min, max) range, LinearRange by
 * splitting the channel's data range into as many equal parts as there are entries. Colour
 * components lie between getColorMin() and getColorMax().
 */
public class GliderLUT {

	public static final String FixedLUT = "FixedLUT";
	public static final String FixedRange = "FixedRange";
	public static final String LinearRange = "LinearRange";

	public static class GliderLUTEntry {
		private int mKey;
		private String mLabel;
		private float mMin;
		private float mMax;
		private float mRed;
		private float mGreen;
		private float mBlue;

		public GliderLUTEntry(int key, String label, float min, float max, float red, float green, float blue) {
			mKey = key;
			mLabel = label;
			mMin = min;
			mMax = max;
			mRed = red;
			mGreen = green;
			mBlue = blue;
		}

		public int getKey() {
			return mKey;
		}

		public String getLabel() {
			return mLabel;
		}

		public float getMin() {
			return mMin;
		}

		public float getMax() {
			return mMax;
		}

		public float getRed() {
			return mRed;
		}

		public float getGreen() {
			return mGreen;
		}

		public float getBlue() {
			return mBlue;
		}
	}

	private String mTitle;
	private String mType;
	private float mColorMin;
	private float mColorMax;
	private List<GliderLUTEntry> mEntries = new ArrayList<GliderLUTEntry>();

	public GliderLUT(String title, String type, float colorMin, float colorMax) {
		mTitle = title;
		mType = type;
		mColorMin = colorMin;
		mColorMax = colorMax;
	}

	public void addLUTEntry(GliderLUTEntry entry) {
		mEntries.add(entry);
	}

	/**
	 * The colour of a value as 0xRRGGBB; rangeMin and rangeMax are the data range a LinearRange
	 * table spans. A value that no entry covers is black.
	 */
	public int getColor(float value, float rangeMin, float rangeMax) {
		GliderLUTEntry found = null;
		if (FixedLUT.equals(mType)) {
			for (GliderLUTEntry entry : mEntries) {
				if (entry.getKey() == (int) value) {
					found = entry;
				}
			}
		} else if (FixedRange.equals(mType)) {
			for (GliderLUTEntry entry : mEntries) {
				if (value >= entry.getMin() && value < entry.getMax()) {
					found = entry;
				}
			}
		} else if (!Float.isNaN(value)) {
			int index = (int) (mEntries.size() * (value - rangeMin) / (rangeMax - rangeMin));
			found = mEntries.get(Math.max(0, Math.min(mEntries.size() - 1, index)));
		}
		if (found == null) {
			return 0;
		}
		return (toByte(found.getRed()) << 16) | (toByte(found.getGreen()) << 8) | toByte(found.getBlue());
	}

	private int toByte(float component) {
		return (int) (255.0 * (component - mColorMin) / (mColorMax - mColorMin));
	}

	public String getTitle() {
		return mTitle;
	}

	public String getType() {
		return mType;
	}

	public float getColorMin() {
		return mColorMin;
	}

	public float getColorMax() {
		return mColorMax;
	}

	public int getLUTEntryCount() {
		return mEntries.size();
	}

	public GliderLUTEntry getLUTEntry(int index) {
		return mEntries.get(index);
	}
}
