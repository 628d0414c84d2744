/*
 * Builds the channels of a CALIPSO lidar granule and converts each into a flat float image on
 * request. readSourceData registers three backscatter variables from the open file. It then adds
 * latitude, longitude and elevation channels, sized from the already-initialised metadata, which
 * also records their keys. readCalipsoLidar builds navigation images from the metadata arrays and
 * data images from the file variable, filling each data channel's missing-data mask and histogram
 * as it goes.
 */
package edu.gallalin.itsc.calipsolidarobject;

import edu.gallalin.itsc.gliderobject.BitMask;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public class CalipsoLidarChannels {

	/**
	 * Keys come from mNumChannels and match each channel's own index, and the TreeMap iterates
	 * them in registration order.
	 */
	private Map<Integer, CalipsoLidarHDFChannel> mChannelHDF;
	private int mNumChannels;
	private CalipsoLidarMetaData header;
		
	public CalipsoLidarChannels() {
	   
		mChannelHDF = new TreeMap<Integer, CalipsoLidarHDFChannel>();
		mNumChannels = 0;
	}

	/**
	 * The header must have run its own init first, because addNavChans reads its pixel and line
	 * counts.
	 */
	public void init(NetcdfFile ncfile, String NCFileName, CalipsoLidarMetaData header) throws IOException {
		this.header = header;
		readSourceData(ncfile);
	}

	public void readSourceData(NetcdfFile ncfile) throws IOException {
		
		addChannel("/Total_Attenuated_Backscatter_532", 0.532f, 0.0f, 3.1f, ncfile);
		addChannel("/Perpendicular_Attenuated_Backscatter_532", 0.532f, 0.0f, 1.5f, ncfile);
		addChannel("/Attenuated_Backscatter_1064", 1.064f, 0.0f, 2.0f, ncfile);

		addNavChans();
	}
	
	private void addNavChans() {
		int numPix = this.header.getNumPix();
		int numLines = this.header.getNumLines();
		// Navigation channels have no file variable, and readCalipsoLidar recognises them by
		// label. The constructor takes max before min, so latitude spans -90 to 90.
		CalipsoLidarHDFChannel Channel = new CalipsoLidarHDFChannel(mNumChannels, 90.0f, -90.0f, 2, "Degrees",
		      "Latitude", "none", 0.0f, 70.0f, this.header.getNumPix(),
		      this.header.getNumLines());
            Channel.setKey(mNumChannels);
		      mChannelHDF.put(mNumChannels, Channel);
		      header.setLatChan(mNumChannels);
		mNumChannels++;

		Channel = new CalipsoLidarHDFChannel(mNumChannels, 180.0f, -180.0f, 2, "Degrees",
		      "Longitude", "none", 0.0f, 70.0f, this.header.getNumPix(),
		      this.header.getNumLines());
		Channel.setKey(mNumChannels);
		mChannelHDF.put(mNumChannels, Channel);
		header.setLonChan(mNumChannels);
		mNumChannels++;

		Channel = new CalipsoLidarHDFChannel(mNumChannels, 40.0f, -2.0f, 2, "km",
		      "Elevation", "none", 0.0f, 70.0f, this.header.getNumPix(),
		      this.header.getNumLines());
                 Channel.setKey(mNumChannels);
            	      mChannelHDF.put(mNumChannels, Channel);
            	      header.setZAxisChan(mNumChannels);
		mNumChannels++;

	}

	/**
	 * Both the variable and its units attribute are required; a missing one raises IOException
	 * before anything is registered. Dimension 0 of the variable becomes the pixel count and
	 * dimension 1 the line count.
	 */
	public void addChannel(String channelName, float wavelength, float min, float max, NetcdfFile ncfile) throws IOException {
	   Variable var;

		var = ncfile.findVariable(channelName);
		
		if (var == null) {
			System.out.println("Error: cannot find variable " + channelName);
			throw new IOException();
		}
		int[] Sizes = var.getShape();

		String units;
		Attribute attr = var.findAttribute("units");
		if (attr == null) {
			System.out.println("Error: cannot find units attribute");
			throw new IOException();
		}
		units = attr.getStringValue();
		CalipsoLidarHDFChannel Channel = new CalipsoLidarHDFChannel(mNumChannels, max, min, 2, units,
		      var.getShortName(), "LUT", wavelength, 70.0f, Sizes[0],
		      Sizes[1]);

  	    Channel.setVariable(var);
  	    Channel.setKey(mNumChannels);
		mChannelHDF.put(mNumChannels, Channel);
		mNumChannels++;
	}
			
				
	/**
	 * Navigation channels are matched by label, ignoring case, and return before any mask is made,
	 * so their mask stays null.
	 */
	public float[] readCalipsoLidar(NetcdfFile ncfile, int channelIndex) throws IOException, InvalidRangeException {

	    CalipsoLidarHDFChannel channel = mChannelHDF.get(channelIndex);
	    

		int numPix = this.header.getNumPix();
		int numLines = this.header.getNumLines();

	    if (channel.getChannelLabel().equalsIgnoreCase("Latitude")) {
		float buf[] = new float[numPix * numLines];
	
		// Each row repeats the per-pixel latitudes: numPix 3, numLines 2 and latitudes a,b,c give
		// a,b,c,a,b,c.
		for (int ind1 = 0; ind1 < numLines; ind1++) {
			for (int ind2 = 0; ind2 < numPix; ind2++) {
				buf[(numPix * ind1) + ind2] = this.header.getLat()[ind2];
			}
		}
		return buf;
	}	    

	
	if (channel.getChannelLabel().equalsIgnoreCase("Longitude")) {
		float buf[] = new float[numPix * numLines];
	
	    	for (int ind1 = 0; ind1 < numLines; ind1++) {
	    		for (int ind2 = 0; ind2 < numPix; ind2++) {
	    			buf[(numPix * ind1) + ind2] = this.header.getLon()[ind2];
	    		}
	    	}
	    	return buf;
	    }	    

	if (channel.getChannelLabel().equalsIgnoreCase("Elevation")) {
		float buf[] = new float[numPix * numLines];
	
	    	// Elevation is constant along a row: altitudes h0,h1 with numPix 3 give
	    	// h0,h0,h0,h1,h1,h1.
	    	for (int ind1 = 0; ind1 < numLines; ind1++) {
	    		for (int ind2 = 0; ind2 < numPix; ind2++) {
	    			buf[(numPix * ind1) + ind2] = this.header.getElevation()[ind1];
	    		}
	    	}
	    	return buf;
	    }	    
	
		int ind1, ind2;
		Variable var;
		

  	    var = channel.getVariable();
		
		Array data = null;
	
		// A read failure ends the whole process with status -1 rather than throwing.
		try {
				data = var.read();
		}
		catch (IOException e) {
			System.err.println("trying to read "+ mChannelHDF.get(channelIndex).getChannelLabel());
			e.printStackTrace();
			System.exit(-1);
		}
		catch (NullPointerException e) {
			System.err.println("NullPointerException for "+ mChannelHDF.get(channelIndex).getChannelLabel());
			e.printStackTrace();
			System.exit(-1);			
		} 

		float[] image = null;

		try
		{
			image =  new float[mChannelHDF.get(channelIndex).getNumLines() * mChannelHDF.get(channelIndex).getNumPix()];
		}
		catch (Exception ex)
		{
			System.out.println(ex.toString());
		}

		
		int[] shape = data.getShape();
		Index index = data.getIndex();

		float errorValue = 0;
		boolean errorValueExists = false;
		
		// A new mask is made on each call, sized lines by pixels to match setPixel(line, pixel)
		// below.
		channel.mMissingData = new BitMask(channel.getNumLines(), channel.getNumPix());		

		errorValue = channel.mFillValue;

		int imageIndex = 0;
		// Dimension 0 holds pixels and dimension 1 lines, so the outer loop walks lines and the
		// inner loop pixels. imageIndex equals ind1 * shape[0] + ind2, which gives a row-major
		// image.
		for (ind1 = 0; ind1 < shape[1]; ++ind1) {
		    
			for (ind2 = 0; ind2 < shape[0]; ++ind2) {
				float floatVal = data.getFloat(index.set(ind2, ind1));
				
				if (errorValueExists && floatVal == errorValue) 
				{
					image[imageIndex] = channel.getMax();
					channel.mMissingData.setPixel(ind1,ind2);				
				} 
				else if (floatVal == channel.mFillValue) 
				{
					// Fill values are masked, stored as the channel minimum and kept out of the
					// histogram.
					channel.mMissingData.setPixel(ind1,ind2);
					image[imageIndex] = channel.getMin();
				} 
				else 
				{
					// The image keeps the raw value, but the histogram counts it clamped to the
					// channel range: with a range of 0 to 3.1, a value of 4.0 is counted at 3.1.
					image[imageIndex] = floatVal;
					if (floatVal < channel.getMin()) 
					{
						channel.getChannelHistogram().increment(channel.getMin());
					} 
					else if (floatVal > channel.getMax()) 
					{
						channel.getChannelHistogram().increment(channel.getMax());
					} 
					else 
					{
						channel.getChannelHistogram().increment(floatVal);
					}
				}
				imageIndex++;
			}
		}
			
			return image;
	}

	public Map<Integer, CalipsoLidarHDFChannel> getHDFChannel() {
		return mChannelHDF;
	}	
}
