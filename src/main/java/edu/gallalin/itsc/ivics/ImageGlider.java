package edu.gallalin.itsc.ivics;

import edu.gallalin.itsc.gliderobject.GliderChannel;
import edu.gallalin.itsc.gliderobject.GliderHistogram;
import edu.gallalin.itsc.gliderobject.GliderLUT;
import edu.gallalin.itsc.gliderobject.GliderLUTMap;
import edu.gallalin.itsc.gliderobject.GliderObject;
import edu.gallalin.itsc.ivics.sample.GliderSample;
import edu.gallalin.itsc.ivics.sample.GliderSampleMap;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Point;

/**
 * Image read from a Glider (.gld) file. It shows three channels as an RGB composite, each scaled
 * over its data range to 0..255 and then rendered with the scale limits, equalize and flip
 * settings; or, in LUT display, one channel through a lookup table of mLUTMap.
 */
public class ImageGlider extends ImageRGB {

	/**
	 * The lookup tables shared by all Glider images.
	 */
	public static GliderLUTMap mLUTMap = new GliderLUTMap();

	private GliderObject mGliderObject;
	private GliderSampleMap mGliderSampleMap;

	private boolean mLUTDisplay = false;
	private int mLUTChan = -1;
	private String mCurrentLUTKey = "";

	// Data of the displayed channels scaled to 0..255, row-major
	private int[][] mScaledChannels = new int[3][];
	private float[] mLatitude = null;
	private float[] mLongitude = null;

	public ImageGlider(String filename) {
		super(filename);
		try {
			mGliderObject = new GliderObject(filename);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read Glider file " + filename, e);
		}
		mNumLines = mGliderObject.getHeader().getNumLines();
		mNumPix = mGliderObject.getHeader().getNumPix();
		mNumChan = getChannels().size();
		mBufferedImage = new BufferedImage(mNumPix, mNumLines, BufferedImage.TYPE_INT_RGB);
		mGliderSampleMap = new GliderSampleMap(mGliderObject);

		// The first three data channels (not lat/lon) make the starting composite.
		List<Integer> dataChannels = new ArrayList<Integer>();
		for (Integer key : getChannels().keySet()) {
			if (key != mGliderObject.getHeader().getLatChan() && key != mGliderObject.getHeader().getLonChan()) {
				dataChannels.add(key);
			}
		}
		if (dataChannels.isEmpty()) {
			dataChannels.addAll(getChannels().keySet());
		}
		setRGBChans(dataChannels.get(0), dataChannels.get(Math.min(1, dataChannels.size() - 1)),
				dataChannels.get(Math.min(2, dataChannels.size() - 1)));
	}

	public Map<Integer, GliderChannel> getChannels() {
		return mGliderObject.getChannels();
	}

	public GliderObject getGliderObject() {
		return mGliderObject;
	}

	public GliderSampleMap getGliderSampleMap() {
		return mGliderSampleMap;
	}

	/**
	 * A class index that no sample of the image uses yet.
	 */
	public int generateClassIndex() {
		int next = 0;
		for (List<GliderSample> samples : mGliderSampleMap.getMapReference().values()) {
			for (GliderSample sample : samples) {
				next = Math.max(next, sample.getClassIndex() + 1);
			}
		}
		return next;
	}

	@Override
	public void readImage(int stPix, int stLine, int width, int height) {
		try {
			mScaledChannels[0] = scaleChannel(mRedChan, mRedEqTable);
			mScaledChannels[1] = scaleChannel(mGreenChan, mGreenEqTable);
			mScaledChannels[2] = scaleChannel(mBlueChan, mBlueEqTable);
			if (mGliderObject.getHeader().getLatChan() >= 0) {
				mLatitude = getChannels().get(mGliderObject.getHeader().getLatChan()).readScaledImage(mGliderObject.getNcfile());
				mLongitude = getChannels().get(mGliderObject.getHeader().getLonChan()).readScaledImage(mGliderObject.getNcfile());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		createScreenImage();
	}

	/**
	 * Reads a channel and scales it linearly from its data range to 0..255, clamped; fills the
	 * histogram-equalisation table of the scaled values.
	 */
	private int[] scaleChannel(int chan, int[] eqTable) throws IOException {
		float[] values = getChannels().get(chan).readScaledImage(mGliderObject.getNcfile());
		float[] range = dataRange(getChannels().get(chan));
		int[] scaled = new int[values.length];
		float[] cdf = new float[eqTable.length];
		for (int ind1 = 0; ind1 < values.length; ind1++) {
			int value = (int) (255.0 * (values[ind1] - range[0]) / (range[1] - range[0]));
			scaled[ind1] = Math.max(0, Math.min(255, value));
			cdf[scaled[ind1]]++;
		}
		for (int ind1 = 0; ind1 < cdf.length; ind1++) {
			if (ind1 > 0) {
				cdf[ind1] += cdf[ind1 - 1];
			}
			eqTable[ind1] = (int) ((eqTable.length - 1) * cdf[ind1] / values.length);
		}
		return scaled;
	}

	/**
	 * The channel's data range: that of its histogram, or its own min and max when the histogram
	 * is empty.
	 */
	private float[] dataRange(GliderChannel channel) {
		GliderHistogram histogram = channel.getChannelHistogram();
		if (histogram.getNumPixels() == 0) {
			return new float[] { channel.getMin(), channel.getMax() };
		}
		return new float[] { histogram.getMin(), histogram.getMax() };
	}

	private void createScreenImage() {
		if (mLUTDisplay) {
			createLUTImage();
			return;
		}
		for (int line = 0; line < mNumLines; line++) {
			for (int pixel = 0; pixel < mNumPix; pixel++) {
				int index = line * mNumPix + pixel;
				int red = screenValue(mScaledChannels[0][index], mRedEq, mRedEqTable, mRedScaleMin, mRedScaleMax, mRedFlip);
				int green = screenValue(mScaledChannels[1][index], mGreenEq, mGreenEqTable, mGreenScaleMin, mGreenScaleMax, mGreenFlip);
				int blue = screenValue(mScaledChannels[2][index], mBlueEq, mBlueEqTable, mBlueScaleMin, mBlueScaleMax, mBlueFlip);
				mBufferedImage.setRGB(pixel, line, (red << 16) | (green << 8) | blue);
			}
		}
	}

	/**
	 * A scaled value (0..255) as shown: through the equalisation table, or stretched between the
	 * scale limits and clamped; then flipped if asked.
	 */
	static int screenValue(int value, boolean equalize, int[] eqTable, float scaleMin, float scaleMax, boolean flip) {
		if (equalize) {
			value = eqTable[value];
		} else {
			value = (int) (255.0 * (value - scaleMin) / (scaleMax - scaleMin));
			value = Math.max(0, Math.min(255, value));
		}
		return flip ? 255 - value : value;
	}

	/**
	 * Shows the LUT channel through the current lookup table.
	 */
	private void createLUTImage() {
		try {
			GliderChannel channel = getChannels().get(mLUTChan);
			float[] values = channel.readScaledImage(mGliderObject.getNcfile());
			float[] range = dataRange(channel);
			GliderLUT lut = mLUTMap.getLut(mCurrentLUTKey);
			for (int line = 0; line < mNumLines; line++) {
				for (int pixel = 0; pixel < mNumPix; pixel++) {
					mBufferedImage.setRGB(pixel, line, lut.getColor(values[line * mNumPix + pixel], range[0], range[1]));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateImage() {
		// The channels are read again only when the image is flagged as changed.
		if (getImageChanged()) {
			readImage(0, 0, mNumPix, mNumLines);
			setImageChanged(false);
		} else {
			createScreenImage();
		}
	}

	@Override
	public void setRedChan(int chan) {
		mRedChan = chan;
	}

	@Override
	public void setGreenChan(int chan) {
		mGreenChan = chan;
	}

	@Override
	public void setBlueChan(int chan) {
		mBlueChan = chan;
	}

	@Override
	public void setRGBChans(int red, int green, int blue) {
		mRedChan = red;
		mGreenChan = green;
		mBlueChan = blue;
	}

	@Override
	public Point2D.Float getLatLon(Point XY) {
		int index = XY.y * mNumPix + XY.x;
		return new Point2D.Float(mLatitude[index], mLongitude[index]);
	}

	@Override
	public float[] getLatitudes() {
		return mLatitude;
	}

	@Override
	public float[] getLongitudes() {
		return mLongitude;
	}

	@Override
	public void disposeImage() {
		try {
			mGliderObject.getNcfile().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isLUTDisplay() {
		return mLUTDisplay;
	}

	public boolean isRGBDisplay() {
		return !mLUTDisplay;
	}

	public void setLUTDisplay() {
		mLUTDisplay = true;
	}

	public void setRGBDisplay() {
		mLUTDisplay = false;
	}

	public int getLUTChannelIndex() {
		return mLUTChan;
	}

	public void setLUTChan(int chan) {
		mLUTChan = chan;
	}

	public String getCurrentLUTKey() {
		return mCurrentLUTKey;
	}

	public void setCurrentLUTKey(String key) {
		mCurrentLUTKey = key;
	}
}
