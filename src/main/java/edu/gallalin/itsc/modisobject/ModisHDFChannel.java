/*
 * Holds one HDF band's size, scale, offset, naming and wavelength, plus the histogram and
 * missing-data mask that go with it. The fields have no modifier, so only code in this package can
 * set them; the getters expose them read-only.
 */
package edu.gallalin.itsc.modisobject;

import edu.gallalin.itsc.gliderobject.BitMask;
import edu.gallalin.itsc.gliderobject.GliderHistogram;

/*
 * Extract HDF information for constructor
 */

public class ModisHDFChannel
{
	int Type;
	double Scale;
	double Offset;
	String Name; // Modis band name
	String SDSName;
	int SDSBandNumber;
	int Lines;
	int Pixels;
	float wavelength;
	int bandIndex;
	private GliderHistogram mHistogram = new GliderHistogram();
	/**
	 * Stays null until initMissingData is called, so getMissingData returns null before then.
	 */
	private BitMask mMissingData = null;	

	public BitMask getMissingData()
    {
		return mMissingData;
	}

	public void initMissingData(){
		// Sizes the mask from Lines and Pixels, so those fields must be set before this call; a
		// later call replaces the earlier mask.
		mMissingData = new BitMask(getNumLines(), getNumPixels());
	}
	
	public int getNumLines()
	{
		return Lines;
	}

	public int getNumPixels()
	{
		return Pixels;
	}

	public String getName()
	{
		return Name;
	}

	public int getType()
	{
		return Type;
	}

	public float getWavelength()
	{
		return wavelength;
	}

	public double getScale()
	{
		return Scale;
	}

	public double getOffset()
	{
		return Offset;
	}

	public String getSDSName()
	{
		return SDSName;
	}

	public int getSDSBandNumber()
	{
		return SDSBandNumber;
	}

	public GliderHistogram getHistogram()
    {
        return mHistogram;
    }

    public void setHistogram(GliderHistogram hist)
    {
        mHistogram = hist;
    }

}
