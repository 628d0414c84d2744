/*
 * Turns the variables of an opened MODIS level 2 aerosol file into numbered channels and fills the
 * shared header from the file's contents. readSourceData takes the line and pixel counts from the
 * file's first two dimensions, then readGroup walks the groups depth first. Each 2-D variable, and
 * Latitude and Longitude, becomes one channel; each 3-D variable becomes one channel per index of
 * its smallest dimension; Scan_Start_Time sets the date and times instead. The line and pixel
 * counts must be set before the corner reads, time reads and channel creation that use them. After
 * init, readModis reads one channel's data by its key, scales it and fills its missing-data mask
 * and histogram.
 */
package edu.gallalin.itsc.modisl2aerosol;

import edu.gallalin.itsc.constants.GliderChannelConstants;
import edu.gallalin.itsc.gliderobject.BitMask;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.Group;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public class ModisL2AerosolChannels extends ModisL2AerosolMetaData {
	
	/**
	 * Channels by key; the TreeMap iterates keys in ascending order, which is the order the
	 * channels were created.
	 */
	private Map<Integer, ModisL2AerosolHDFChannel> mChannelHDF = new TreeMap<Integer, ModisL2AerosolHDFChannel>();
	
	/**
	 * Next key to hand out; it also equals the number of channels added so far.
	 */
	private int mNumChannels = 0;
	/**
	 * Header passed in by the caller and filled in place by the reads here.
	 */
	ModisL2AerosolMetaData header;
	

	
	/**
	 * Reads the channels of the file, filling in the given header.
	 */
	public void init(NetcdfFile ncfile, String NCFileName, ModisL2AerosolOptions opt, ModisL2AerosolMetaData header) throws IOException {
		
		// Must be set before readSourceData, because the dimension, corner, time and channel steps
		// all read or write it.
		this.header = header;
		readSourceData(ncfile);
		
	}
	
	
	/**
	 * Sets the header's line and pixel counts, then reads each subgroup of the root; variables of
	 * the root group itself are only printed and get no channel.
	 */
	public void readSourceData(NetcdfFile ncfile){
	

	    Group root = ncfile.getRootGroup();
	    
	    // get the Dimensions of the file
	    List<Dimension> dim = ncfile.getDimensions();
	    if(dim != null){
	  
	    	System.out.println(dim);
		    // The first file dimension is taken as lines and the second as pixels; later reads use
		    // these counts, e.g. the last corner at (lines-1, pixels-1).
		    Dimension track = dim.get(0);
		    header.setNumLines(track.getLength());
		    Dimension xtrack = dim.get(1);
		    header.setNumPix(xtrack.getLength());
	    }		
	    
	    // print out the first group name
	    System.out.println("dib" + root.getGroups().get(0).getName());
	    
	    // print out the variable ids
	    List<Variable> var = root.getVariables();
	    
	    for(int j=0;j<var.size();j++){
	    	System.out.println(var.get(j).getName());
	    }
	    
	    // read in the sub groups of the root
	    List<Group> sub_grps = root.getGroups();

	    for(int i=0;i<sub_grps.size();i++)
	    {
	    	Group g = sub_grps.get(i);
	    	readGroup(g);
	    }		    
    	
    }
	
	
	/**
	 * Adds channels for the variables of one group, in their listed order, then recurses into its
	 * subgroups, so channel keys follow a depth-first walk.
	 */
	public void readGroup(Group g){
		
    	// add channels for the variables of the group
	    List<Variable> var = g.getVariables();
    	    
	    for(int j=0;j<var.size();j++){
	    	
	     	if(var.get(j).getShortName().equals("Latitude")) {
	    		float[] latBox = setLatLongBox(var.get(j));
	    		header.setStartLat1(latBox[0]);
	    		header.setEndLat1(latBox[1]);
	    		header.setStartLat2(latBox[2]);
	    		header.setEndLat2(latBox[3]);
	    		// Set before addChannels runs, so it equals the key that the Latitude channel
	    		// receives.
	    		header.setLatChan(mNumChannels);
		    	
	     		System.out.println(var.get(j).getName());
		    	System.out.println(var.get(j).getShortName());
		    	
	    	
		    	try {
			    	
					addChannels(var.get(j), -1);
					
				} catch (IOException e) {
					
					e.printStackTrace();
				}
		    	
	    	}else if(var.get(j).getShortName().equals("Longitude")) {
	    		float[] lonBox = setLatLongBox(var.get(j));
	    		header.setStartLon1(lonBox[0]);
	    		header.setEndLon1(lonBox[1]);
	    		header.setStartLon2(lonBox[2]);
	    		header.setEndLon2(lonBox[3]);
	    		// Same as for Latitude: this is the key addChannels is about to give the Longitude
	    		// channel.
	    		header.setLonChan(mNumChannels);
	    		
	    		System.out.println(var.get(j).getName());
		    	System.out.println(var.get(j).getShortName());
		    	
		    	try {	    	
					addChannels(var.get(j), -1);
					
				} catch (IOException e) {
					
					e.printStackTrace();
				}
		    	
	    	}else if(var.get(j).getShortName().equals("Scan_Start_Time")) {
	    		
	    		// get the first time
	    		// scan times are seconds since 1993-01-01

	    		int[] origin = new int[2];
	    		int[] shape = new int[]{1,1};
	    		try {
					// Reads the single value at the first line and pixel; reduce drops the two
					// length-1 dimensions so index 0 holds it.
					Array data = var.get(j).read(origin, shape).reduce();
					
					System.out.println(data.getFloat(0));
					// The int cast truncates to whole seconds. The calendar uses UTC, the time zone
					// of the epoch.
					int sec = (int)data.getDouble(0);
					GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
					cal.set(1993,0,1,0,0,0);
					cal.add(Calendar.SECOND, sec);
					header.setDayOfYear(cal.get(Calendar.DAY_OF_YEAR));
					header.setYear( cal.get(Calendar.YEAR));
					header.setMonth(cal.get(Calendar.MONTH) + 1);
					header.setDay(cal.get(Calendar.DATE));
					float hours = (float)cal.get(Calendar.HOUR_OF_DAY);
					float mins   = (float)cal.get(Calendar.MINUTE);	
					float seconds = (float)cal.get(Calendar.SECOND);

					// E.g. 45036 seconds is 12:30:36 on 1993-01-01, giving 12 + 30/60 + 36/3600 =
					// 12.51 hours, day of year 1, month 1.
					float fracHour = (float)( (double)hours + (double)mins/60.0 +(double)seconds/3600.0);
					System.out.println(fracHour);
					header.setStartTime(fracHour);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InvalidRangeException e) {
					e.printStackTrace();
				}
	    				
	    		
	    		
	    		// get the last time, at the last line and pixel
	    		
	    		origin[0] = header.getNumLines()-1;
	    		origin[1] = header.getNumPix()-1;
	    		System.out.println(origin[0]);
	    		try {
					Array data = var.get(j).read(origin, shape).reduce();
					
					int sec = (int)data.getDouble(0);
					GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
					cal.set(1993,0,1,0,0,0);
					cal.add(Calendar.SECOND, sec);
					float hours = (float)cal.get(Calendar.HOUR_OF_DAY);
					float mins   = (float)cal.get(Calendar.MINUTE);	
					float seconds = (float)cal.get(Calendar.SECOND);

					float fracHour = (float)( (double)hours + (double)mins/60.0 +(double)seconds/3600.0);
					// Only the time of day is stored for the end; the date comes from the first
					// scan time alone.
					header.setEndTime(fracHour);
					System.out.println(fracHour);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InvalidRangeException e) {
					e.printStackTrace();
				}
	    		
	    		
	    	}else{

		    	// Variables with any other number of dimensions get no channel.
		    	if(var.get(j).getDimensions().size() == 2 ){
			    	try {
						addChannels(var.get(j), -1);						
					} catch (IOException e) {						
						e.printStackTrace();
					}
			    }else if(var.get(j).getDimensions().size() == 3 ){			    	
			    	// the smallest dimension holds the subchannels,
			    	// construct a channel for each one.
			    
			    	List<Dimension> dims = var.get(j).getDimensions();
			    	// E.g. dimensions 3 x 203 x 135 give smallest = 3 and channels labelled
			    	// name_0, name_1 and name_2.
			    	int smallest = dims.get(0).getLength();
			    	if(dims.get(1).getLength() < smallest){
			    		smallest = dims.get(1).getLength();	
			    	}
			    	if(dims.get(2).getLength() < smallest){
			    		smallest = dims.get(2).getLength();	
			    	}
			    	
			    	try {			    		
			    		for(int i=0;i<smallest; i++){			    		
			    			addChannels(var.get(j), i);			    			
			    		}
			    		
					} catch (IOException e) {						
						e.printStackTrace();
					}
			    }		    	
	    	}	    	
	    }
	    
	    // read in the sub groups
	    List<Group> sub_grps = g.getGroups();
	    
	    for(int i=0;i<sub_grps.size();i++)
	    {
	    	Group g1 = sub_grps.get(i);
	    	readGroup(g1);
	    }
	    
	}
	
	/**
	 * Builds one channel for the variable, or for one subchannel when the index is 0 or more (-1
	 * means the whole 2-D variable), and stores it under the next key.
	 */
	public void addChannels(Variable var, int subchannelIndex) throws IOException  {
		
		ModisL2AerosolHDFChannel channel;	
			
			channel = new ModisL2AerosolHDFChannel();
			channel.setVariable(var);
			
			// set channel type
			if( var.getDataType() == DataType.FLOAT){
				channel.setType(GliderChannelConstants.GSF_FLOAT);
				channel.setDataByteSize(4);
			}else if( var.getDataType() == DataType.BYTE){
				channel.setType(GliderChannelConstants.GSF_ONE_BYTE);
				channel.setDataByteSize(1);
			}else if( var.getDataType() == DataType.SHORT){
				channel.setType(GliderChannelConstants.GSF_TWO_BYTES);
				channel.setDataByteSize(2);
			}else{
				// Any data type other than float, byte or short is recorded as two bytes.
				channel.setType(GliderChannelConstants.GSF_TWO_BYTES);
				channel.setDataByteSize(2);
			}

			// get min/max
    		String name = var.getShortName();
    		System.out.println(name);
			Attribute value = var.findAttributeIgnoreCase("valid_range");
			// Min and max are set only when valid_range holds exactly two values, first the
			// minimum, then the maximum.
			if(value.getLength() == 2){			
    			channel.setMax((float)Float.valueOf( (value.getValue(1)).toString()));
	    		channel.setMin((float)Float.valueOf((value.getValue(0)).toString()));
			}
		
			
			value = var.findAttributeIgnoreCase("units");						
			channel.setUnits((value.getValue(0)).toString());
			
			if(subchannelIndex == -1){
				channel.setChannelLabel(var.getShortName());
			}else{
				// readModis later parses the subchannel back from the last character of this
				// label.
				channel.setChannelLabel(var.getShortName() + "_" + subchannelIndex);
			}
			channel.setChannelComment(var.getDescription());
			channel.setChannelWaveLength(0f);
			channel.setSpatialResolutionX(10000f);
			channel.setSpatialResolutionY(10000f);				
			
			// Every channel takes the file-wide line and pixel counts from the header, whatever
			// the variable's own shape.
			channel.setNumLines(header.getNumLines());
			channel.setNumPix(header.getNumPix());
			channel.setKey(mNumChannels);
			mChannelHDF.put(mNumChannels, channel);
			mNumChannels++;				
	
		} 	
	
	
	/**
	 * Returns the variable's values at four corners, read one point at a time, in the order first
	 * line first pixel, first line last pixel, last line first pixel, last line last pixel.
	 */
	public float[] setLatLongBox(Variable var){
		
		float[] corners = new float[4];
		
		int[] origin = new int[2];
		int[] shape = new int[]{1,1};
		
		// read in UL
		origin[0] = 0;
		origin[1] = 0;
		// A failed read is printed and leaves that corner at the array's default of 0.
		try {
			Array data = var.read(origin, shape).reduce();
			corners[0] = data.getFloat(0);			
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (InvalidRangeException e) {			
			e.printStackTrace();
		}
		
		// read in UR		
		origin[0] = 0;
		origin[1] = header.getNumPix()-1;;
		try {
			Array data = var.read(origin, shape).reduce();
			corners[1] = data.getFloat(0);			
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (InvalidRangeException e) {			
			e.printStackTrace();
		}
		
		// read in LL		
		origin[0] = header.getNumLines()-1;
		origin[1] = 0;
		try {
			Array data = var.read(origin, shape).reduce();
			corners[2] = data.getFloat(0);			
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (InvalidRangeException e) {			
			e.printStackTrace();
		}		
		
		// read in LR
		origin[0] = header.getNumLines()-1;
		origin[1] = header.getNumPix()-1;
		try {
			Array data = var.read(origin, shape).reduce();
			corners[3] = data.getFloat(0);			
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (InvalidRangeException e) {			
			e.printStackTrace();
		}
		
		return corners;
		
	}
	
	/**
	 * Read in one channel of Modis data, applying the scale factor and
	 * marking fill values as missing data.
	 */
	public float[] readModis(NetcdfFile ncfile, int channelIndex) throws IOException, InvalidRangeException
	{
				
		Array data = null;
				
		// The key must come from a prior init; the stored variable and label decide how the data
		// is read.
		ModisL2AerosolHDFChannel channel = mChannelHDF.get(channelIndex);
		Variable var = channel.getVariable();
	

		try {
			
			if(var.getDimensions().size() == 3){
					
					// the subchannel index is the last character of the channel label;
					// the Quality Assurance variables keep their subchannels in the last index
					String channelLabel = mChannelHDF.get(channelIndex).getChannelLabel();
					
					int subsetIndex = 0;
					
					// Only the final character is read, e.g. label "Name_2" gives 2.
					subsetIndex = Integer.parseInt(channelLabel.substring(channelLabel.length()-1));
					
					
					if(var.getShortName().equals("Quality_Assurance_Land") || var.getShortName().equals("Quality_Assurance_Crit_Ref_Land")
							|| var.getShortName().equals("Quality_Assurance_Ocean")) {
						
						// Reads the whole line-by-pixel plane at this last index; reduce removes
						// the length-1 last dimension, leaving a 2-D array.
						int[] origin = new int[]{0,0,subsetIndex};
						int[] shape = new int[]{channel.getNumLines(), channel.getNumPix(),1 };
						try {
							data = var.read(origin, shape).reduce();
						} catch (IOException e) {
							e.printStackTrace();
							throw e;
						} catch (InvalidRangeException e) {
							e.printStackTrace();
							throw e;
						}
						
					}else{
												
						// For other 3-D variables the subchannel is taken as the first index.
						int[] origin = new int[]{subsetIndex,0,0};
						int[] shape = new int[]{1,channel.getNumLines(),channel.getNumPix() };
						
						try {
							data = var.read(origin, shape).reduce();
						} catch (IOException e) {
							e.printStackTrace();
							throw e;
						} catch (InvalidRangeException e) {
							e.printStackTrace();
							throw e;
						}
						
					}
				
			}else{
				// 2-D variables are read whole.
				data = var.read();				
			}
	    			
		} catch (IOException e) {
			System.err.println("trying to read " + mChannelHDF.get(channelIndex).getChannelLabel());
			e.printStackTrace();
			// A read or null failure here ends the whole process rather than returning to the
			// caller.
			System.exit(-1);
		}catch (NullPointerException  e) {
			System.err.println("NullPointerException for " + mChannelHDF.get(channelIndex).getChannelLabel());
			e.printStackTrace();
			System.exit(-1);
		}  
		
		
		float[] image = null; 
    	try{
    		// One float per line and pixel, filled in row-major order below.
    		image = new float[mChannelHDF.get(channelIndex).getNumLines() * mChannelHDF.get(channelIndex).getNumPix()];
    	}catch(Exception ex){
    		System.out.println(ex.toString());    			
    	}		
		
		int[] shape  = data.getShape();
		Index index = data.getIndex();
		float val;
		float maxValue = 0;
		float minValue = 0;
		float errorValue = 0;
		boolean errorValueExists = false;
		
    	// get the scale factor
		float scaleValue = 1;
		Attribute value = var.findAttributeIgnoreCase("scale_factor");
		scaleValue = (float)Float.valueOf((value.getValue(0)).toString());
		// Stored as the reciprocal and divided by again below, so each value is multiplied by
		// scale_factor: a factor of 0.001 gives scaleValue 1000, and a stored 500 becomes 0.5.
		scaleValue = 1/scaleValue;
		
		// get errorValue
		value = var.findAttributeIgnoreCase("_FillValue");
		
		// An empty _FillValue text, or one that does not parse as a float, means no value is
		// treated as missing.
		if(value.getValue(0).toString().trim().equals("")){
			errorValueExists = false;
		}else{
			try{
					errorValue = (float)Float.valueOf( (value.getValue(0)).toString().trim());
					errorValueExists = true;
				}catch (Exception e){
					errorValueExists = false;
				}
		 }
		
		
		// A fresh mask on each read replaces any earlier one for this channel.
		channel.mMissingData = new BitMask(channel.getNumLines(), channel.getNumPix());
		
		int i = 0;
		// row major order, index into it
		for(int ind1 = 0; ind1 < shape[0]; ind1++){
			for(int ind2 = 0; ind2 < shape[1]; ind2++){
				val = data.getFloat(index.set(ind1, ind2));
				val = val * 1/scaleValue;
				
				// _FillValue is in stored units, so the stored value is compared with it.
				if(errorValueExists == true && data.getFloat(index) == errorValue){
					if(errorValueExists == true){
						channel.mMissingData.setPixel(ind1,ind2);
					}
			    	 }else{
			    		 // Both limits start at zero, so the printed minimum is never above 0 and
			    		 // the printed maximum never below 0.
			    		 if (val < minValue){
			    			 minValue = val;
			    		 }
			    		 if (val > maxValue){
			    			 maxValue = val;
			    		 }
			    		 // Only pixels not marked missing go into the histogram and the limits.
			    		 channel.getChannelHistogram().increment(val);						   
			    	 }
				
			     // Missing pixels are still written, as their scaled fill value, and are flagged
			     // only in the mask.
			     image[i] = val;				
				 i++;
		     }
		 }
	
		 System.out.println("Max Value " + maxValue);
		 System.out.println("Min Value "+ minValue);
		
		 return image;
	
	}

	
	/**
	 * Returns the stored map itself, so callers see the channels in key order.
	 */
	public Map<Integer, ModisL2AerosolHDFChannel> getHDFChannel() {		
		return mChannelHDF;
	}
	
	
}
