/*
 * Builds the TMI output channels from an open netCDF granule and reads each channel's data for
 * conversion. init stores the shared header and then scans the file. The file's first two
 * dimensions give the header's line and pixel counts. Every nested group is then walked: variables
 * become channels, Latitude and Longitude fill the header's corner coordinates, and Time fills its
 * date and start and end hours. Channels sit in a sorted map keyed by the order they were found,
 * and readTmi later turns one channel's variable into a flat scaled float image plus a
 * missing-data mask.
 */
package edu.gallalin.itsc.tmiobject;

import edu.gallalin.itsc.constants.GliderChannelConstants;
import edu.gallalin.itsc.gliderobject.BitMask;

import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.Group;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public class TMIChannels extends TMIMetaData
{
    /**
     * Keys run 0, 1, 2, ... in the order channels are added; a TreeMap walks its keys in ascending
     * order, so callers iterating keySet() see channels in that same order.
     */
    private Map<Integer, TmiHDFChannel> mChannelHDF = new TreeMap<Integer, TmiHDFChannel>();  // HDF Channels
    /**
     * Next key to hand out; it also equals the number of channels added so far.
     */
    private int mNumChannels = 0; 
    /**
     * Header filled during the scan; the scan writes to this object, not to the metadata fields
     * this class inherits.
     */
    TMIMetaData header;
    
    /**
     * The header must be stored before readSourceData runs, because the scan writes line and pixel
     * counts, corners and times into it.
     */
    public void init(NetcdfFile ncfile, String NCFileName, TMIOptions opt, TMIMetaData header) throws IOException  
    {        
        this.header = header;
        
        readSourceData(ncfile);
       
    }

    /**
     * Wraps one netCDF variable as an output channel. It picks the stored type and byte size from
     * the variable's data type, sets a display range and units for known names, and copies the
     * first two dimensions as lines and pixels.
     */
    public void addChannels(Variable var) throws IOException
    {
        TmiHDFChannel Channel = new TmiHDFChannel();
        
        Channel.setVariable(var);
        
        // FLOAT is stored as 4-byte floats and BYTE as one byte; SHORT and every other data type
        // fall through to the two-byte type.
        if (var.getDataType() == DataType.FLOAT) {
            Channel.setType(GliderChannelConstants.GSF_FLOAT);
            Channel.setDataByteSize(4);
        } else if (var.getDataType() == DataType.BYTE) {
            Channel.setType(GliderChannelConstants.GSF_ONE_BYTE);
            Channel.setDataByteSize(1);
        } else if (var.getDataType() == DataType.SHORT) {
            Channel.setType(GliderChannelConstants.GSF_TWO_BYTES);
            Channel.setDataByteSize(2);
        } else {
            Channel.setType(GliderChannelConstants.GSF_TWO_BYTES);
            Channel.setDataByteSize(2);
        }
        
        String name = var.getShortName();
        System.out.println(name);
        // Known short names get a fixed display range and units; any other name keeps whatever
        // range and units the channel starts with.
        if (var.getShortName().equals("Latitude")) {
            Channel.setMax(90);
            Channel.setMin(-90);
            Channel.setUnits("Degrees");
        } else if (var.getShortName().equals("Longitude")) {
            Channel.setMax(180);
            Channel.setMin(-180);
            Channel.setUnits("Degrees");
        } else if (var.getShortName().equals("Sun angle")) {
            Channel.setMax(31);
            Channel.setMin(1);
            Channel.setUnits("Degrees");
        } else if (var.getShortName().equals("Adjacent rain flag")) {
            Channel.setMax(1);
            Channel.setMin(0);
            Channel.setUnits("None");
        } else if (var.getShortName().equals("19-37GHz wind QC flag")) {
            Channel.setMax(1);
            Channel.setMin(0);
            Channel.setUnits("None");
        } else if (var.getShortName().equals("Surface type")) {
            Channel.setMax(2);
            Channel.setMin(0);
            Channel.setUnits("None");
        } else if (var.getShortName().equals("Sea surface temperature")) {
            Channel.setMax(32);
            Channel.setMin(16);
            Channel.setUnits("Temperature (Degree Celcius)");
        } else if (var.getShortName().equals("All channels 10m wind speed")) {
            Channel.setMax(20);
            Channel.setMin(0);
            Channel.setUnits("Meters per second");
        } else if (var.getShortName().equals("19-37GHz 10m wind speed")) {
            Channel.setMax(20);
            Channel.setMin(0);
            Channel.setUnits("Meters per second");
        } else if (var.getShortName().equals("Columnar water vapor")) {
            Channel.setMax(60);
            Channel.setMin(0);
            Channel.setUnits("Milimeters");
        } else if (var.getShortName().equals("Columnar cloud water")) {
            Channel.setMax(200);
            Channel.setMin(2);
            Channel.setUnits("Milimeters");
        } else if (var.getShortName().equals("19-37GHz rain rate")) {
            Channel.setMax(10);
            Channel.setMin(0);
            Channel.setUnits("Milimeters per hour");
        } else if (var.getShortName().equals("11GHz rain rate")) {
            Channel.setMax(10);
            Channel.setMin(0);
            Channel.setUnits("Milimeters per hour");
        }
        
        Channel.setChannelLabel(var.getShortName());
        Channel.setChannelComment(var.getDescription());
        Channel.setChannelWaveLength(0);
        
        // Every channel gets the same pixel size, the same 480.76 value that TMIMetaData.init sets
        // as the header's spatial resolution.
        Channel.setSpatialResolutionX((float)480.76);
        Channel.setSpatialResolutionY((float)480.76);
        
        // The first dimension gives the line count and the second the pixel count, so a variable
        // shaped [2000, 104] gives 2000 lines of 104 pixels. A variable with fewer than two
        // dimensions makes dim.get(1) throw IndexOutOfBoundsException.
        List<Dimension> dim = var.getDimensions();
        if (dim != null)
        {
            Dimension track = dim.get(0);
            Channel.setNumLines(track.getLength());
            Dimension xtrack = dim.get(1);
            Channel.setNumPix(xtrack.getLength());
        }
        // The key and the map slot both use the running count; readGroup has already given this
        // same number to the header as the Latitude or Longitude channel index.
        Channel.setKey(mNumChannels);
        mChannelHDF.put(mNumChannels, Channel);
        mNumChannels++;
    }
    
    /**
     * Reads the file-level dimensions into the header first, then scans each subgroup. Root-group
     * variables are only printed; only variables inside subgroups, at any depth, become channels.
     */
    public void readSourceData(NetcdfFile ncfile) 
    {
        
        // Get the root group.
        Group root = ncfile.getRootGroup();
        
        // These counts must be set before readGroup runs, because setLatLongBox and the Time read
        // compute the last line and last pixel indexes from them.
        List<Dimension> dim = ncfile.getDimensions();
        if (dim != null)
        {
            System.out.println(dim);
            Dimension track = dim.get(0);
            
            header.setNumLines(track.getLength());
            Dimension xtrack = dim.get(1);
            header.setNumPix(xtrack.getLength());
        }
        
        System.out.println("dib" + root.getGroups().get(0).getName());
        List<Variable> var = root.getVariables();
        for (int j=0; j<var.size(); j++) {
            System.out.println(var.get(j).getName());
        }
        // Collect Variables from all Groups (including nested groups)
        List<Group> sub_grps = root.getGroups();
        for (int i=0; i<sub_grps.size(); i++) {
            readGroup(sub_grps.get(i));
        }
    }
    
    /**
     * Sorts each variable by short name. Latitude and Longitude fill the header's corner box and
     * become channels; Time sets the header's date and start and end hours but is not a channel;
     * Quality flag is skipped; everything else becomes a channel. The method then recurses into
     * subgroups. A failed read is printed and that variable is passed over, so the scan goes on.
     */
    public void readGroup(Group g) {
            
            List<Variable> var = g.getVariables();
            for (int j=0; j<var.size(); j++) {
                if (var.get(j).getShortName().equals("Latitude")) {
                    // Corners come back as first line first pixel, first line last pixel, last
                    // line first pixel, last line last pixel, and are stored as start 1, end 1,
                    // start 2, end 2 in that order.
                    float[] latBox = setLatLongBox(var.get(j));
                    header.setStartLat1(latBox[0]);
                    header.setEndLat1(latBox[1]);
                    header.setStartLat2(latBox[2]);
                    header.setEndLat2(latBox[3]);
                    // Set before addChannels, while mNumChannels still equals the key this channel
                    // is about to get.
                    header.setLatChan(mNumChannels);
                    System.out.println(var.get(j).getName());
                    System.out.println(var.get(j).getShortName());
                    try {
                        addChannels(var.get(j));
                    } catch (IOException e){
                        e.printStackTrace();
                    }
                } else if (var.get(j).getShortName().equals("Longitude")) {
                    float[] lonBox = setLatLongBox(var.get(j));
                    header.setStartLon1(lonBox[0]);
                    header.setEndLon1(lonBox[1]);
                    header.setStartLon2(lonBox[2]);
                    header.setEndLon2(lonBox[3]);
                    header.setLonChan(mNumChannels);
                    System.out.println(var.get(j).getName());
                    System.out.println(var.get(j).getShortName());
                    try {
                        addChannels(var.get(j));
                    } catch (IOException e){
                        e.printStackTrace();
                    }
                } else if (var.get(j).getShortName().equals("Time")) {
                   int[] origin = new int[1];
                   int[] shape = {1};
                   try {
                       Array data = var.get(j).read(origin, shape).reduce();
                       System.out.println(data.getFloat(0));
                       // The value counts seconds after the calendar origin set below, cut to
                       // whole seconds by the int cast. Adding it to that origin gives the scan's
                       // date and clock time.
                       int sec = (int)(data.getDouble(0));
                       // Calendar fields are computed in UTC, the time zone of the epoch.
                       GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                       cal.set(1993, GregorianCalendar.JANUARY, 1, 0, 0, 0);
                       cal.add(GregorianCalendar.SECOND, sec);
                       header.setDayOfYear(cal.get(GregorianCalendar.DAY_OF_YEAR));
                       header.setYear(cal.get(GregorianCalendar.YEAR));
                       // Calendar months count from 0, so 1 is added to store months 1 to 12.
                       header.setMonth(cal.get(GregorianCalendar.MONTH) + 1);
                       header.setDay(cal.get(GregorianCalendar.DATE));
                       
                       float hours = (cal.get(GregorianCalendar.HOUR_OF_DAY));
                       float mins = (cal.get(GregorianCalendar.MINUTE));
                       float seconds = (cal.get(GregorianCalendar.SECOND));
                       // Clock time as fractional hours: 06:30:00 gives 6 + 30/60 + 0/3600 = 6.5.
                       float fracHour = (float)(hours + (mins/60.) + (seconds/3600.));
                       System.out.println(fracHour);
                       header.setStartTime(fracHour);
                       
                       
                   } catch (IOException e){
                       e.printStackTrace();
                   } catch (InvalidRangeException e){
                       e.printStackTrace();
                   }
                   // Last line index from the header count; with 2000 lines the end time is read
                   // at index 1999. This read runs even when the start-time read failed.
                   origin[0] = header.getNumLines()-1;
                   System.out.println(origin[0]);
                   try {
                       Array data = var.get(j).read(origin, shape).reduce();
                       int sec = (int)(data.getDouble(0));
                       GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                       cal.set(1993, GregorianCalendar.JANUARY, 1, 0, 0, 0);
                       cal.add(GregorianCalendar.SECOND, sec);
                       
                       float hours = (cal.get(GregorianCalendar.HOUR_OF_DAY));
                       float mins = (cal.get(GregorianCalendar.MINUTE));
                       float seconds = (cal.get(GregorianCalendar.SECOND));
                       float fracHour = (float)(hours + (mins/60.) + (seconds/3600.));
                       header.setEndTime(fracHour);
                       System.out.println(fracHour);
                   } catch (IOException e){
                       e.printStackTrace();
                   } catch (InvalidRangeException e){
                       e.printStackTrace();
                   }
                } else if (var.get(j).getShortName().equals("Quality flag")) {
                    // quality flags are not converted
                } else {
                    try {
                        addChannels(var.get(j));
                    } catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
        
        // Recursively collect Variables from all nested Groups
        List<Group> sub_grps = g.getGroups();
        for (int i=0; i<sub_grps.size(); i++) {
            readGroup(sub_grps.get(i));
        }
    }
    
    /**
     * Reads the variable's value at four corners of the line-by-pixel grid, using the header's
     * counts and one element per read. A corner whose read fails is printed and left at 0, the
     * array's default, while the other corners are still read.
     */
    public float[] setLatLongBox(Variable var) {
        float[] corners = new float[4];
        int[] origin = new int[2];
        int[] shape = {1, 1};
        try {
            Array data = var.read(origin, shape).reduce();
            corners[0] = data.getFloat(0);
        } catch (IOException e){
            e.printStackTrace();
        } catch (InvalidRangeException e){
            e.printStackTrace();
        }
        origin[0] = 0;
        origin[1] = header.getNumPix()-1;
        try {
            Array data = var.read(origin, shape).reduce();
            corners[1] = data.getFloat(0);
        } catch (IOException e){
            e.printStackTrace();
        } catch (InvalidRangeException e){
            e.printStackTrace();
        }
        origin[0] = header.getNumLines()-1;
        origin[1] = 0;
        try {
            Array data = var.read(origin, shape).reduce();
            corners[2] = data.getFloat(0);
        } catch (IOException e){
            e.printStackTrace();
        } catch (InvalidRangeException e){
            e.printStackTrace();
        }
        origin[0] = header.getNumLines()-1;
        origin[1] = header.getNumPix()-1;
        try {
            Array data = var.read(origin, shape).reduce();
            corners[3] = data.getFloat(0);
        } catch (IOException e){
            e.printStackTrace();
        } catch (InvalidRangeException e){
            e.printStackTrace();
        }
        return corners;
        
    }
    
    /**
     * Reads one channel's whole variable and flattens it row by row into a float array of lines
     * times pixels. Values are divided by a scale, and fill values are marked in a fresh BitMask
     * stored on the channel. Non-missing values also feed the channel's histogram and the printed
     * min and max. An IOException or NullPointerException on the read prints the channel label and
     * ends the process with System.exit(-1) instead of throwing.
     */
    public float[] readTmi(NetcdfFile ncfile, int channelIndex) throws IOException, InvalidRangeException {
        
        Array data = null;
        TmiHDFChannel channel = mChannelHDF.get(channelIndex);
        Variable var = channel.getVariable();
        
        try {
            data = var.read();
        } catch (IOException e) {
            System.err.println("trying to read "+ mChannelHDF.get(channelIndex).getChannelLabel() );
            e.printStackTrace();
            System.exit( -1 );
        } catch (NullPointerException e1) {
            System.err.println("NullPointerException for "+ mChannelHDF.get(channelIndex).getChannelLabel() );
            e1.printStackTrace();
            System.exit( -1 );
        }
        
        float[] image = null;        
        
        try {
            // Sized from the lines and pixels that addChannels took from this same variable's
            // dimensions, so it matches the loop over data's shape.
            image = new float[mChannelHDF.get(channelIndex).getNumLines() * mChannelHDF.get(channelIndex).getNumPix()];
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }        
        
        int[] shape = data.getShape();
        Index index = data.getIndex();

        float maxValue = 0;
        float minValue = 0;
        float errorValue = 0;
        boolean errorValueExists = false;
        float scaleValue = 1;
        
        // Coordinates, time, surface type and any name containing "flag" keep their raw values;
        // every other variable is divided by 100.
        if (var.getShortName().equals("Sun angle") || var.getShortName().equals("Latitude") || 
                var.getShortName().equals("Longitude") || var.getShortName().equals("Time") || 
                var.getShortName().equals("Surface type") || var.getShortName().contains("flag")) {
            scaleValue=1;
        }
        else {
            scaleValue = 100f;
        }
        
        // Sun angle is checked first and uses 31 whatever its type. Otherwise SHORT uses -32768
        // and BYTE -128, and FLOAT variables have no fill value, so none of their pixels are
        // marked missing.
        if (var.getShortName().equals("Sun angle")) {
            errorValueExists = true;
            errorValue = 31f;
        } else if (var.getDataType() == DataType.SHORT) {
            errorValueExists = true;
            errorValue = -32768f;
        } else if (var.getDataType() == DataType.BYTE) {
            errorValueExists = true;
            errorValue = -128f;
        } 
        // A new mask is made on every call, replacing any mask from an earlier read of this
        // channel.
        channel.mMissingData = new BitMask(channel.getNumLines(), channel.getNumPix());

 
        int imageIndex = 0;
        
        // Row-major flatten: pixel (row r, column c) lands at r * shape[1] + c, so with 104
        // columns, row 1, column 0 is image[104].
        for(int ind1=0; ind1<shape[0]; ind1++) { // rows
            for(int ind2=0; ind2<shape[1]; ind2++) { // cols
                float floatVal = data.getFloat( index.set(ind1,ind2) );
                // fill values are defined on the raw, unscaled data
                boolean isMissing = errorValueExists && floatVal == errorValue;
                // With scale 100, a raw 2534 becomes 25.34; a raw -32768 in a SHORT channel has
                // already been marked missing and is stored as -327.68.
                floatVal = (floatVal * 1)/scaleValue;
                // Missing pixels are still written to the image as their scaled fill value, but
                // they are left out of the min, max and histogram.
                if (isMissing) {
                    if (errorValueExists) {
                        channel.mMissingData.setPixel(ind1,ind2);
                    }
                } else {
                    
                    if (floatVal < minValue) minValue = floatVal;
                    if (floatVal > maxValue) maxValue = floatVal;
                    
                    channel.getChannelHistogram().increment(floatVal);
                }
                image[imageIndex] = floatVal;
                imageIndex++;
            }
        }      
        
        System.out.println("Max Value " + maxValue);
        System.out.println("Min Value " + minValue);
        
        return image;

    }
    
    /**
     * Returns the live map, not a copy; its keys are the channel indexes that readTmi expects.
     */
    public Map<Integer, TmiHDFChannel> getHDFChannel() { return mChannelHDF; }


}
