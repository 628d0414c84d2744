package edu.gallalin.itsc.gliderobject;

import java.io.IOException;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;

/**
 * One channel of a Glider image: its description, its histogram, and the reading and writing of
 * its pixel values as variable channel_&lt;index&gt; of a .gld file (see GliderObject).
 */
public class GliderChannel {

	private int mIndex;
	private int mKey;
	private float mMax;
	private float mMin;
	private int mType;
	private String mUnits;
	private String mChannelLabel;
	private String mChannelComment;
	private float mChannelWaveLength;
	private float mSpatialResolution;
	private GliderHistogram mHistogram = new GliderHistogram();

	/**
	 * @param index number of the channel in its file
	 * @param key original channel number, the key of the channel map
	 * @param type preferred output bit depth
	 * @param numPixels pixels per line; the file's dimensions (GliderHeader.write) give the stored size
	 */
	public GliderChannel(int index, int key, float max, float min, int type, String units,
			String label, String comment, float wavelength, float spatialResolution,
			int numPixels, int numLines) {
		mIndex = index;
		mKey = key;
		mMax = max;
		mMin = min;
		mType = type;
		mUnits = units;
		mChannelLabel = label;
		mChannelComment = comment;
		mChannelWaveLength = wavelength;
		mSpatialResolution = spatialResolution;
	}

	/**
	 * Reads the description and histogram of variable channel_&lt;index&gt; of an open file.
	 */
	GliderChannel(NetcdfFile nc, Variable var, int index) throws IOException {
		this(index, var.findAttribute("key").getNumericValue().intValue(),
				var.findAttribute("max").getNumericValue().floatValue(),
				var.findAttribute("min").getNumericValue().floatValue(),
				var.findAttribute("type").getNumericValue().intValue(),
				var.findAttribute("units").getStringValue(),
				var.findAttribute("label").getStringValue(),
				var.findAttribute("comment").getStringValue(),
				var.findAttribute("wavelength").getNumericValue().floatValue(),
				var.findAttribute("spatial_resolution").getNumericValue().floatValue(),
				var.getShape()[1], var.getShape()[0]);
		float[] range = (float[]) nc.findVariable("histogram_range_" + index).read().copyTo1DJavaArray();
		int[] bins = (int[]) nc.findVariable("histogram_" + index).read().copyTo1DJavaArray();
		mHistogram = new GliderHistogram(range[1], range[0], bins);
	}

	/**
	 * Defines this channel as channel number index of a new file in define mode, after
	 * GliderHeader.write has defined the dimensions.
	 */
	public void writeHeader(NetcdfFileWriteable nc, int index) {
		String name = "channel_" + index;
		nc.addVariable(name, DataType.FLOAT, "lines pixels");
		nc.addVariableAttribute(name, "key", mKey);
		nc.addVariableAttribute(name, "max", mMax);
		nc.addVariableAttribute(name, "min", mMin);
		nc.addVariableAttribute(name, "type", mType);
		nc.addVariableAttribute(name, "units", mUnits);
		nc.addVariableAttribute(name, "label", mChannelLabel);
		nc.addVariableAttribute(name, "comment", mChannelComment);
		nc.addVariableAttribute(name, "wavelength", mChannelWaveLength);
		nc.addVariableAttribute(name, "spatial_resolution", mSpatialResolution);
		nc.addVariable("histogram_" + index, DataType.INT, "bins");
		nc.addVariable("histogram_range_" + index, DataType.FLOAT, "range");
	}

	/**
	 * Writes the row-major pixel values and this channel's histogram as channel number index of a
	 * file whose define mode has ended.
	 */
	public void writeImage(NetcdfFileWriteable nc, float[] values, int index) throws IOException, InvalidRangeException {
		int[] shape = nc.findVariable("channel_" + index).getShape();
		nc.write("channel_" + index, Array.factory(DataType.FLOAT, shape, values));
		nc.write("histogram_" + index, Array.factory(DataType.INT, new int[] { mHistogram.getNumBins() }, mHistogram.get()));
		nc.write("histogram_range_" + index, Array.factory(DataType.FLOAT, new int[] { 2 },
				new float[] { mHistogram.getMin(), mHistogram.getMax() }));
	}

	/**
	 * All pixel values, row-major.
	 */
	public float[] readScaledImage(NetcdfFile nc) throws IOException {
		return (float[]) nc.findVariable("channel_" + mIndex).read().copyTo1DJavaArray();
	}

	/**
	 * The pixel values of a window, row-major; the end line and end pixel are included.
	 */
	public float[] readScaledImage(NetcdfFile nc, int startLine, int startPixel, int endLine, int endPixel)
			throws IOException, InvalidRangeException {
		return (float[]) nc.findVariable("channel_" + mIndex).read(new int[] { startLine, startPixel },
				new int[] { endLine - startLine + 1, endPixel - startPixel + 1 }).copyTo1DJavaArray();
	}

	public float readScaledPixelValue(NetcdfFile nc, int line, int pixel) throws IOException, InvalidRangeException {
		return readScaledImage(nc, line, pixel, line, pixel)[0];
	}

	public GliderHistogram getChannelHistogram() {
		return mHistogram;
	}

	public int getKey() {
		return mKey;
	}

	public float getMax() {
		return mMax;
	}

	public float getMin() {
		return mMin;
	}

	public int getType() {
		return mType;
	}

	public String getUnits() {
		return mUnits;
	}

	public String getChannelLabel() {
		return mChannelLabel;
	}

	public String getChannelComment() {
		return mChannelComment;
	}

	public float getChannelWaveLength() {
		return mChannelWaveLength;
	}
}
