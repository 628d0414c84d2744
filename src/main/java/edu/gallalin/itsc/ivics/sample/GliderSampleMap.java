/*
 * Keeps rectangular samples of a GLIDER image grouped by label in mSampleMap and moves them
 * between memory, the image view and a binary sample file. A map is built either from an open
 * GliderObject, which copies its header and channel list, or from a sample file name, which reads
 * only the header through readHeader. readHeader parses the header block for the file constructor,
 * loadSamplesInGlider and convertSamplesToARFF, and each of them overwrites this object's header
 * fields. saveSamplesInGlider writes that block in the same order, then each sample's rectangle
 * and pixel values read from the image channels. GliderSampleChannels holds parallel channel
 * arrays whose positions fix the channel order of pixel data in the file, and convertSamplesToARFF
 * turns that pixel data into text ARFF or a binary attribute file with one row per pixel.
 */
package edu.gallalin.itsc.ivics.sample;

import edu.gallalin.itsc.gliderobject.GliderBinaryIO;
import edu.gallalin.itsc.gliderobject.GliderChannel;
import edu.gallalin.itsc.gliderobject.GliderHeader;
import edu.gallalin.itsc.gliderobject.GliderObject;
import edu.gallalin.itsc.ivics.ImageViewRGB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.ui.PlatformUI;

import ucar.ma2.InvalidRangeException;

/**
 * Holds the samples taken from a GLIDER image, grouped by label, and reads
 * and writes them in the GLIDER sample file format.
 */
public class GliderSampleMap {
	/**
	 * Expected leading string of every sample file; readHeader rejects a file whose first
	 * length-prefixed string differs from it.
	 */
	static  String CheckString= "GLIDER samples";
	float	mVersionNumber;
	String mDataType;
	int mYear;
	int mDayOfYear;
	String mDataSource;
	float mSpatialResolution;
	int mNumChannels ;
	int mNumLines;
	int mNumPixels;
	String mImageFilename;
	private float mStartTime ;
	private float mEndTime;
	/**
	 * Corner coordinates stay -999 until a GLIDER header or a sample file supplies them.
	 */
	private float mStartLat1 = -999f;
	private float mStartLon1 = -999f;
	private float mStartLat2 = -999f;
	private float mStartLon2 = -999f;
	private float mEndLat1 = -999f;
	private float mEndLon1 = -999f;
	private float mEndLat2 = -999f;
	private float mEndLon2 = -999f;

	/**
	 * Maps each label to its samples; deleteSample can leave a label's list empty, so a key being
	 * present does not mean it still has samples.
	 */
	Map<String, ArrayList<GliderSample>> mSampleMap = null;
	/**
	 * Null until a header is read or a GliderObject supplies channels; saving, lat/lon lookup and
	 * ARFF conversion all dereference it.
	 */
	GliderSampleChannels mChannels;

	
	/**
	 * Reads only the header, so mSampleMap starts empty and loadSamplesInGlider is needed to bring
	 * in the sample records.
	 */
	public GliderSampleMap(String filename) throws IOException
	{
		mSampleMap = new HashMap<String, ArrayList<GliderSample>>();
		readSampleHeader(filename);
	}
	
	// Class that lists the channels used in a sample file. 
	// This class can be used to match the channels in a sample file with the image files.
	// 
	public class GliderSampleChannels
	{
		/**
		 * Parallel arrays: position i holds the key, label and units of one channel, and that
		 * position is also the order of the channel's floats in every sample record.
		 */
		int mKeys[];
		String mLabels[];
		String mUnits[];
		int mLatKey=-1;
		int mLonKey=-1;
		
		public int getLonKey() {
			return mLonKey;
		}
		public void setLonKey(int mLonKey) {
			this.mLonKey = mLonKey;
		}
		public int getLatKey() {
			return mLatKey;
		}
		public void setLatKey(int mLatKey) {
			this.mLatKey = mLatKey;
		}
		public String[] getLabels() {
			return mLabels;
		}

		/**
		 * Fills the arrays in the iteration order of the channel map's keys, so that order becomes
		 * the channel order written to sample files.
		 */
		GliderSampleChannels(Map<Integer, GliderChannel> channels, int latKey, int lonKey)
		{
			Collection c = channels.keySet();
			Iterator itr = c.iterator();
			int numChans = c.size();
			mLatKey = latKey;
			mLonKey = lonKey;
			mKeys = new int[numChans];
			mLabels = new String[numChans];
			mUnits = new String[numChans];
			int ind1=0;
			
			while (itr.hasNext())
			{ 
				int key = ((Integer)itr.next()).intValue();
				mKeys[ind1]= key;
				mLabels[ind1]= new String(channels.get(key).getChannelLabel());
				mUnits[ind1]= new String (channels.get(key).getUnits());
				ind1++;
			}
		}
		
		/**
		 * Arrays are sized but their entries stay null or zero until readHeader fills each
		 * position.
		 */
		public GliderSampleChannels(int numChans, int latKey, int lonKey)
		{
			
			mLatKey = latKey;
			mLonKey = lonKey;
			mKeys = new int[numChans];
			mLabels = new String[numChans];
			mUnits = new String[numChans];
		}

		/**
		 * Lat and lon keys keep their -1 defaults with this constructor.
		 */
		public GliderSampleChannels(int numChans)
		{
			mKeys = new int[numChans];
			mLabels = new String[numChans];
			mUnits = new String[numChans];
		}

	}// end class
	
	/**
	 * The version number is the current format version rather than anything from the image, so a
	 * file saved from this map is tagged with the current version.
	 */
	public GliderSampleMap(GliderObject glider)
	{
		mSampleMap = new HashMap<String, ArrayList<GliderSample>>();
		GliderHeader h = glider.getHeader();
		
		mVersionNumber =  GliderHeader.getCurrentVersionNumber();
		mDataType = new String(glider.getHeader().getDataType());
		mYear = glider.getHeader().getYear();
		mDayOfYear = glider.getHeader().getDayOfYear();
		mDataSource = new String(glider.getHeader().getDataSource());
		mSpatialResolution = glider.getHeader().getSpatialResolution();
		mNumChannels = glider.getHeader().getNumberOfChannels();
		mNumLines = glider.getHeader().getNumLines();
		mNumPixels = glider.getHeader().getNumPix();
		mStartTime = glider.getHeader().getStartTime();
		mEndTime = glider.getHeader().getEndTime();
		mStartLat1 = glider.getHeader().getStartLat1();
		mStartLat2 = glider.getHeader().getStartLat2();
		mStartLon1 = glider.getHeader().getStartLon1();
		mStartLon2 = glider.getHeader().getStartLon2();
		mEndLat1 = glider.getHeader().getEndLat1();
		mEndLat2 = glider.getHeader().getEndLat2();
		mEndLon1 = glider.getHeader().getEndLon1();
		mEndLon2 = glider.getHeader().getEndLon2();
		mImageFilename = glider.getImageFilename();
		mChannels = new GliderSampleChannels(glider.getChannels(), h.getLatChan(), h.getLonChan());
	}
	
	/**
	 * Matches by image filename first, and otherwise by data type, date, image size and start
	 * time.
	 */
	public boolean isFromGliderImage( GliderObject glider)
	{
		if (mImageFilename.equals(glider.getImageFilename()))
		{
			return true;
		}
	
		// check the times and the image dimensions
		if (glider.getHeader().getDataType().equals(mDataType) && 
			glider.getHeader().getYear() == mYear &&
			glider.getHeader().getDayOfYear() == mDayOfYear &&
			glider.getHeader().getNumPix() == mNumPixels &&
			glider.getHeader().getNumLines() == mNumLines &&
			(int) (10000.0 * glider.getHeader().getStartTime()) == (int) (10000.0 * mStartTime)) {
			return true;
		}		
		
		return false;
	}
	
	public Map<String, ArrayList<GliderSample>> getMapReference()
	{
		return mSampleMap;
	}
	
	public GliderSampleChannels getSampleChannels()
	{
		return mChannels;
	}	
	
	/**
	 * Samples rebuilt from a file also come through here, so their class index is recomputed from
	 * the label rather than taken from the file.
	 */
	public void addSample(int startLine, int startPixel, int height, int width, String label)
	{
		// Assign a class index to this sample based on the label 
		// if the class already exists then find its class index otherwise assign a new
		// class index
		int classIndex = 0;
		// The first sample of an empty map gets class index 0.
		if (!mSampleMap.isEmpty())
		{
			if (mSampleMap.containsKey(label) && !mSampleMap.get(label).isEmpty())
			{
				// An existing label reuses the class index of its first sample, so all samples of
				// one label share one index. A label whose samples were all deleted counts as new.
				classIndex = mSampleMap.get(label).get(0).getClassIndex();
			}
			else
			{
				// A new label gets the number of keys, e.g. with "water" at 0 and "cloud" at 1 a
				// new "land" sample gets 2; the key count includes labels whose lists are empty.
				classIndex = mSampleMap.keySet().size();
			}
		}
		
		GliderSample sample = new GliderSample(startLine, startPixel, height, width, label, classIndex);
	
		addSample(sample);
	}
	

	public void addSample(GliderSample sample)
	{
		ArrayList<GliderSample> sList = mSampleMap.get(sample.getLabel());
		if (sList == null)
		{
			sList = new ArrayList<GliderSample>();
			mSampleMap.put(sample.getLabel(), sList);
		}
		sList.add(sample);
		
		// The workbench, active window and active page are dereferenced directly, so this needs a
		// running workbench with an active page even when the view is closed.
		ImageViewRGB imageViewRGB = (ImageViewRGB) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(ImageViewRGB.ID);
		
		// add it to the image view, if it is open
		if (imageViewRGB != null)
		{
			imageViewRGB.addSample(sample);
		}
	}// end addSample
	
	/**
	 * Returns the first sample whose rectangle holds the point; with overlapping samples which one
	 * wins depends on HashMap iteration order.
	 */
	public GliderSample findSampleAtCoordinate(int line, int pixel)
	{
		for (ArrayList<GliderSample> sList: mSampleMap.values())
		{
			for (GliderSample s: sList)
			{
				if (line >= s.mStartLine && line < (s.mStartLine + s.mHeight) &&
					pixel >= s.mStartPixel && pixel < (s.mStartPixel + s.mWidth))
				{
					return s;
				}
				
			}
		}// end for mSampleMap.values
		return null;
	}
	
	public void deleteSample(GliderSample sample)
	{
		if (!mSampleMap.isEmpty())
		{
			for (ArrayList<GliderSample> sList: mSampleMap.values())
			{
				// Removes the sample from whichever list holds it by equals; the emptied list
				// stays in the map under its label.
				sList.remove(sample);

			}
		}
	}
	
	public float[] getSampleLat(GliderObject glider, GliderSample sample) 
		throws IOException, InvalidRangeException  
	{
		// The lat and lon keys are channel keys into glider.getChannels(), not positions in the
		// key array.
		return getSampleChannelFromGlider(glider, sample, mChannels.getLatKey());
	}
	
	public float[] getSampleLon(GliderObject glider, GliderSample sample) 
		throws IOException, InvalidRangeException  
	{
		return getSampleChannelFromGlider(glider, sample, mChannels.getLonKey());
	}
	
	public float[] getSampleChannelFromGlider(GliderObject glider, GliderSample sample, int keyValue) 
		throws IOException, InvalidRangeException  
	{
		// Reads the scaled values of one channel over the sample rectangle, passing the end line
		// and pixel as start plus height and width.
		return glider.getChannels().get(keyValue).
					readScaledImage(glider.getNcfile(), sample.getStartLine(), sample.getStartPixel(),
						sample.getStartLine() + sample.getHeight(),sample.getStartPixel() + sample.getWidth());
	}

	
	public void loadSamplesInGlider( GliderObject glider, String filename) throws Exception
	{
		File fp= new File(filename);
		if (!fp.exists())
		{
			System.out.println("file " + filename + " not found");
			throw new IOException("Error, cannot open file "+ filename);
			
		}
		 
		GliderBinaryIO fptr = new GliderBinaryIO(fp,"r");

		// Overwrites this object's header fields with those of the file before the image check.
		readHeader(fptr);
		
		// check the dataset of the image matches the dataset of the sample file.
		
		if (!isFromGliderImage(glider))
		{
			System.err.println("***** Image - Sample mismatch *****");
			return;
			
		}
		
		// Sample records follow the header directly: label, class index, rectangle, then
		// width*height floats for each channel.
		int numSamples = fptr.readInt(); 
		for (int ind1 = 0; ind1 < numSamples; ind1++)
		{
			// read the sample data
			int len = fptr.readInt();
			String label = new String(fptr.readStringNull(len));
			int classIndex = fptr.readInt();
			int start_line = fptr.readInt();
			int start_pixel = fptr.readInt();
			int height = fptr.readInt();
			int width = fptr.readInt();
			// The class index read from the file is not passed on; addSample assigns one from the
			// label.
			addSample(start_line, start_pixel,height,width,label);
			
			float buf[][] = new float[mNumChannels][];
			// The pixel values are read and dropped only to move past them, so the next record
			// starts at the right offset; e.g. a 4 by 5 sample with 3 channels skips 60 floats.
			for (int ind2 = 0; ind2 < mNumChannels; ind2++)
			{
				buf[ind2] = fptr.readFloat(width * height);
			}
		}// end for ind1

		
		fptr.close();

	}
	
	
	/**
	 * Field order here must match saveSamplesInGlider exactly, since the file has no field tags
	 * and a single misread shifts every later value.
	 */
	public void readHeader(GliderBinaryIO fptr) throws IOException
	{
		int len = fptr.readInt();
		String tempStr = fptr.readStringNull(len);
		// A wrong leading string stops reading before any field of this object is changed.
		if (!tempStr.equals(CheckString))
			throw new IOException("Not a Glider sample file");
		
		mVersionNumber = fptr.readFloat();
		len = fptr.readInt();

		mDataType = new String(fptr.readStringNull(len));
		mYear = fptr.readInt();
		mDayOfYear = fptr.readInt();
		len = fptr.readInt();
	
		mDataSource = new String(fptr.readStringNull(len));
	
		mSpatialResolution = fptr.readFloat();
		mNumLines = fptr.readInt();
		mNumPixels = fptr.readInt();
		len = fptr.readInt();
		mImageFilename = new String(fptr.readStringNull(len));
		
		mStartTime = fptr.readFloat();
		mEndTime = fptr.readFloat();
		mStartLat1 = fptr.readFloat();
		mStartLon1 = fptr.readFloat();
		mStartLat2 = fptr.readFloat();
		mStartLon2 = fptr.readFloat();
		mEndLat1 = fptr.readFloat();
		mEndLon1 = fptr.readFloat();
		mEndLat2 = fptr.readFloat();
		mEndLon2 = fptr.readFloat();

		mNumChannels = fptr.readInt();
		int latKey = fptr.readInt();
		int lonKey = fptr.readInt();
		// Channel arrays are sized from the count in the file and then filled in file order, which
		// is the order the pixel data of every sample uses.
		mChannels = new GliderSampleChannels(mNumChannels, latKey, lonKey);
		for (int ind1 = 0; ind1 < mNumChannels; ind1++)
		{

			 mChannels.mKeys[ind1] = fptr.readInt();
			 len = fptr.readInt();
			 mChannels.mLabels[ind1] = new String(fptr.readStringNull(len));
			 len = fptr.readInt();
			 mChannels.mUnits[ind1] =  new String(fptr.readStringNull(len)); 
		}
		
	}// end readHeader()
	
	
	public void readSampleHeader(String filename) throws IOException
	{
		File fp= new File(filename);
		if (!fp.exists())
		{
			System.out.println("file " + filename + " not found");
			// For a missing file the header fields keep their defaults and mChannels stays null. A
			// read error below reaches the caller.
			return ;
			
		}
		GliderBinaryIO fptr = new GliderBinaryIO(fp,"r");
		// The finally block closes the file even when readHeader throws.
		try
		{
		readHeader(fptr);
		}
		finally
		{
			fptr.close();
		}
		
		return;
	}// end readSampleHeader
	
	/**
	 * Writes the header in the order readHeader expects, then one record per sample with its pixel
	 * data read from the glider image.
	 */
	public void saveSamplesInGlider(GliderObject glider, String filename) throws Exception{
		
		File fp= new File(filename);
		GliderBinaryIO fptr = new GliderBinaryIO(fp,"rwd");

		// Each string is written as its length followed by its bytes, the form readHeader reads
		// back with readInt and readStringNull.
		fptr.writeInt(CheckString.length());
		fptr.writeBytes(CheckString);
		
		fptr.writeFloat(mVersionNumber);
		fptr.writeInt(mDataType.length());
		fptr.writeBytes(mDataType);
		
	
		fptr.writeInt(mYear);
		fptr.writeInt(mDayOfYear);
		
		fptr.writeInt(mDataSource.length());
		fptr.writeBytes(mDataSource);
		
		fptr.writeFloat(mSpatialResolution);
		fptr.writeInt(mNumLines);
		fptr.writeInt(mNumPixels);
		fptr.writeInt(mImageFilename.length());
		fptr.writeBytes(mImageFilename);
		
		fptr.writeFloat(mStartTime);
		fptr.writeFloat(mEndTime);
		fptr.writeFloat(mStartLat1);
		fptr.writeFloat(mStartLon1);
		fptr.writeFloat(mStartLat2);
		fptr.writeFloat(mStartLon2);
		fptr.writeFloat(mEndLat1);
		fptr.writeFloat(mEndLon1);
		fptr.writeFloat(mEndLat2);
		fptr.writeFloat(mEndLon2);
		
		// Channel count, lat key and lon key precede the per-channel key, label and units records.
		fptr.writeInt(mNumChannels);			
		fptr.writeInt(mChannels.mLatKey);
		fptr.writeInt(mChannels.mLonKey);
		for (int ind1 = 0; ind1 < mNumChannels; ind1++)
		{

			fptr.writeInt(mChannels.mKeys[ind1]);
			fptr.writeInt(mChannels.mLabels[ind1].length());
			fptr.writeBytes(mChannels.mLabels[ind1]);
			fptr.writeInt(mChannels.mUnits[ind1].length());
			fptr.writeBytes(mChannels.mUnits[ind1]);
		}

		
		// count the total number of samples 
		int size=0;
		for (ArrayList<GliderSample> sList: mSampleMap.values())
		{
			size += sList.size();
		}
		
		fptr.writeInt(size);
		for (ArrayList<GliderSample> sList: mSampleMap.values())
		{
			
			for( GliderSample s : sList )
			{
				fptr.writeInt(s.getLabel().length());
				fptr.writeBytes(s.getLabel());
				fptr.writeInt(s.getClassIndex());
				fptr.writeInt(s.getStartLine());
				fptr.writeInt(s.getStartPixel());
				fptr.writeInt(s.getHeight());
				fptr.writeInt(s.getWidth());
								
				float buf[];
				// Channels go in mChannels position order, matching the per-channel read loops of
				// loadSamplesInGlider and convertSamplesToARFF.
				for (int ind1 =0 ; ind1 < mNumChannels; ind1++)
				{

					buf = glider.getChannels().get(mChannels.mKeys[ind1]).
					  readScaledImage(glider.getNcfile(), s.getStartLine(), s.getStartPixel(),
							s.getStartLine()+ s.getHeight()-1,s.getStartPixel()+ s.getWidth()-1);
					fptr.writeFloat(buf, buf.length);

				}
		 		
			}// end for s
		}
		
		fptr.close();
	}
	
	// make sure we delete the existing ARFF file before creating a new one.
	public void convertSamplesToARFF(String sampleFilename, int chSelection[], boolean normalizeFlag, String arffFilename, boolean binaryFlag ) throws IOException
	{
		File fp= new File(sampleFilename);
		if (!fp.exists())
		{
			System.out.println("file " + sampleFilename + " not found");
			throw new IOException("Error, cannot open file " + sampleFilename);
		}
		
		GliderBinaryIO fptr = new GliderBinaryIO(fp,"r");
		// The header read here replaces this object's header fields and channel list with those of
		// the sample file.
		readHeader(fptr);
		fp = new File(arffFilename);
		// Any existing output file is removed first, so the output starts from an empty file.
		if (fp.exists())
		{
			fp.delete(); // delete the previous file
		}
		GliderBinaryIO fptrArff = null;
		OutputStreamWriter out = null;
		if (binaryFlag )
		{
			fptrArff = new GliderBinaryIO(fp, "rwd");
		}
		else
		{
			FileOutputStream fos = new FileOutputStream(arffFilename);
			out = new OutputStreamWriter(fos, "UTF-8");
		}
			
		String relationName = "GLIDER_Samples";
		String attributeName ;
		long patternSizeOffset = -1;
		String classAttribute = "class";
		
		if( binaryFlag)
		{
			// The binary header is five ints: marker, attribute count including the class, data
			// attribute count twice, and a pattern count that is patched at the end.
			int buf[] = new int[5];
			int numAttributes= chSelection.length +1;
			buf[0] = 0x9753; // set the label
			buf[1] = numAttributes;
			buf[2] = chSelection.length; // number of data attributes
			buf[3] = chSelection.length; // number of data attributes per sample
			buf[4] = 0; // number of patterns
			fptrArff.writeInt(buf, 5);
			// The pattern count is the fifth int, so at 4 bytes per int it sits at byte offset 4 *
			// 4 = 16.
			patternSizeOffset = 16;
			fptrArff.writeBytes("Relation");//set the keyword
			fptrArff.writeInt(relationName.length());
			fptrArff.writeBytes(relationName);
		}
		else
		{
			 // relation name
			relationName = String.format("@RELATION %s\n", relationName);
			out.write(relationName);
		}
		
		// attributes list
		 
		for (int ind1 =0; ind1 < chSelection.length; ind1++)
		{
			int chNum = chSelection[ind1];
			// normalization is not applied; mean and standard deviation are written as zero.
			float meanVal = (float)0.0;
			float stdDev = (float)0.0;
			// Names use the channel key at the selected position, e.g. key 7 gives
			// "ch7:0.000000:0.000000".
			attributeName = String.format("ch%d:%f:%f", mChannels.mKeys[chNum], meanVal, stdDev);
			System.out.println("attribute: " + attributeName);
			if (binaryFlag)
			{
				// In the binary form each attribute is a zero flag, the name length and the name,
				// the same layout as the class attribute below.
				fptrArff.writeInt(0);
				fptrArff.writeInt(attributeName.length());
				fptrArff.writeBytes(attributeName);
			}
			else
			{
				attributeName = String.format("@ATTRIBUTE %s NUMERIC\n", attributeName);
				out.write(attributeName);
			}
			
		}// end for ind1

		
		if (!binaryFlag)
		{
			// specify the class name attribute
			attributeName = String.format("@ATTRIBUTE %s NUMERIC\n",classAttribute);
			out.write(attributeName);
			out.write("@DATA\n");
		}
		else
		{
			fptrArff.writeInt(0); // 0 flag means non-nominal
			attributeName = new String(classAttribute);
			fptrArff.writeInt(attributeName.length());
			fptrArff.writeBytes(attributeName);
			
		}
		

		// Sample records are read in the same layout that saveSamplesInGlider writes.
		int numSamples = fptr.readInt(); 
		int pixelCnt = 0;
		for (int ind1 = 0; ind1 < numSamples; ind1++)
		{
			System.out.println(" sample "+ ind1);
			// read the sample data
			int len = fptr.readInt();
			String label = new String(fptr.readStringNull(len));
			System.out.println("sample "+ ind1 + " label " + label);
			int classIndex = fptr.readInt();
			int start_line = fptr.readInt();
			int start_pixel = fptr.readInt();
			int height = fptr.readInt();
			int width = fptr.readInt();
			// Values of every channel in the file are read, not only the selected ones, so the
			// read position stays aligned with the next record.
			float buf[][] = new float[mNumChannels][];
			String dataStr = new String("");
			for (int ind2 = 0; ind2 < mNumChannels; ind2++)
			{
				buf[ind2] = fptr.readFloat(width*height).clone();
			}
			// One row per pixel of selected channels plus the class, e.g. a 3 by 2 sample with 2
			// selected channels needs 6 * 3 = 18 floats.
			int bufSize = width * height * (chSelection.length+1);
			float[] pixelBuf = new float[bufSize];
			int bufIndex=0;
			for (int ind2 = 0; ind2 < width*height; ind2++)
			{
				pixelCnt++;
				for (int ind3 =0; ind3 < chSelection.length; ind3++)
				{
					int ch = chSelection[ind3];
					// Rows are pixel-major: for pixel ind2 the selected channels come in
					// chSelection order, then the class index.
					pixelBuf[bufIndex++]= buf[ch][ind2];
					if (!binaryFlag)
					{
						// A text row is each value formatted with %10f followed by a comma, then a
						// space and the class index, ending with a newline.
						out.write(String.format("%10f,",buf[ch][ind2]));
					}
				}
				pixelBuf[bufIndex++] = classIndex; // add the class index to the data.
				
				if (!binaryFlag)
				{
					out.write(" " + classIndex + "\n");
				}
				
			}// end for ind2
			if (binaryFlag )
			{
			fptrArff.writeFloat(pixelBuf, bufSize);
			}
			
		}// end for ind1
		
		fptr.close();
		if (binaryFlag)
		{
			// After every pixel has been counted, the placeholder pattern count written at the
			// start is overwritten with pixelCnt.
			fptrArff.seek(patternSizeOffset);
			fptrArff.writeInt(pixelCnt);
			fptrArff.close();
		}
		else
		{
			out.close();
		}
			
	}// end convertSamplesToARFF()
	
}// end class GliderSampleMap
