/*
 * Renders a 3-channel Glider image and checks the red byte under the default scaling over the data
 * range, then with flip, with a narrower scale and with equalization; each change is set and then
 * applied by updateImage. The red helper takes bits 16 to 23 of the colour at a pixel and line.
 */
package edu.gallalin.itsc.ivics;

import static org.junit.Assert.assertEquals;

import edu.gallalin.itsc.gliderobject.GliderTestFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageGliderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private int red(ImageGlider image, int pixel, int line) {
		return (image.getBufferedImage().getRGB(pixel, line) >> 16) & 0xff;
	}

	@Test
	public void renderingFollowsScaleFlipAndEqualize() throws Exception {
		ImageGlider image = new ImageGlider(GliderTestFiles.writeGlider(tmp.newFile("a.gld"), 3, 10, 20).getPath());
		image.readImage(0, 0, image.getNumPix(), image.getNumLines());

		// channel 0 is scaled over its data range [value(0,0,0), value(0,9,19)] = [0, 85] to 0..255
		int data = (int) (255.0 * GliderTestFiles.value(0, 4, 9) / 85);
		assertEquals(data, red(image, 9, 4));
		assertEquals(255, red(image, 19, 9));

		image.setRedFlip(true);
		image.updateImage();
		assertEquals(255 - data, red(image, 9, 4));

		// a narrower scale stretches [100, 150] over 0..255 and clamps the rest
		image.setRedFlip(false);
		image.setRedScaleMin(100);
		image.setRedScaleMax(150);
		image.updateImage();
		// (120 - 100) / 50 * 255 = 102; pixel (0, 0) is 0, below 100, so it clamps to 0.
		assertEquals((int) (255.0 * (data - 100) / 50), red(image, 9, 4));
		assertEquals(0, red(image, 0, 0));
		assertEquals(255, red(image, 19, 9));

		// equalize: a value's share of the pixels at or below it, times 255
		image.setRedEqualize(true);
		image.updateImage();
		// Counts the pixels out of 200 whose scaled value is at or below 120; the last pixel has
		// all 200 at or below it, so it gets 255.
		int atOrBelow = 0;
		for (int line = 0; line < 10; line++) {
			for (int pixel = 0; pixel < 20; pixel++) {
				if ((int) (255.0 * GliderTestFiles.value(0, line, pixel) / 85) <= data) {
					atOrBelow++;
				}
			}
		}
		assertEquals((int) (255f * atOrBelow / 200), red(image, 9, 4));
		assertEquals(255, red(image, 19, 9));
	}
}
