/*
 * Converts an opened MODIS HDF file into a Glider NetCDF file. The expected order is openFile,
 * then convertToGlider, then closeFile. convertToGlider reads the band metadata, fills the shared
 * mHeader, and builds one GliderChannel per band plus optional latitude and longitude channels. It
 * then writes all headers and missing-data slots, switches the output out of define mode, and
 * writes each channel's pixels. Image flipping is decided once in loadGliderHeader through
 * mFlipImages and applied to every channel. The progress and cancel hooks are overridable so a
 * subclass can report to a UI.
 */
package edu.gallalin.itsc.modisobject;

import edu.gallalin.itsc.gliderobject.GliderChannel;
import edu.gallalin.itsc.gliderobject.GliderNavigate;
import edu.gallalin.itsc.gliderobject.GliderObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;

/*
 * The ModisObject method controls the flow of data importing, processing, and output.
 */
    
public class ModisObject extends GliderObject
{
	/**
	 * Seconds per scan line; divided by the pixel count in convertToGlider to give timePerPixel.
	 */
	static final float timePerScan = 1.477145f;     // ~1.477145 seconds
	float timePerPixel; 
	float deg2rad = (float)Math.PI/180f;
	
	
	//	NetCDF/HDF Version
	String NCFileName;
	
	/**
	 * Also serves as the metadata source, since getMetadata returns this same object.
	 */
	ModisChannels mModisChannels = new ModisChannels();
	ModisOptions mOptions = new ModisOptions();
	/**
	 * Set only by loadGliderHeader and then read for every channel during the data pass, so the
	 * header and the pixels are flipped consistently.
	 */
	boolean mFlipImages = false;
	
	// Monitor code
	int mTotalWork;
	int mWorkProgress;
	
	/**
	 * method to populate the Glider header from the particular formated file metadata
	 */
	private void loadGliderHeader() 
	{
		mHeader.setDataType("MODIS");
		mHeader.setDataSource(getMetadata().getDataSource());
		mHeader.setDayOfYear(getMetadata().getDOY());
		mHeader.setYear(getMetadata().getYear());
    	// Calendar.MONTH is zero-based, hence the +1; for example, day of year 32 resolves to
    	// month 2, day 1.
    	Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.YEAR, mHeader.getYear());
        calendar.set(Calendar.DAY_OF_YEAR, getMetadata().getDOY());
        mHeader.setMonth(calendar.get(Calendar.MONTH)+1); 
        mHeader.setDay( calendar.get(Calendar.DATE)); 
        

		mHeader.setSpatialResolution(getMetadata().getSpatialResolution());
		mHeader.setSatelliteAltitude(getMetadata().getSatelliteAltitude());
		mHeader.setNumPix(getMetadata().getNumPixels());
		mHeader.setNumLines(getMetadata().getNumLines());
		mHeader.setDataComment(new String("Modis Calibrated Reflectance and Temperatures"));
		// Holds lat/lon pairs for four corners in this order: first line first pixel, first line
		// last pixel, last line first pixel, last line last pixel.
		float[] boundingBox = new float[8];
		mHeader.setStartTime(getMetadata().getScanTime(0));
		boundingBox[0] = getMetadata().getLat(0,0);
		boundingBox[1] = getMetadata().getLon(0,0);
		boundingBox[2] = getMetadata().getLat(0,mHeader.getNumPix() - 1);
		boundingBox[3] = getMetadata().getLon(0,mHeader.getNumPix() - 1);
		mHeader.setEndTime(getMetadata().getScanTime(mHeader.getNumLines() - 1));
		boundingBox[4] = getMetadata().getLat(mHeader.getNumLines() - 1,0);
		boundingBox[5] = getMetadata().getLon(mHeader.getNumLines() - 1,0);
		boundingBox[6] = getMetadata().getLat(mHeader.getNumLines() - 1,mHeader.getNumPix() - 1);
		boundingBox[7] = getMetadata().getLon(mHeader.getNumLines() - 1,mHeader.getNumPix() - 1);
		// Flipping is only considered when the option is set; otherwise mFlipImages stays false.
		if (mOptions.isFlipAscendingFlag())
		{
			double solarZenith = 0.0, solarAzimuth=0.0, satelliteZenith = 0.0;
			
			{
				/**
				 * calculate satellite and solar angles
				 */
				
				double[] retVal = GliderNavigate.calculateAngles (
																getMetadata().getLat(0,0), 
																getMetadata().getLon(0,0), 
																getMetadata().getSatelliteAltitude(), 
																getMetadata().getDOY(),
																getMetadata().getLat(0,mHeader.getNumPix()/2), 
																getMetadata().getLon(0,mHeader.getNumPix()/2), 
																getMetadata().getScanTime(0));
				// Only the solar zenith is used below, and it is computed at the start of the
				// first scan line.
				solarZenith = retVal[0];
				solarAzimuth = retVal[1];
				satelliteZenith = retVal[2];

			}
			
			// Any source other than exactly "Aqua" takes the Terra branch. Aqua flips in daytime
			// and Terra flips at night.
			if (mHeader.getDataSource().equals("Aqua"))
			{
				System.out.println("Aqua");
				
				/**
				 * Check if daytime (zenith angle < 90)
				 */
				if (solarZenith < 90.0)
				{
					System.out.println("daytime");
					mFlipImages = true;
				}
			}
			else // terra
			{
				System.out.println("Terra");
				
				/**
				 * Check if nighttime (zenith angle >= 90)
				 */
				if (solarZenith >= 90.0)
				{
					System.out.println("nighttime");
					mFlipImages = true;
				}
			}
			
			if (mFlipImages)
			{
				System.out.println("Flipping image...");
				float temp;
				// These swaps exchange opposite corners (0/1 with 6/7, 2/3 with 4/5), which
				// matches the 180-degree rotation applied to the pixel data later.
				temp = boundingBox[0]; boundingBox[0]=boundingBox[6]; boundingBox[6]=temp;
				temp = boundingBox[1]; boundingBox[1]=boundingBox[7]; boundingBox[7]=temp;
				temp = boundingBox[2]; boundingBox[2]=boundingBox[4]; boundingBox[4]=temp;
				temp = boundingBox[3]; boundingBox[3]=boundingBox[5]; boundingBox[5]=temp;
				// Start and end times swap, and the per-line scan times are reversed so they line
				// up with the rotated lines.
				mHeader.setEndTime(getMetadata().getScanTime(0));
				mHeader.setStartTime(getMetadata().getScanTime(mHeader.getNumLines() - 1));
				getMetadata().flipScanTime();
			}
		}
		
		mHeader.setBoundingBox(boundingBox);
	}
	
	/**
	 * Process file
	 * @param GliderFilename file to be written with resulting Glider processed data
	 * @throws IOException when the output cannot be created or a band cannot be read or written;
	 * once the output exists it is closed and the progress ended on every path, a cancel included
	 */
	public void convertToGlider(String GliderFilename) throws IOException
	{
		/**
		 * Read metadata
		 */
		try {
			// A failure here is only printed. The size check below then decides whether to
			// continue.
			mModisChannels.init(mFptr, NCFileName, mOptions);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		/**
		 * Check for data
		 */
		if (mModisChannels.getHDFChannel().size() <= 0)
		{
			// Returns before the progress monitor or the output file is touched.
			return;
		}
		
		/**
		 * Initialize monitor
		 */
		progressStart(mModisChannels.getHDFChannel().size());
		
		/**
		 * Write data to Glider file
		 */
		System.out.println("Converting MODIS file to Glider...");

		/**
		 * Create output file
		 */
		NetcdfFileWriteable fptrOut = null;
		try {
			// The false argument leaves fill values off for the new file.
			fptrOut = NetcdfFileWriteable.createNew(GliderFilename, false);
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
			throw e1;
		}

		/**
		 * Load Glider object header from MODIS metadata and command options
		 */
		loadGliderHeader();

		// For example, 1000 pixels per line gives about 0.001477 seconds per pixel.
		timePerPixel = timePerScan / mModisChannels.getNumPixels();

		try {

			// Each HDF band becomes a Glider channel under the same key, and keys already present
			// in mChannels are left untouched.
			Collection c = mModisChannels.getHDFChannel().keySet();
			Iterator itr = c.iterator();
			int key = 0;
			float max = 0, min = 0;
			while (itr.hasNext()) 
			{
				key = ((Integer)itr.next()).intValue();
				ModisHDFChannel meta = mModisChannels.getHDFChannel().get(key);
				if (!mChannels.containsKey(key)) 
				{
					//add to mChannel List of Glider Channels
					if (meta.Type == 1)
					{
						// Type 1 bands are reflectances scaled 0 to 1; every other type is treated
						// as brightness temperature scaled 180 to 330 K.
						max = 1;
						min = 0;
						mChannels.put(key, 
								new GliderChannel(key, 								// channel number
										key, 								// original channel number
										max, 
										min, 
										2,									// preferred output bit depth
										new String("Reflectance (n/a)"),	// units
										meta.Name, 						    // label
										"Reflectance scaled 0 to 1", 		// comment
										meta.getWavelength(), 			    // wavelength
										mHeader.getSpatialResolution(), 								// spatial resolution
										meta.getNumPixels(), 
										meta.getNumLines()));
					}
					else
					{
						max = 330;
						min = 180;
						mChannels.put(key, 
								new GliderChannel(key, 								// channel number
										key,								// original channel number
										max, 
										min, 
										2,									// preferred output bit depth
										new String("Temperature (Degree Kelvin)"),	// units
										meta.Name,						    // label
										"Brightness Temperature scaled 180 to 330K", 		// comment
										meta.getWavelength(), 			    // wavelength
										mHeader.getSpatialResolution(), 								// spatial resolution
										meta.getNumPixels(), 
										meta.getNumLines()));
					}
				}
			}
			// The latitude and longitude channels take the two keys following the last key visited
			// in the loop above.
			if (mModisChannels.getNumNavPts() > 0)
			{
				key ++;
				GliderChannel tmpChan = new GliderChannel(key,key,90,-90,2,
						new String("Degrees"),new String("Latitude"), new String("Degrees"),0,mHeader.getSpatialResolution(), getMetadata().getNumPixels(), getMetadata().getNumLines());
				mChannels.put(key,tmpChan);
				mHeader.setLatChan(key);
				key++;
				tmpChan = new GliderChannel(key,key,180,-180,2,
						new String("Degrees"),new String("Longitude"), new String("Degrees"),0,mHeader.getSpatialResolution(), getMetadata().getNumPixels(), getMetadata().getNumLines());
				mChannels.put(key,tmpChan);
				mHeader.setLonChan(key);
			}
			else
			{
				// -1 tells header readers that there are no navigation channels.
				mHeader.setLatChan(-1);
				mHeader.setLonChan(-1);
			}

			// Counted after the lat/lon channels are added, so they are included in the total.
			mHeader.setNumberOfChannels(mChannels.size());

			try {
				// The header must be written while the file is still in define mode, before
				// create().
				mHeader.write(fptrOut);
			} 
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}

			/**
			 * Write channel metadata
			 */
			c = mChannels.keySet();
			itr = c.iterator();
			while(itr.hasNext()) {
				
				// A cancel here still runs the finally block, which closes the output and ends the
				// progress.
				if (isCanceled())
					return;

				int chanIndex = ((Integer)itr.next()).intValue();
				GliderChannel chan = mChannels.get(chanIndex);

				// Both the channel header and its missing-data slot are definitions, so they must
				// all be added before create().
				try 
				{
					/* 
					 * Write header 
					 */
					chan.writeHeader(fptrOut);    					
					/* 
					 * Write missing data matrix slot
					 */
					chan.addMissingData(fptrOut);
				} 
				
				catch (IOException e) 
				{
					e.printStackTrace();
					throw e;
				}
				
				System.out.println(chan.getMetadata());

			}

			try
			{
				// Ends define mode; from here on only data can be written.
				fptrOut.create();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
				throw e1;
			}

			/**
			 * write data
			 */
			c = mChannels.keySet();
			itr = c.iterator();
			while(itr.hasNext()) {
				
				if (isCanceled())
					return;
				
				int chanIndex = ((Integer)itr.next()).intValue();
				GliderChannel chan = mChannels.get(chanIndex);
				System.out.println("channel " + chanIndex);

				/**
				 * get data for current channel
				 */
				float[] channel = (float[])null;
				// Latitude and longitude are copied row-major from the in-memory arrays, and their
				// histograms are built here from those values.
				if (chan.getChannelLabel().equals("Latitude"))
				{
					channel = new float[chan.getNumLines() * chan.getNumPix()];
					int pixcnt = 0;
					for (int ind1 = 0; ind1 < chan.getNumLines(); ind1++) 
					{
						for (int ind2 = 0; ind2 < chan.getNumPix(); ind2++) 
						{
							channel[pixcnt++] = mModisChannels.Lat[ind1][ind2];
						}
					}
					chan.getChannelHistogram().increment(channel);
				}
				else
				if (chan.getChannelLabel().equals("Longitude"))
				{
					channel = new float[chan.getNumLines() * chan.getNumPix()];
					int pixcnt = 0;
					for (int ind1 = 0; ind1 < chan.getNumLines(); ind1++) 
					{
						for (int ind2 = 0; ind2 < chan.getNumPix(); ind2++) 
						{
							channel[pixcnt++] = mModisChannels.Lon[ind1][ind2];
						}
					}
					chan.getChannelHistogram().increment(channel);
				}
				else
				{
					try {
						// Band pixels are read from the HDF file, and the channel then takes over
						// the histogram held by that band's HDF channel.
						channel = mModisChannels.readModis(mFptr, chanIndex);
						chan.setChannelHistogram(mModisChannels.getHDFChannel(chanIndex).getHistogram());

					} catch (IOException e1) {
						e1.printStackTrace();
						throw e1;
					} catch (InvalidRangeException e1) {
						e1.printStackTrace();
						// Wrapped so that callers only need to handle IOException.
						throw new IOException(e1);
					}					

				}

				try {

					if (mFlipImages)
					{
						System.out.println("Flipping image...");
						for (int ind1 = 0; ind1 < chan.getNumLines() / 2; ind1++) 
						{
							for (int ind2 = 0; ind2 < chan.getNumPix() / 2; ind2++) 
							{
								float temp;
								temp = channel[ind1 * chan.getNumPix() + ind2];
								channel[ind1 * chan.getNumPix() + ind2] 
										= channel[(chan.getNumLines() - ind1) * chan.getNumPix() - 1 - ind2];
								channel[(chan.getNumLines() - ind1) * chan.getNumPix() - 1 - ind2] = temp;
								temp = channel[ind1 * chan.getNumPix() + chan.getNumPix() - 1 - ind2];
								channel[ind1 * chan.getNumPix() + chan.getNumPix() - 1 - ind2] 
										= channel[(chan.getNumLines() - ind1 - 1) * chan.getNumPix() + ind2];
								channel[(chan.getNumLines() - ind1 - 1) * chan.getNumPix() + ind2] = temp;
							}
						}
					}
					
					/*
					 * Write image
					 */
					chan.writeImage(fptrOut, channel);

					/*
					 * Write image missing data image (except for lat/lon)
					 */
					if (!chan.getChannelLabel().equals("Latitude") && !chan.getChannelLabel().equals("Longitude")) {
						// The mask is looked up from the HDF band with the same key, which is why
						// the two navigation channels are skipped.
						chan.writeMissingData(fptrOut, mModisChannels.getHDFChannel(chanIndex).getMissingData());
					}
					
				} 
				catch (IOException e) {
					e.printStackTrace();
					throw e;
				} 
				catch (InvalidRangeException e) {
					e.printStackTrace();
					throw new IOException(e);
				}

				/**
				 * Update monitor
				 */
				progressUpdate(1);

			} // while data channels

		} finally {

		try {
			// Runs on every exit from the try block, including a cancel or a thrown exception. A
			// close failure is only printed.
			fptrOut.close();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}

		progressEnd();	
		}
	} // ConvertToGlider

	/**
	 * @return mdata file meta data object
	 */
	public ModisMetadata getMetadata() 
	{
		// Returns the channel container itself, viewed as its metadata type.
		return mModisChannels;
	}

	/**
	 * Dump info to screen for debug
	 */
	public void dumpInfo() 
	{
		// Requires openFile to have succeeded first, since it reads from mFptr.
		String Title = mFptr.getTitle();
		List<Variable> vars = mFptr.getVariables();
		List<Attribute> attr = mFptr.getGlobalAttributes();
		System.out.println("Title: " + Title);
		System.out.println(vars);
		System.out.println(attr);
	}
	
	/**
	 * Open HDF file
	 */
	public void openFile(String filename) throws IOException, FileNotFoundException {

		System.out.println("openfile " + filename);

		NCFileName = new String(filename);

		try
		{
			// The path is kept in NCFileName because mModisChannels.init needs it along with the
			// open handle.
			mFptr = NetcdfFile.open(NCFileName);		
		}
		catch (IOException e)
		{
			System.out.println("file " + NCFileName + " not found");
			// The original exception is replaced by one naming the file.
			throw new IOException("Error, cannot open file " + NCFileName);
		}

	}

	/**
	 * Close HDF file
	 */
	public void closeFile() throws IOException
	{
		try 
		{
			// The null check allows closing even if openFile was never called or failed.
			if (mFptr != null)
				mFptr.close();    		
		}
		catch(IOException e)
		{
			throw new IOException("Error, cannot close file " + NCFileName);
		}

		super.close();

	}

	/**
	 * Read HDF metadata
	 */
	public void initFile() throws IOException, FileNotFoundException {
		// Optional, because convertToGlider runs the same init itself.
		mModisChannels.init(mFptr, NCFileName, mOptions);
	}


	/**
	 * Initialize monitor
	 * @param totalWork
	 */

	public void progressStart(int totalWork) 
	{
		mWorkProgress = 0;
		mTotalWork = totalWork;
	}

	/**
	 * Update monitor
	 * @param update
	 */

	public void progressUpdate(int update) 
	{
		mWorkProgress += update;
		// Prints the percentage done; for example, 3 of 10 gives 30.0%.
		System.out.println(100.0*((float)mWorkProgress / mTotalWork) + "%");
	}

	/**
	 * Close monitor
	 */
	public void progressEnd() {
		System.out.println("Finished");
	}

	/**
	 * Check for user cancel
	 * @return
	 */
	public boolean isCanceled() {
		// Never cancels; subclasses override this to stop the channel loops early.
		return false;
	}
}
