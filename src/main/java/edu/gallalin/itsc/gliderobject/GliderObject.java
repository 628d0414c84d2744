package edu.gallalin.itsc.gliderobject;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import ucar.ma2.InvalidRangeException;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * An open Glider image file (.gld). The file is NetCDF-3:
 * <ul>
 * <li>global attributes (GliderHeader): version, data_type, year, day_of_year, data_source,
 * spatial_resolution, number_of_channels, lines, pixels, start_time, end_time, lat_channel,
 * lon_channel (channel keys, -1 for none) and bounding_box (8 floats: lat/lon of the first line's
 * first and last pixel, then of the last line's first and last pixel);</li>
 * <li>dimensions lines, pixels, bins (GliderHeaderConstants.NumHistogramBins) and range (2);</li>
 * <li>per channel number i (GliderChannel): float variable channel_i(lines, pixels) holding the
 * values row-major, with attributes key, max, min, type, units, label, comment, wavelength and
 * spatial_resolution; int variable histogram_i(bins) and float variable histogram_range_i(range)
 * holding the histogram's min and max.</li>
 * </ul>
 * The channel map is keyed by each channel's key.
 */
public class GliderObject {

	protected NetcdfFile mNcfile;
	protected String mImageFilename;
	protected GliderHeader mHeader;
	protected Map<Integer, GliderChannel> mChannels = new TreeMap<Integer, GliderChannel>();

	public GliderObject(String filename) throws IOException {
		mImageFilename = filename;
		mNcfile = NetcdfFile.open(filename);
		mHeader = new GliderHeader(mNcfile);
		for (Variable var : mNcfile.getVariables()) {
			String name = var.getShortName();
			if (name.startsWith("channel_")) {
				GliderChannel channel = new GliderChannel(mNcfile, var, Integer.parseInt(name.substring(8)));
				mChannels.put(channel.getKey(), channel);
			}
		}
	}

	public GliderHeader getHeader() {
		return mHeader;
	}

	public Map<Integer, GliderChannel> getChannels() {
		return mChannels;
	}

	public NetcdfFile getNcfile() {
		return mNcfile;
	}

	public String getImageFilename() {
		return mImageFilename;
	}

	/**
	 * Latitudes of the window from (startLine, startPixel) up to, not including, (endLine,
	 * endPixel), row-major.
	 */
	public float[] getLat(int startLine, int startPixel, int endLine, int endPixel) throws IOException, InvalidRangeException {
		return mChannels.get(mHeader.getLatChan()).readScaledImage(mNcfile, startLine, startPixel, endLine - 1, endPixel - 1);
	}

	public float[] getLon(int startLine, int startPixel, int endLine, int endPixel) throws IOException, InvalidRangeException {
		return mChannels.get(mHeader.getLonChan()).readScaledImage(mNcfile, startLine, startPixel, endLine - 1, endPixel - 1);
	}
}
