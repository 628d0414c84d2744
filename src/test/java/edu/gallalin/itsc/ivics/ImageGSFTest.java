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
		assertArrayEquals(new float[] { 90f, 93f, 96f, 99f, 102f }, image.getChannels().get(2).GetChannelValues(), 0f);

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

		// channel c spans [0, 100 (c + 1)] and holds (c + 1)(10 line + pixel): every colour is
		// 255 (10 line + pixel) / 100
		int expected = (int) (255.0 * 23 / 100);
		int rgb = image.getBufferedImage().getRGB(3, 2) & 0xffffff;
		assertEquals((expected << 16) | (expected << 8) | expected, rgb);
	}
}
