/*
 * Holds the header fields of a Glider image and moves them to and from the global attributes of a
 * NetCDF file. The reading constructor fills every field from an open file. write is called on a
 * new file that is still in define mode: it first defines the lines, pixels, bins and range
 * dimensions, which GliderChannel.writeHeader refers to by name, and then adds the attributes. The
 * setters for size, times and channels must therefore be called before write. Fields that are
 * never set keep their defaults: the version from GliderHeaderConstants, -1 for both the lat and
 * lon channel, and an all-zero bounding box.
 */
package edu.gallalin.itsc.gliderobject;

import edu.gallalin.itsc.constants.GliderHeaderConstants;

import java.io.IOException;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Header of a Glider image: what the data is, its size, its times, its four corners and which
 * channels hold latitude and longitude. Stored as global attributes of the .gld file (see
 * GliderObject for the layout).
 */
public class GliderHeader {

	/**
	 * Parsed from GliderHeaderConstants.VersionText whenever a header is built, so a new header
	 * carries the current version, while a header read from a file keeps the file's version.
	 */
	private float mVersionNumber = getCurrentVersionNumber();
	private String mDataType = "";
	private int mYear;
	private int mDayOfYear;
	private String mDataSource = "";
	private float mSpatialResolution;
	private int mNumberOfChannels;
	private int mNumLines;
	private int mNumPix;
	private float mStartTime;
	private float mEndTime;
	/**
	 * -1 means no channel holds latitudes; any other value is a channel key, the key GliderObject
	 * uses to look channels up.
	 */
	private int mLatChan = -1;
	private int mLonChan = -1;
	/**
	 * Corners as lat/lon pairs: first line first pixel, first line last pixel, last line first
	 * pixel, last line last pixel.
	 */
	private float[] mBoundingBox = new float[8];

	public GliderHeader() {
	}

	public GliderHeader(GliderHeader other) {
		mVersionNumber = other.mVersionNumber;
		mDataType = other.mDataType;
		mYear = other.mYear;
		mDayOfYear = other.mDayOfYear;
		mDataSource = other.mDataSource;
		mSpatialResolution = other.mSpatialResolution;
		mNumberOfChannels = other.mNumberOfChannels;
		mNumLines = other.mNumLines;
		mNumPix = other.mNumPix;
		mStartTime = other.mStartTime;
		mEndTime = other.mEndTime;
		mLatChan = other.mLatChan;
		mLonChan = other.mLonChan;
		// The box is cloned so the two headers do not share one corner array; the strings can be
		// shared because they are immutable.
		mBoundingBox = other.mBoundingBox.clone();
	}

	/**
	 * Reads the header from the global attributes of an open .gld file.
	 */
	GliderHeader(NetcdfFile nc) {
		// Every attribute must be present in the file, because findGlobalAttribute returns null
		// for a missing name and the chained call would then throw.
		mVersionNumber = nc.findGlobalAttribute("version").getNumericValue().floatValue();
		mDataType = nc.findGlobalAttribute("data_type").getStringValue();
		mYear = nc.findGlobalAttribute("year").getNumericValue().intValue();
		mDayOfYear = nc.findGlobalAttribute("day_of_year").getNumericValue().intValue();
		mDataSource = nc.findGlobalAttribute("data_source").getStringValue();
		mSpatialResolution = nc.findGlobalAttribute("spatial_resolution").getNumericValue().floatValue();
		mNumberOfChannels = nc.findGlobalAttribute("number_of_channels").getNumericValue().intValue();
		// The size comes from the lines and pixels attributes, not from the dimensions of the same
		// names.
		mNumLines = nc.findGlobalAttribute("lines").getNumericValue().intValue();
		mNumPix = nc.findGlobalAttribute("pixels").getNumericValue().intValue();
		mStartTime = nc.findGlobalAttribute("start_time").getNumericValue().floatValue();
		mEndTime = nc.findGlobalAttribute("end_time").getNumericValue().floatValue();
		mLatChan = nc.findGlobalAttribute("lat_channel").getNumericValue().intValue();
		mLonChan = nc.findGlobalAttribute("lon_channel").getNumericValue().intValue();
		Attribute box = nc.findGlobalAttribute("bounding_box");
		for (int ind1 = 0; ind1 < mBoundingBox.length; ind1++) {
			mBoundingBox[ind1] = box.getNumericValue(ind1).floatValue();
		}
	}

	/**
	 * Defines the header and the image dimensions in a new file that is still in define mode.
	 */
	public void write(NetcdfFileWriteable nc) throws IOException {
		nc.addDimension("lines", mNumLines);
		nc.addDimension("pixels", mNumPix);
		// The bins dimension is fixed by GliderHeaderConstants.NumHistogramBins, so each histogram
		// written into histogram_i must have that many bins.
		nc.addDimension("bins", GliderHeaderConstants.NumHistogramBins);
		nc.addDimension("range", 2);
		nc.addGlobalAttribute("version", mVersionNumber);
		nc.addGlobalAttribute("data_type", mDataType);
		nc.addGlobalAttribute("year", mYear);
		nc.addGlobalAttribute("day_of_year", mDayOfYear);
		nc.addGlobalAttribute("data_source", mDataSource);
		nc.addGlobalAttribute("spatial_resolution", mSpatialResolution);
		nc.addGlobalAttribute("number_of_channels", mNumberOfChannels);
		nc.addGlobalAttribute("lines", mNumLines);
		nc.addGlobalAttribute("pixels", mNumPix);
		nc.addGlobalAttribute("start_time", mStartTime);
		nc.addGlobalAttribute("end_time", mEndTime);
		nc.addGlobalAttribute("lat_channel", mLatChan);
		nc.addGlobalAttribute("lon_channel", mLonChan);
		// Written as a one-dimensional array of eight floats, so the box must hold eight values.
		nc.addGlobalAttribute("bounding_box", Array.factory(DataType.FLOAT, new int[] { 8 }, mBoundingBox));
	}

	public static float getCurrentVersionNumber() {
		return Float.parseFloat(GliderHeaderConstants.VersionText);
	}

	public void setBoundingBox(float[] boundingBox) {
		// Cloned so that later changes to the caller's array do not alter the header.
		mBoundingBox = boundingBox.clone();
	}

	public String getDataType() {
		return mDataType;
	}

	public int getYear() {
		return mYear;
	}

	public int getDayOfYear() {
		return mDayOfYear;
	}

	public String getDataSource() {
		return mDataSource;
	}

	public float getSpatialResolution() {
		return mSpatialResolution;
	}

	public int getNumberOfChannels() {
		return mNumberOfChannels;
	}

	public void setNumberOfChannels(int numberOfChannels) {
		mNumberOfChannels = numberOfChannels;
	}

	public int getNumLines() {
		return mNumLines;
	}

	public void setNumLines(int numLines) {
		mNumLines = numLines;
	}

	public int getNumPix() {
		return mNumPix;
	}

	public void setNumPix(int numPix) {
		mNumPix = numPix;
	}

	public float getStartTime() {
		return mStartTime;
	}

	public void setStartTime(float startTime) {
		mStartTime = startTime;
	}

	public float getEndTime() {
		return mEndTime;
	}

	public void setEndTime(float endTime) {
		mEndTime = endTime;
	}

	public int getLatChan() {
		return mLatChan;
	}

	public void setLatChan(int latChan) {
		mLatChan = latChan;
	}

	public int getLonChan() {
		return mLonChan;
	}

	public void setLonChan(int lonChan) {
		mLonChan = lonChan;
	}

	/**
	 * The corner getters read the box in lat/lon pairs; for example, getStartLon2 reads index 3,
	 * the longitude of the first line's last pixel, and getEndLat1 reads index 4, the latitude of
	 * the last line's first pixel.
	 */
	public float getStartLat1() {
		return mBoundingBox[0];
	}

	public float getStartLon1() {
		return mBoundingBox[1];
	}

	public float getStartLat2() {
		return mBoundingBox[2];
	}

	public float getStartLon2() {
		return mBoundingBox[3];
	}

	public float getEndLat1() {
		return mBoundingBox[4];
	}

	public float getEndLon1() {
		return mBoundingBox[5];
	}

	public float getEndLat2() {
		return mBoundingBox[6];
	}

	public float getEndLon2() {
		return mBoundingBox[7];
	}
}
