/*
 * Reads back a small .gld file from GliderTestFiles and checks the header, one channel's metadata
 * and histogram, and scaled reads of the whole image, a window and one pixel, as well as latitude
 * and longitude windows. The other tests check histogram statistics, bin indexing, reading a
 * histogram whose bin count is not the default, and one sunglint value.
 */
package edu.gallalin.itsc.gliderobject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GliderObjectTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writtenImageReadsBack() throws Exception {
		// 4 data channels plus latitude and longitude make 6 channels, with latitude at 4 and
		// longitude at 5, over 6 lines of 8 pixels.
		File file = GliderTestFiles.writeGlider(tmp.newFile("a.gld"), 4, 6, 8);
		GliderObject glider = new GliderObject(file.getPath());

		GliderHeader header = glider.getHeader();
		assertEquals(6, header.getNumLines());
		assertEquals(8, header.getNumPix());
		assertEquals(6, header.getNumberOfChannels());
		assertEquals(4, header.getLatChan());
		assertEquals(5, header.getLonChan());
		assertEquals(100f, header.getStartTime(), 0f);
		assertEquals(GliderTestFiles.lat(0, 7), header.getStartLat2(), 1e-6f);
		assertEquals(GliderTestFiles.lon(5, 0), header.getEndLon1(), 1e-6f);

		assertEquals(6, glider.getChannels().size());
		GliderChannel band2 = glider.getChannels().get(2);
		assertEquals("Band 2", band2.getChannelLabel());
		assertEquals("Albedo", band2.getUnits());
		// The writer passes chan * 1000 as the minimum, so 2000 for channel 2.
		assertEquals(2000f, band2.getMin(), 0f);
		// The histogram counts every pixel: 6 lines × 8 pixels = 48.
		assertEquals(48f, band2.getChannelHistogram().getNumPixels(), 0f);
		assertEquals(GliderTestFiles.value(2, 5, 7), band2.getChannelHistogram().getMax(), 0f);

		float[] all = band2.readScaledImage(glider.getNcfile());
		assertEquals(48, all.length);
		assertEquals(GliderTestFiles.value(2, 3, 5), all[3 * 8 + 5], 0f);

		// window with inclusive ends: lines 1..2, pixels 3..5
		float[] window = band2.readScaledImage(glider.getNcfile(), 1, 3, 2, 5);
		float[] expected = new float[6];
		for (int ind1 = 0; ind1 < 6; ind1++) {
			expected[ind1] = GliderTestFiles.value(2, 1 + ind1 / 3, 3 + ind1 % 3);
		}
		assertArrayEquals(expected, window, 0f);
		// The arguments are line, then pixel.
		assertEquals(GliderTestFiles.value(2, 4, 6), band2.readScaledPixelValue(glider.getNcfile(), 4, 6), 0f);

		// lat/lon window with exclusive ends, rows of width endPixel - startPixel
		float[] lat = glider.getLat(2, 1, 4, 4);
		float[] lon = glider.getLon(2, 1, 4, 4);
		assertEquals(6, lat.length);
		assertEquals(GliderTestFiles.lat(3, 1), lat[3], 1e-6f);
		assertEquals(GliderTestFiles.lon(3, 3), lon[5], 1e-6f);
	}

	@Test
	public void histogramStatsIndexAndBinCount() throws Exception {
		// a single pixel has no spread
		GliderHistogram one = new GliderHistogram();
		one.increment(5f);
		one.calculateStats();
		assertEquals(0f, one.Sigma, 0f);

		// over [0, 10] with 256 bins, 10.05 maps to bin 256, past the last one
		GliderHistogram range = new GliderHistogram(10f, 0f, new int[256]);
		// The top of the range still lands in the last bin, 255, while a value past it gives -1.
		assertEquals(255, range.getIndex(10f));
		assertEquals(-1, range.getIndex(10.05f));

		// reading a histogram of 512 bins leaves the other histograms at 256
		File file = tmp.newFile("h.bin");
		GliderBinaryIO out = new GliderBinaryIO(file, "rw");
		// Bin count as a short, then two floats and the bins, which is the layout read() takes.
		out.writeShort(512);
		out.writeFloat(1f);
		out.writeFloat(0f);
		out.writeInt(new int[512], 512);
		out.close();
		GliderBinaryIO in = new GliderBinaryIO(file, "r");
		GliderHistogram read = new GliderHistogram();
		read.read(in);
		in.close();
		assertEquals(512, read.getNumBins());
		// calculateStats on the 256-bin histogram must still work after another histogram has read
		// 512 bins.
		assertEquals(256, range.getNumBins());
		range.calculateStats();
	}

	@Test
	public void sunglintHalvesAtATenDegreeFacetTilt() {
		// sun at 30 degrees and view at 10 degrees on opposite sides: the facet tilts 10 degrees
		assertEquals(50.0, new GliderNavigate().calculateSunglint(30, 10, 0), 0.01);
	}
}
