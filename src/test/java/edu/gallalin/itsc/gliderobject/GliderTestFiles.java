/*
 * Defines the header and every channel in a new NetCDF file, calls create(), and then writes each
 * channel's values and fills its histogram. Headers have to be written before create() and image
 * data after it. Channels numChan and numChan + 1 hold lat() and lon() instead of value().
 */
package edu.gallalin.itsc.gliderobject;

import java.io.File;

import ucar.nc2.NetcdfFileWriteable;

/**
 * Writes small .gld images for the tests, through the writer calls SubsetImageDialog makes.
 * Channel k (k = 0..numChan-1) holds value(k, line, pixel), a different slope for each channel; the
 * last two channels are latitude and longitude. Channels 0 and 2 are in "Albedo", 1 and 3 in
 * "Kelvin".
 */
public class GliderTestFiles {

	public static float value(int chan, int line, int pixel) {
		// For example, value(2, 3, 5) = 2000 + 3 * 3 + 5 * 2 = 2019; both slopes are positive (4 -
		// chan % 4 is at least 1), so each data channel is smallest at (0, 0) and largest at the
		// last line and pixel.
		return chan * 1000 + line * (chan + 1) + pixel * (4 - chan % 4);
	}

	public static float lat(int line, int pixel) {
		// Latitude falls by 0.1 each line and does not change along a line.
		return 30f - line * 0.1f;
	}

	public static float lon(int line, int pixel) {
		return -90f + pixel * 0.1f;
	}

	public static File writeGlider(File file, int numChan, int lines, int pixels) throws Exception {
		NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(file.getPath());
		GliderHeader header = new GliderHeader();
		header.setNumLines(lines);
		header.setNumPix(pixels);
		header.setNumberOfChannels(numChan + 2);
		header.setLatChan(numChan);
		header.setLonChan(numChan + 1);
		header.setStartTime(100f);
		header.setEndTime(200f);
		// Corners as latitude and longitude pairs: first line first pixel, first line last pixel,
		// last line first pixel, last line last pixel.
		header.setBoundingBox(new float[] { lat(0, 0), lon(0, 0), lat(0, pixels - 1), lon(0, pixels - 1),
				lat(lines - 1, 0), lon(lines - 1, 0), lat(lines - 1, pixels - 1), lon(lines - 1, pixels - 1) });
		header.write(nc);
		GliderChannel[] channels = new GliderChannel[numChan + 2];
		for (int chan = 0; chan < numChan + 2; chan++) {
			String label = chan < numChan ? "Band " + chan : chan == numChan ? "Latitude" : "Longitude";
			String units = chan < numChan ? (chan % 2 == 0 ? "Albedo" : "Kelvin") : "Degrees";
			// For the data channels these arguments are the largest value, at the last line and
			// pixel, and the smallest, chan * 1000 at (0, 0).
			channels[chan] = new GliderChannel(chan, chan, value(chan, lines - 1, pixels - 1), chan * 1000, 4,
					units, label, "test channel", 0.5f + chan, 1f, pixels, lines);
			channels[chan].writeHeader(nc, chan);
		}
		// create() ends the definitions; writeImage below needs the file created.
		nc.create();
		for (int chan = 0; chan < numChan + 2; chan++) {
			float[] values = new float[lines * pixels];
			for (int line = 0; line < lines; line++) {
				for (int pixel = 0; pixel < pixels; pixel++) {
					values[line * pixels + pixel] = chan < numChan ? value(chan, line, pixel)
							: chan == numChan ? lat(line, pixel) : lon(line, pixel);
				}
			}
			// The histogram is filled from the same values before writeImage stores the channel.
			channels[chan].getChannelHistogram().increment(values);
			channels[chan].writeImage(nc, values, chan);
		}
		nc.close();
		return file;
	}
}
