package edu.gallalin.itsc.ivics;

import edu.gallalin.itsc.constants.GliderHeaderConstants;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.Point;

/**
 * An image shown as an RGB composite of three of its channels. Each colour has its channel, its
 * scale limits (0 to 255 on the screen scale), a flip and an equalize setting with its table; the
 * subclass reads the file and renders mBufferedImage from these settings.
 */
public abstract class ImageRGB {

	protected String mFilename;
	protected int mNumLines;
	protected int mNumPix;
	protected int mNumChan;

	protected int mRedChan = 0;
	protected int mGreenChan = 1;
	protected int mBlueChan = 2;

	protected float mRedScaleMin = 0;
	protected float mRedScaleMax = 255;
	protected float mGreenScaleMin = 0;
	protected float mGreenScaleMax = 255;
	protected float mBlueScaleMin = 0;
	protected float mBlueScaleMax = 255;

	protected boolean mRedFlip = false;
	protected boolean mGreenFlip = false;
	protected boolean mBlueFlip = false;

	protected boolean mRedEq = false;
	protected boolean mGreenEq = false;
	protected boolean mBlueEq = false;
	protected int[] mRedEqTable = new int[GliderHeaderConstants.NumHistogramBins];
	protected int[] mGreenEqTable = new int[GliderHeaderConstants.NumHistogramBins];
	protected int[] mBlueEqTable = new int[GliderHeaderConstants.NumHistogramBins];

	// Latitude and longitude of the four corners
	protected float mTopLeftLat, mTopLeftLon, mTopRightLat, mTopRightLon;
	protected float mBottomLeftLat, mBottomLeftLon, mBottomRightLat, mBottomRightLon;

	protected BufferedImage mBufferedImage;

	/**
	 * True when the channels or settings changed so that the data must be read again.
	 */
	private boolean mImageChanged = false;

	public ImageRGB(String filename) {
		mFilename = filename;
	}

	/**
	 * Reads the pixel data and renders the screen image.
	 */
	public abstract void readImage(int stPix, int stLine, int width, int height);

	/**
	 * Renders the screen image again from the current settings.
	 */
	public abstract void updateImage();

	public abstract void setRedChan(int chan);

	public abstract void setGreenChan(int chan);

	public abstract void setBlueChan(int chan);

	public abstract void setRGBChans(int red, int green, int blue);

	/**
	 * Latitude (x) and longitude (y) of the pixel XY.x of line XY.y.
	 */
	public abstract Point2D.Float getLatLon(Point XY);

	/**
	 * Row-major latitudes of every pixel, or null when the file has none.
	 */
	public abstract float[] getLatitudes();

	public abstract float[] getLongitudes();

	public abstract void disposeImage();

	public BufferedImage getBufferedImage() {
		return mBufferedImage;
	}

	public String getFilename() {
		return mFilename;
	}

	public int getNumLines() {
		return mNumLines;
	}

	public int getNumPix() {
		return mNumPix;
	}

	public boolean getImageChanged() {
		return mImageChanged;
	}

	public void setImageChanged(boolean changed) {
		mImageChanged = changed;
	}

	public int getRedChan() {
		return mRedChan;
	}

	public int getGreenChan() {
		return mGreenChan;
	}

	public int getBlueChan() {
		return mBlueChan;
	}

	public float getRedScaleMin() {
		return mRedScaleMin;
	}

	public void setRedScaleMin(float value) {
		mRedScaleMin = value;
	}

	public float getRedScaleMax() {
		return mRedScaleMax;
	}

	public void setRedScaleMax(float value) {
		mRedScaleMax = value;
	}

	public float getGreenScaleMin() {
		return mGreenScaleMin;
	}

	public void setGreenScaleMin(float value) {
		mGreenScaleMin = value;
	}

	public float getGreenScaleMax() {
		return mGreenScaleMax;
	}

	public void setGreenScaleMax(float value) {
		mGreenScaleMax = value;
	}

	public float getBlueScaleMin() {
		return mBlueScaleMin;
	}

	public void setBlueScaleMin(float value) {
		mBlueScaleMin = value;
	}

	public float getBlueScaleMax() {
		return mBlueScaleMax;
	}

	public void setBlueScaleMax(float value) {
		mBlueScaleMax = value;
	}

	public boolean getRedFlip() {
		return mRedFlip;
	}

	public void setRedFlip(boolean flip) {
		mRedFlip = flip;
	}

	public boolean getGreenFlip() {
		return mGreenFlip;
	}

	public void setGreenFlip(boolean flip) {
		mGreenFlip = flip;
	}

	public boolean getBlueFlip() {
		return mBlueFlip;
	}

	public void setBlueFlip(boolean flip) {
		mBlueFlip = flip;
	}

	public boolean getRedEqualize() {
		return mRedEq;
	}

	public void setRedEqualize(boolean equalize) {
		mRedEq = equalize;
	}

	public boolean getGreenEqualize() {
		return mGreenEq;
	}

	public void setGreenEqualize(boolean equalize) {
		mGreenEq = equalize;
	}

	public boolean getBlueEqualize() {
		return mBlueEq;
	}

	public void setBlueEqualize(boolean equalize) {
		mBlueEq = equalize;
	}
}
