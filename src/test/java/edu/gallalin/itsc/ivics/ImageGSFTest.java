/*
 * Writes a 3-channel GSF file of 4 lines by 5 pixels, reads all of it through ImageGSF, and checks
 * the sizes, the values left from the last line read, the latitude and longitude arrays and
 * corners, the position of one point, and the colour of one rendered pixel.
 */
package edu.gallalin.itsc.ivics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.gallalin.itsc.gsf.GsfTestFiles;

import java.awt.geom.Point2D;
import java.io.File;

import org.eclipse.swt.graphics.Point;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageGSFTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void gsfFileReadsAndRendersAsRgbComposite() throws Exception {
		File file = GsfTestFiles.writeGsf(tmp.newFile("scene.gsf"), 3, 4, 5);
		ImageGSF image = new ImageGSF(file.getPath());
		image.readImage(0, 0, image.getNumPix(), image.getNumLines());

		assertEquals(5, image.getNumPix());
		assertEquals(4, image.getNumLines());
		assertEquals(3, image.getChannels().size());
		// the scan line holds the last line read
		assertArrayEquals(new float[] { 9f, 12f, 15f, 18f, 21f }, image.getChannels().get(2).GetChannelValues(), 0f);

		// One value per pixel, 4 × 5 = 20, stored line by line.
		assertEquals(20, image.getLatitudes().length);
		assertEquals(GsfTestFiles.lat(2, 0), image.getLatitudes()[2 * 5], 0f);
		assertEquals(GsfTestFiles.lon(3, 4), image.getLongitudes()[3 * 5 + 4], 0f);
		assertEquals(GsfTestFiles.lat(0, 0), image.mTopLeftLat, 0f);
		assertEquals(GsfTestFiles.lon(0, 4), image.mTopRightLon, 0f);
		assertEquals(GsfTestFiles.lat(3, 0), image.mBottomLeftLat, 0f);
		assertEquals(GsfTestFiles.lon(3, 4), image.mBottomRightLon, 0f);
		Point2D.Float latLon = image.getLatLon(new Point(3, 2));
		assertEquals(GsfTestFiles.lat(2, 3), latLon.x, 0f);
		assertEquals(GsfTestFiles.lon(2, 3), latLon.y, 0f);

		// channel c spans [0, 100 (c + 1)]: red follows the pixel, green the line, blue both
		int red = (int) (255.0 * 3 / 100);
		int green = (int) (255.0 * 2 / 100);
		int blue = (int) (255.0 * 5 / 100);
		assertEquals((red << 16) | (green << 8) | blue, image.getBufferedImage().getRGB(3, 2) & 0xffffff);
	}
}
