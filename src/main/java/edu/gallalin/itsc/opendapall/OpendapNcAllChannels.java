package edu.gallalin.itsc.opendapall;

import edu.gallalin.itsc.constants.GliderChannelConstants;
import edu.gallalin.itsc.gliderobject.BitMask;
import edu.gallalin.itsc.utilityfunctions.UtilityFunctions;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Structure;
import ucar.nc2.Variable;

/**
 * Holds one file's channels keyed 0, 1, 2 in the order they are added; the TreeMap keeps iteration
 * in that key order.
 */
public class OpendapNcAllChannels {

	private Map<Integer, OpendapNcAllHDFChannel> mChannelHDF = new TreeMap<Integer, OpendapNcAllHDFChannel>();
	private int mNumChannels = 0;
	private OpendapNcAllMetaData header;

	/**
	 * Method which inits the Channels, by reading the grid size from the
	 * latitude variable and adding the variables of the file as channels.
	 * 
	 * 
	 * @param ncfile
	 *            - an NetcdfFile for which to read in channel information.
	 * @param header
	 *            - the metadata to fill in.
	 * @throws IOException
	 */
	public void init(NetcdfFile ncfile, OpendapNcAllMetaData header) throws IOException {

		// Stored first because readSourceData and addChannels both read and write this header.
		this.header = header;

		// "lat" is tried before "Latitude". Its first dimension gives the line count and its
		// second the pixel count, and every other variable is matched against this grid.
		Variable var = ncfile.findVariable("lat");
		if (var == null)
			var = ncfile.findVariable("Latitude");

		if (var != null) {
			List<Dimension> dims = var.getDimensions();
			if (dims != null && dims.size() == 2) {
				Dimension track = dims.get(0);
				header.setNumLines(track.getLength());

				Dimension xtrack = dims.get(1);
				header.setNumPix(xtrack.getLength());
			}
		} else {
			// Without latitude this method sets no grid size, and 2-D variables are matched
			// against whatever size the header already holds.
			OpendapNcAllLog.Log("No latitude field");
			System.out.println("No latitude field");
		}

		// adding the channels.
		readSourceData(ncfile.getVariables());

	}

	/**
	 * Reads the whole grid from origin 0,0 and returns it row-major: pixel (line, pix) sits at
	 * line*numPix + pix, e.g. line 2, pixel 5 of a 1000-pixel grid lands at 2005. Any read error
	 * ends the process.
	 */
	public float[] readOpendap(int channelIndex) throws IOException, InvalidRangeException {
		OpendapNcAllHDFChannel channel = mChannelHDF.get(channelIndex);
		Variable var = channel.getVar();
		Array data = null;
		int[] origin = new int[2];
		int[] shape = new int[2];
		shape[0] = mChannelHDF.get(channelIndex).getNumLines();
		shape[1] = mChannelHDF.get(channelIndex).getNumPix();

		try {
			data = var.read(origin, shape).reduce();
		} catch (IOException e) {
			System.err.println("trying to read " + mChannelHDF.get(channelIndex).getChannelLabel());
			e.printStackTrace();
			System.exit(-1);
		} catch (NullPointerException e) {
			System.err.println("NullPointerException for " + mChannelHDF.get(channelIndex).getChannelLabel());
			e.printStackTrace();
			System.exit(-1);
		}

		float image[] = null;

		try {
			image = new float[mChannelHDF.get(channelIndex).getNumLines() * mChannelHDF.get(channelIndex).getNumPix()];
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}

		// Get the shape of the data
		int[] dim = data.getShape();

		Index index = data.getIndex();

		boolean errorValueExistsFill = false;
		boolean errorValueExistsMissing = false;
		// Defaults used when an attribute is absent or unparsable: no fill or missing test, and
		// scale 1.
		float scalevalue = 1.0f;
		float fillvalue = 0;
		float missingvalue = 0;
		// A fresh mask on every call, so it only reflects the most recent read.
		channel.mMissingData = new BitMask(channel.getNumLines(), channel.getNumPix());
		Attribute result = var.findAttribute("_FillValue");
		if (result != null) {
			try {
				fillvalue = Float.parseFloat(result.getValue(0).toString());
				errorValueExistsFill = true;

			} catch (Exception e) {
			}
		}

		result = var.findAttribute("missing_value");
		if (result != null) {
			try {
				missingvalue = Float.parseFloat(result.getValue(0).toString());
				errorValueExistsMissing = true;
			} catch (Exception e) {
			}
		}

		result = var.findAttribute("scale_factor");
		if (result != null) {
			try {
				scalevalue = Float.parseFloat(result.getValue(0).toString());
			} catch (Exception e) {
			}
		}

		// Copy the values row by row, marking fill and missing values in the
		// missing data mask.
		int index_of_image = 0;
		for (int ind1 = 0; ind1 < dim[0]; ind1++) {
			for (int ind2 = 0; ind2 < dim[1]; ind2++) {
				float valueToRead = data.getFloat(index.set(ind1, ind2));
				// The stored value is multiplied by scale_factor, e.g. 500 with scale 0.01 gives 5;
				// the fill and missing tests below see the stored value, in the attributes' units.
				valueToRead = valueToRead * scalevalue;

				// Fill and missing pixels are still copied into the image, but they are flagged in
				// the mask and left out of the histogram.
				if ((!errorValueExistsFill || data.getFloat(index) != fillvalue)
						&& (!errorValueExistsMissing || data.getFloat(index) != missingvalue)) {
					channel.getChannelHistogram().increment(valueToRead);
				} else {
					channel.mMissingData.setPixel(ind1, ind2);
				}

				image[index_of_image++] = valueToRead;
			}
		}
		return image;
	}

	public OpendapNcAllMetaData getHeader() {
		return header;
	}

	public void setHeader(OpendapNcAllMetaData header) {
		this.header = header;
	}

	/**
	 * 
	 * 
	 * This method is used for adding the Channel information into the
	 * mChannelHDF map, over which the method later queries to get/set the
	 * appropriate channel metaData Info.
	 * 
	 * @param channelName
	 * @param var
	 * @throws IOException
	 */
	public void addChannels(String channelName, Variable var) throws IOException {
		OpendapNcAllHDFChannel Channel = new OpendapNcAllHDFChannel();
		Channel.setChannelName(channelName);
		Channel.setVar(var);

		// WARNING: very simplified for cases that other than latitude
		// and longitude may
		// be added, and more conditions need to be added here.

		// a latitude varibale has been sensed, so set that as the lat
		// channel.
		if (channelName.equalsIgnoreCase("Latitude") || channelName.equalsIgnoreCase("lat")) {
			// This is the key the channel receives below, so the header's lat and lon indices
			// match map keys.
			header.setLatChan(mNumChannels);
		} else
		// check for longitude
		if (channelName.equalsIgnoreCase("Longitude") || channelName.equalsIgnoreCase("lon")) {

			// a longiutude channel hsa been sensed, hence set it as lon
			// chan.
			header.setLonChan(mNumChannels);
		}

		Channel.setKey(mNumChannels);

		mChannelHDF.put(mNumChannels, Channel);
		mNumChannels++;

	}

	/***************************************************************************
	 * Returns the list of channels.
	 * 
	 * @return - mChannelHDF, which is the channel map.
	 */
	public Map<Integer, OpendapNcAllHDFChannel> getHDFChannel() {
		return mChannelHDF;
	}

	/*
	 * Reads the values at the four corners of the grid: first line start and
	 * end, then last line start and end.
	 */
	public float[] setLatLongBox(Variable var) {

		// Corner values in order (0,0), (0,last pixel), (last line,0), (last line,last pixel). The
		// header grid size must already be set; a failed read leaves its entry at 0.
		float[] latlongarray = new float[4];

		int[] origin = new int[2];
		int[] shape = new int[2];
		shape[0] = 1;
		shape[1] = 1;
		try {
			Array data = var.read(origin, shape).reduce();
			latlongarray[0] = data.getFloat(0);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidRangeException e) {
			e.printStackTrace();
		}

		origin[0] = 0;
		origin[1] = header.getNumPix() - 1;
		try {
			Array data = var.read(origin, shape).reduce();
			latlongarray[1] = data.getFloat(0);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidRangeException e) {
			e.printStackTrace();
		}

		origin[0] = header.getNumLines() - 1;
		origin[1] = 0;
		try {
			Array data = var.read(origin, shape).reduce();
			latlongarray[2] = data.getFloat(0);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidRangeException e) {
			e.printStackTrace();
		}

		origin[0] = header.getNumLines() - 1;
		origin[1] = header.getNumPix() - 1;
		try {
			Array data = var.read(origin, shape).reduce();
			latlongarray[3] = data.getFloat(0);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidRangeException e) {
			e.printStackTrace();
		}

		return latlongarray;

	}

	/**
	 * This method adds the channels present in the source files.
	 * 
	 * @param list
	 *            - the variables to examine.
	 */

	protected void readSourceData(List<Variable> list) throws IOException {

		for (Variable var : list) {
			// Structure members are flattened into the same channel map by recursion.
			if (var instanceof Structure) {
				Structure s = (Structure) var;
				readSourceData(s.getVariables());
			} else {

				List<Dimension> dims = var.getDimensions();
				String label = var.getName();

				if (label.equalsIgnoreCase("Latitude") || label.equalsIgnoreCase("lat")) {
					// Adding LatBox
					float[] latlongarray = UtilityFunctions.setLatLongBox(var, header);
					header.setStartLat1(latlongarray[0]);
					header.setEndLat1(latlongarray[1]);
					header.setStartLat2(latlongarray[2]);
					header.setEndLat2(latlongarray[3]);
					// Set before addChannels increments the count, so this equals the key the
					// channel gets.
					header.setLatChan(mNumChannels);
					try {
						addChannels(var);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (label.equalsIgnoreCase("Longitude") || label.equalsIgnoreCase("lon")) {
					float[] latlongarray = UtilityFunctions.setLatLongBox(var, header);
					header.setStartLon1(latlongarray[0]);
					header.setEndLon1(latlongarray[1]);
					header.setStartLon2(latlongarray[2]);
					header.setEndLon2(latlongarray[3]);
					header.setLonChan(mNumChannels);
					try {
						addChannels(var);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (label.equalsIgnoreCase("time") || label.equalsIgnoreCase("Scan_Start_Time")) {
					// found times
					UtilityFunctions.setHeaderTimeValues(var, header);
				} else {
					// Only 2-D variables with exactly the latitude grid size become channels; all
					// others are logged and skipped.
					if (dims.size() == 2) {
						if (dims.get(0).getLength() == this.header.getNumLines()
								&& dims.get(1).getLength() == this.header.getNumPix()) {
							// add channel which matches the size of the lat and
							// lon
							try {
								addChannels(var);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							OpendapNcAllLog.Log("Excluding variable " + var.getShortName() + " ");
							OpendapNcAllLog.Log("Dimension doesn't match that of Latitude");
						}
					} else {
						OpendapNcAllLog.Log("Excluding variable " + var.getShortName() + " ");
						OpendapNcAllLog.Log("Dimension " + String.valueOf(dims.size()));
					}
				}
			}
		}
	}

	/**
	 * This method adds a variable of the source file as a channel.
	 * 
	 * @param var
	 * @throws IOException
	 */
	public void addChannels(Variable var) throws IOException {

		// Adding Channel Info
		OpendapNcAllHDFChannel Channel = new OpendapNcAllHDFChannel();
		Channel.setVariable(var);

		// Byte size follows the data type, and types other than float, byte and short fall back to
		// 2. setUnitsMinandMaxValues below may still switch the channel to 4 bytes.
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

		// setting units, validrange, and other attributes.
		setUnitsMinandMaxValues(var, Channel);

		// Setting the channel name.
		Channel.setChannelLabel(var.getShortName());

		// Setting the channel comment.
		Channel.setChannelComment(var.getDescription());

		// Setting the wavelength just for conversion.
		Channel.setChannelWaveLength(0);

		// Setting the resolution and size of the channel.

		Channel.setSpatialResolutionX(header.getSpatialResolution());
		Channel.setSpatialResolutionY(header.getSpatialResolution());

		Channel.setNumLines(header.getNumLines());
		Channel.setNumPix(header.getNumPix());

		// setting the unique key of the channel.
		Channel.setKey(mNumChannels);
		// adding the channel information to the channel list.
		mChannelHDF.put(mNumChannels, Channel);
		mNumChannels++;
	}

	/**
	 * @param var
	 * @param Channel
	 */
	void setUnitsMinandMaxValues(Variable var, OpendapNcAllHDFChannel Channel) {
		// "NA" stands in for absent units.
		Attribute attr = var.findAttribute("units");
		if (attr != null) {
			Channel.setUnits(attr.getStringValue());
		} else {
			// attr not found so put the units of NA and log the attribute not
			// found.
			Channel.setUnits("NA");
			OpendapNcAllLog.Log("units attribute not found variable " + var.getShortName() + " ");
		}

		// setting the minimum and maximum values for the channel
		attr = var.findAttribute("valid_range");
		// Only a two-element valid_range sets min and max; otherwise the channel becomes 4-byte
		// with min and max 0. If reading the pair throws, type and limits stay as they were.
		if (attr != null && attr.isArray()) {
			Array range = attr.getValues();
			if (range.getSize() == 2) {
				try {
					Float min = Float.valueOf(range.getFloat(0));
					Float max = Float.valueOf(range.getFloat(1));
					Channel.setMin(min);
					Channel.setMax(max);
				} catch (Exception e) {
					// range not readable, log it.
					OpendapNcAllLog.Log("valid_range attribute not found variable " + var.getShortName() + " ");
				}
			} else {
				// no usable range, log it and store the channel as 4 byte
				// values.
				OpendapNcAllLog.Log("valid_range attribute not found variable " + var.getShortName() + " ");
				Channel.setType(GliderChannelConstants.GSF_FLOAT);
				Channel.setMin(0f);
				Channel.setMax(0f);
				Channel.setDataByteSize(4);

			}
		} else {
			// attr not found so log it and store the channel as 4 byte
			// values.
			OpendapNcAllLog.Log("valid_range attribute not found variable " + var.getShortName() + " ");
			Channel.setType(GliderChannelConstants.GSF_FLOAT);
			Channel.setMin(0f);
			Channel.setMax(0f);
			Channel.setDataByteSize(4);
		}
	}

}
