/*
 * Builds the channel list for an SSMI NetCDF file and later reads any one channel as a flat float
 * image. init stores the header and calls readSourceData, which sets the header's line and pixel
 * counts from the HiTrack and HiXtrack dimensions before walking groups. Channels and corner reads
 * both depend on those counts. readGroup walks each group recursively, copying latitude and
 * longitude corners and the scan times into the header. It turns latitude, longitude and every
 * other two-dimensional variable into a channel, keyed by a running count from 0. readSsmi scales
 * the chosen channel, masks error and out-of-range pixels, and fills its histogram. It also
 * interpolates data smaller than the grid up to full size.
 */
package edu.gallalin.itsc.ssmiobject;

import edu.gallalin.itsc.constants.GliderChannelConstants;
import edu.gallalin.itsc.gliderobject.BitMask;
import edu.gallalin.itsc.utilityfunctions.InterpolationUtility;
import edu.gallalin.itsc.utilityfunctions.ValidateOthers;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Map;
import java.util.TreeMap;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.Group;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public class SSMIChannels {

	/**
	 * TreeMap keyed by the running count, so iterating the keys follows the order in which
	 * channels were added.
	 */
	private Map<Integer, SsmiHDFChannel> mChannelHDF = new TreeMap<Integer, SsmiHDFChannel>();
	/**
	 * Next key to hand out; it also equals the number of channels added so far.
	 */
	private int mNumChannels = 0;
	private SSMIMetaData header;
	public void init (NetcdfFile ncfile, String NCFileName,SSMIOptions opt, SSMIMetaData hdr ) throws IOException
    {
		this.header=hdr;
		readSourceData(ncfile);
	}
	
	/**
	 * Reads the track dimensions into the header and walks all groups to collect channels.
	 */
	public void readSourceData(NetcdfFile ncfile)
    {
			Group root = ncfile.getRootGroup();
			
			List<Dimension> dim = ncfile.getDimensions();
			Dimension track = null;
			Dimension xtrack = null;
			if(dim != null)
			{
				System.out.println(dim);
				for(int i =0; i<dim.size(); i++)
				{
					// Names are matched by substring, so a later dimension whose name contains the
					// same text replaces an earlier match.
					if(dim.get(i).getName().contains("HiTrack"))
					{
						track = dim.get(i);
						

					}
					else if (dim.get(i).getName().contains("HiXtrack"))
					{
						xtrack = dim.get(i);
					}
				}
				// These counts must be set before readGroup runs, because setLatLongBox and
				// addChannels both read them from the header.
				header.setNumLines(track.getLength());
				header.setNumPix(xtrack.getLength());
			}
			List<Variable> var = root.getVariables();
			
			for(int j =0; j<var.size(); j++)
			{	
				System.out.println(var.get(j).getName());
			}
			
			
			List<Group> sub_grps = root.getGroups();
			
			// Only the root's subgroups are searched for channels; the root's own variables are
			// just printed above.
			for(int i =0; i<sub_grps.size(); i++)
				readGroup(sub_grps.get(i));
			
		
		
    }
	
	/**
	 * Reads four single values at (0,0), (0,last pixel), (last line,0) and (last line,last pixel),
	 * in that order. For example, 100 lines and 128 pixels give origins (0,0), (0,127), (99,0) and
	 * (99,127). A shape of {1,1} plus reduce() leaves one value, taken with getFloat(0). A failed
	 * read only prints a trace and leaves that corner at 0.
	 */
	public float[] setLatLongBox(Variable var)
	{
		float[] corners = new float[4];
		int[] origin = new int[2];
		int[] shape = {1,1};
		try{
			Array data;
			data = var.read(origin, shape).reduce();
			corners[0] = data.getFloat(0);
		
		}catch(IOException e){
			e.printStackTrace();
			
		} catch (InvalidRangeException e) {
			e.printStackTrace();
		}
		origin[0] = 0;
		origin[1] = header.getNumPix()-1;
		try{Array data;
		data = var.read(origin, shape).reduce();
		corners[1] = data.getFloat(0);
	
		}catch(IOException e){
			e.printStackTrace();
			
		} catch (InvalidRangeException e) {
			e.printStackTrace();
		}
		origin[0] = header.getNumLines()-1;
		origin[1] = 0;
		try{Array data;
		data = var.read(origin, shape).reduce();
		corners[2] = data.getFloat(0);
	
		}catch(IOException e){
			e.printStackTrace();
			
		} catch (InvalidRangeException e) {
			e.printStackTrace();
		}
		origin[0] = header.getNumLines()-1;
		origin[1] = header.getNumPix()-1;
		try{Array data;
		data = var.read(origin, shape).reduce();
		corners[3] = data.getFloat(0);
	
		}catch(IOException e){
			e.printStackTrace();
			
		} catch (InvalidRangeException e) {
			e.printStackTrace();
		}
		return corners;
	}
	
	/**
	 * FLOAT maps to a 4-byte float type and BYTE to one byte. SHORT and any other data type map to
	 * the two-byte type.
	 */
	public void addChannels(Variable var) throws IOException{
		
		SsmiHDFChannel Channel = new SsmiHDFChannel();
		Channel.setVariable(var);
		if(var.getDataType()== DataType.FLOAT)
		{
			Channel.setType(GliderChannelConstants.GSF_FLOAT);
			Channel.setDataByteSize(4);
		}
		else if( var.getDataType() == DataType.BYTE)
		{
			Channel.setType(GliderChannelConstants.GSF_ONE_BYTE);
			Channel.setDataByteSize(1);
		}
		else if( var.getDataType() == DataType.SHORT)
		{
			Channel.setType(GliderChannelConstants.GSF_TWO_BYTES);
			Channel.setDataByteSize(2);
		}
		else
		{
			Channel.setType(GliderChannelConstants.GSF_TWO_BYTES);
			Channel.setDataByteSize(2);
		}
		
		// Names with no entry in setUnitsMinandMaxValues keep whatever min, max and units the
		// channel already had.
		setUnitsMinandMaxValues(var.getShortName(),Channel);
	
		Channel.setChannelLabel(var.getShortName());
		Channel.setChannelComment(var.getDescription());
		Channel.setChannelWaveLength(0);
		Channel.setSpatialResolutionX(header.getSpatialResolution());
		Channel.setSpatialResolutionY(header.getSpatialResolution());
		Channel.setNumLines(header.getNumLines());
		Channel.setNumPix(header.getNumPix());
	
		// The channel's own key equals its map key, so a channel can be found again from either.
		Channel.setKey(mNumChannels);
		mChannelHDF.put(mNumChannels, Channel);
		
		mNumChannels ++;
		
	}
	
	
	/**
	 * Depth-first: each group's variables are handled before its subgroups, and that order decides
	 * the channel keys.
	 */
	public void readGroup(Group g)
	{
		List<Variable> var = g.getVariables();
		for(int j =0; j<var.size(); j++)
		{
			if(var.get(j).getShortName().equals("Latitude"))
			{
				float[] latBox = setLatLongBox(var.get(j));
				header.setStartLat1(latBox[0]);		
				header.setEndLat1(latBox[1]);
				header.setStartLat2(latBox[2]);
				header.setEndLat2(latBox[3]);
				// remember which channel holds the latitudes
				header.setLatChan(mNumChannels);
				try {
					addChannels(var.get(j));
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			}
			else if(var.get(j).getShortName().equals("Longitude"))
			{
				float[] lonBox = setLatLongBox(var.get(j));
				header.setStartLon1(lonBox[0]);
				header.setEndLon1(lonBox[1]);
				header.setStartLon2(lonBox[2]);
				header.setEndLon2(lonBox[3]);
				// Same ordering as for latitude, so the header's longitude index matches the
				// longitude channel's key.
				header.setLonChan(mNumChannels);
				try {
					addChannels(var.get(j));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if (var.get(j).getShortName().equals("Time"))
			{
				// times are seconds since 1993-01-01
				int[] origin = new int[1];
				int[] shape = {1};
				try{
					Array data = var.get(j).read(origin, shape).reduce();
					System.out.println(data.getFloat(0));
					// The value is truncated to whole seconds and added to 1993-01-01 00:00 UTC.
					// For example, 86400 gives 2 January 1993 and day of year 2. Calendar.MONTH
					// counts from 0, hence the +1 below.
					int sec = (int)data.getDouble(0);
					
										
					GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
					cal.set(1993,0,1,0,0,0);
					cal.add(Calendar.SECOND, sec); 
					header.setDayOfYear(cal.get(Calendar.DAY_OF_YEAR));
					header.setYear(cal.get(Calendar.YEAR));
					header.setMonth(cal.get(Calendar.MONTH) + 1);
					header.setDay(cal.get(Calendar.DAY_OF_MONTH));
					float hours = cal.get(Calendar.HOUR_OF_DAY);
					float mins = cal.get(Calendar.MINUTE);
					float seconds = cal.get(Calendar.SECOND);
					// Time of day as fractional hours; 13:30:36 gives 13 + 0.5 + 0.01 = 13.51.
					float fracHour = (float)(hours + mins/60.0 +seconds/3600.0);
					header.setStartTime(fracHour);
				}catch(IOException e){
					e.printStackTrace();
					
				} catch (InvalidRangeException e) {
					e.printStackTrace();
				}
				
				//get lower left time
				origin[0] = header.getNumLines()-1;
				
				// Reads the element at index NumLines-1, the last scan. Only its time of day
				// becomes the end time; the date fields stay those of the first scan.
				try{
					Array data = var.get(j).read(origin, shape).reduce();
					int sec = (int)(data.getDouble(0));
					GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
					cal.set(1993,0,1,0,0,0);
					cal.add(Calendar.SECOND, sec); 
					float hours = cal.get(Calendar.HOUR_OF_DAY);
					float mins = cal.get(Calendar.MINUTE);
					float seconds = cal.get(Calendar.SECOND);
					float fracHour = (float)(hours + mins/60.0 +seconds/3600.0);
					header.setEndTime(fracHour);
				}catch(IOException e){
					e.printStackTrace();
					
				} catch (InvalidRangeException e) {
					e.printStackTrace();
				}
			}
			else if (var.get(j).getShortName().equals("Satellite Position Vector"))
			{
				// not used as a channel
			}
			else
			{
				// Variables with any other number of dimensions are not turned into channels.
				try {
					List<Dimension> d = var.get(j).getDimensions();
					if(d.size()==2)
					addChannels(var.get(j));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
			
		List<Group> sub_grps = g.getGroups();
		for(int i =0; i<sub_grps.size(); i++)
		{
			readGroup(sub_grps.get(i));
		}
	}
	
/**
 * Sets a fixed display range and units by exact short name; names not listed leave the channel
 * unchanged.
 */
void setUnitsMinandMaxValues(String channelName, SsmiHDFChannel Channel)
	{
				
					
			if(channelName.equals("V19")||channelName.equals("H19")||channelName.equals("V22")||channelName.equals("V37")||channelName.equals("H37"))
			{
				
				Channel.setMin(80);
				Channel.setMax(320);
				Channel.setUnits("Temperature (Degree Kelvin)");
			}
			else if (channelName.equals("V85")||channelName.equals("H85"))
			{
				
				Channel.setMin(80);
				Channel.setMax(320);
				Channel.setUnits("Temperature (Degree Kelvin)");
			}
			else if (channelName.equals("Surface Type"))
			{
				Channel.setMin(-33.0f);
				Channel.setMax(7.0f);
				Channel.setUnits("None");
				
				
			}
			else if (channelName.equals("Latitude"))
			{
				Channel.setMax(90.0f);
				Channel.setMin(-90.21f);
				Channel.setUnits("Degrees");
			}
			else if (channelName.equals("Longitude"))
			{
				Channel.setMax(180.0f);
				Channel.setMin(-180.21f);
				Channel.setUnits("Degrees");
			}
			else if (channelName.equals("IWV"))
			{
				Channel.setMin(0);
				Channel.setMax(10f);
				Channel.setUnits("Grams per sq cm");
				
			}
			else if (channelName.equals("CLW"))
			{
				Channel.setMin(0);
				Channel.setMax(200.0f);
				Channel.setUnits("Miligrams per sq cm");
			}
			else if (channelName.equals("OWS"))
			{
				Channel.setMin(0);
				Channel.setMax(40.0f);
				Channel.setUnits("Meters per second");
			}
			
		
		
	}

public float[] readSsmi(NetcdfFile ncfile, int channelIndex)throws IOException, InvalidRangeException
{
	Array data = null;


	// An unknown key gives a null channel, and getVariable on it throws before the catch blocks
	// below are reached.
	SsmiHDFChannel channel=mChannelHDF.get(channelIndex);
	Variable var = channel.getVariable();

	try {
		data = var.read();	
	} catch (java.io.IOException e) {
		System.err.println("trying to read "+mChannelHDF.get(channelIndex).getChannelLabel());
		e.printStackTrace();
		// A failed read or a null variable ends the whole process instead of returning an
		// exception to the caller.
		System.exit(-1);
	}catch (java.lang.NullPointerException e2) {
		System.err.println("NullPointerException for "+mChannelHDF.get(channelIndex).getChannelLabel());
		e2.printStackTrace();
		System.exit(-1);
	}
	float[] image = null;
	float[][] temp = null;
	try{
		 // Output is always lines times pixels of the channel grid, row-major, whatever size the
		 // source data has.
		 image = new float[mChannelHDF.get(channelIndex).getNumLines()*mChannelHDF.get(channelIndex).getNumPix()];
		 temp = new float[mChannelHDF.get(channelIndex).getNumLines()][mChannelHDF.get(channelIndex).getNumPix()];
	}catch (Exception ex){System.out.println(ex.toString());}
	int[] shape = data.getShape();

	Index index = data.getIndex();

	boolean subset = false;
	// data smaller than the channel grid is interpolated up to full resolution
	if(shape[0]<mChannelHDF.get(channelIndex).getNumLines() && shape[1] <mChannelHDF.get(channelIndex).getNumPix()) {
		subset = true;
		InterpolationUtility.setInterpolatedScans(channel.getNumLines());
		InterpolationUtility.setMax_EV_frames(channel.getNumPix());
		InterpolationUtility.setNavPointInterval(2);

		InterpolationUtility.setNonInterpolatedScans(channel.getNumLines()/2);

		InterpolationUtility.setNumNavPts(channel.getNumPix()/2);
		
		InterpolationUtility.setOriginalDataBuffer(data);
		InterpolationUtility.setStartNavPoint(1);
		InterpolationUtility.setValidationFunction(new ValidateOthers());
		
		InterpolationUtility.interpolateLatitude();
		temp = InterpolationUtility.getLat();
	} 
	float maxValue = 0;
	float minValue = 0;
	float errorValue = 0;
	boolean errorValueExists = false;
	float scaleValue =1.0f;
	
	
	// V85 is matched with contains, unlike the other names, which need an exact match.
	if(var.getShortName().equals("V19") || var.getShortName().equals("H19")||var.getShortName().equals("V22")||var.getShortName().equals("V37")||var.getShortName().equals("H37")|| var.getShortName().contains("V85") || var.getShortName().equals("H85"))
	{
		
			// Values are divided by 100, and the error value is compared with the scaled value,
			// not the raw one.
			scaleValue = 100.0f;
			errorValueExists = true;
			errorValue = -0.21f;
		
	
	}
	else if (var.getDataType()==DataType.SHORT)
	{
		errorValueExists = true;
		errorValue = (float)-32768;
	}
	else if (var.getDataType()==DataType.BYTE)
	{
		errorValueExists = true;
		errorValue = -128;
	}

		
	// A new mask is made on every call, so reading a channel again replaces its mask. The
	// histogram is not reset the same way.
	channel.mMissingData = new BitMask(channel.getNumLines(), channel.getNumPix());
	System.out.println("Here I am "+var.getShortName());
	if(subset==false)
	{
		// Shared by all rows and starting at 0, so a bad value before any valid one becomes 0. A
		// substituted value is masked, but it still counts toward min, max and the histogram.
		float latestValidVal = 0;
		int imageIndex = 0;
		// Walks the source array's own shape; the image index assumes that shape fits within lines
		// times pixels.
		for(int ind1=0;ind1<shape[0];ind1++) 
			for(int ind2=0;ind2<shape[1];ind2++) {
				float floatVal = (data.getFloat(index.set(ind1,ind2)));
				floatVal = (floatVal*(1.0f)/scaleValue);
				
				if(!errorValueExists || (floatVal != errorValue))
				{
					
					// replace out-of-range latitudes with the last valid value
					if(var.getShortName().equals("Latitude"))
					{
						if ((floatVal>90.0) || (floatVal < -90.0))
						{
							floatVal = latestValidVal;
							channel.mMissingData.setPixel(ind1,ind2);
						}
						else
						{
							latestValidVal = floatVal;
						}
					}
					// replace out-of-range longitudes with the last valid value
					else if (var.getShortName().equals("Longitude"))
					{
						if ((floatVal>180.0) || (floatVal < -180))
						{
							floatVal = latestValidVal;
							channel.mMissingData.setPixel(ind1,ind2);
						}
						else
						{
							latestValidVal = floatVal;
						}
					}
					
					
					// min and max start at 0, so the range always includes 0. Values from 200 to
					// 300 report a minimum of 0.
					if (floatVal < minValue)
						minValue = floatVal;
					if (floatVal > maxValue)
						maxValue = floatVal;
					channel.getChannelHistogram().increment(floatVal);
					
				}
				else if (errorValueExists)
				{
					channel.mMissingData.setPixel(ind1,ind2);
				}
				// Error pixels are still written into the image, holding the error value, and are
				// marked in the mask.
				image[imageIndex]= floatVal;
				imageIndex++;
			}
	}
	else
	{
	
		int imageIndex = 0;
		// The interpolated path does not replace out-of-range latitudes or longitudes; it only
		// checks the error value.
		for(int ind1=0;ind1<channel.getNumLines();ind1++) 
			for(int ind2=0;ind2<channel.getNumPix();ind2++) {
				float floatVal = temp[ind1][ind2];
				floatVal = (floatVal*(1.0f)/scaleValue);
				
				if(!errorValueExists || (floatVal != errorValue))
				{
					if (floatVal < minValue)
						minValue = floatVal;
					if (floatVal > maxValue)
						maxValue = floatVal;
					channel.getChannelHistogram().increment(floatVal);
					
				}
				else if (errorValueExists)
				{
					channel.mMissingData.setPixel(ind1,ind2);
				}
				image[imageIndex]= floatVal;
				imageIndex++;
			}
	}
	System.out.println("Max Value "+ maxValue);
	System.out.println("Min Value "+ minValue);
	return (image);
}

/**
 * Returns the live map, so callers see and share any changes made to it.
 */
public Map<Integer, SsmiHDFChannel> getHDFChannel() { return mChannelHDF;}
}
