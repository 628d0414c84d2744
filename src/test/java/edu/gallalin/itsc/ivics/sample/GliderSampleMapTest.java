/*
 * Tests GliderSampleMap's sample files against glider files written by GliderTestFiles. sampleFile
 * builds a map with a water class and a land class for an image and saves it. The tests then
 * reopen the file and load it into a different image. They also cut the file short or change its
 * check string, and convert it to text and binary ARFF.
 */
package edu.gallalin.itsc.ivics.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.gallalin.itsc.gliderobject.GliderBinaryIO;
import edu.gallalin.itsc.gliderobject.GliderObject;
import edu.gallalin.itsc.gliderobject.GliderTestFiles;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GliderSampleMapTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A .gs file of the image with a 3 x 2 "water" sample (class 0) at line 1, pixel 2 and a
	 * 1 x 1 "land" sample (class 1) at line 4, pixel 5.
	 */
	private File sampleFile(GliderObject glider) throws Exception {
		GliderSampleMap map = new GliderSampleMap(glider);
		ArrayList<GliderSample> water = new ArrayList<GliderSample>();
		water.add(new GliderSample(1, 2, 2, 3, "water", 0));
		ArrayList<GliderSample> land = new ArrayList<GliderSample>();
		land.add(new GliderSample(4, 5, 1, 1, "land", 1));
		map.getMapReference().put("water", water);
		map.getMapReference().put("land", land);
		File gs = new File(tmp.getRoot(), "a.gs");
		// The file records the image it came from, which later tests check through
		// isFromGliderImage and loadSamplesInGlider.
		map.saveSamplesInGlider(glider, gs.getPath());
		return gs;
	}

	@Test
	public void sampleFileOfAnotherImageAddsNoSamples() throws Exception {
		GliderObject glider = new GliderObject(GliderTestFiles.writeGlider(tmp.newFile("a.gld"), 2, 8, 10).getPath());
		File gs = sampleFile(glider);
		// Opening from a path reads only the file's header and channel labels.
		GliderSampleMap header = new GliderSampleMap(gs.getPath());
		assertTrue(header.isFromGliderImage(glider));
		assertEquals("Band 1", header.getSampleChannels().getLabels()[1]);

		// This image differs from the saved one in one size argument, so none of the file's
		// samples may be loaded into it.
		GliderObject other = new GliderObject(GliderTestFiles.writeGlider(tmp.newFile("b.gld"), 2, 9, 10).getPath());
		GliderSampleMap map = new GliderSampleMap(other);
		map.loadSamplesInGlider(other, gs.getPath());
		assertTrue(map.getMapReference().isEmpty());
	}

	@Test
	public void aFileThatIsNoSampleFileOrIsCutShortIsRefused() throws Exception {
		GliderObject glider = new GliderObject(GliderTestFiles.writeGlider(tmp.newFile("a.gld"), 2, 8, 10).getPath());
		File gs = sampleFile(glider);
		File cut = new File(tmp.getRoot(), "cut.gs");
		// Keeps only the first 40 bytes, so reading stops partway through the file.
		Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(gs.toPath()), 40));
		// the check string at the start of the file, here with its first letter changed
		RandomAccessFile other = new RandomAccessFile(gs, "rw");
		// Overwrites the byte at offset 4, the check string's first letter, with '#'.
		other.seek(4);
		other.write('#');
		other.close();
		for (File file : new File[] { cut, gs }) {
			try {
				// Both files must make the constructor throw IOException; returning normally fails
				// the test.
				new GliderSampleMap(file.getPath());
				fail(file.getName() + " was read as a sample file");
			} catch (IOException e) {
			}
		}
	}

	@Test
	public void textArffHasTheChosenChannelsAndTheClassPerPixel() throws Exception {
		GliderObject glider = new GliderObject(GliderTestFiles.writeGlider(tmp.newFile("a.gld"), 2, 8, 10).getPath());
		File gs = sampleFile(glider);
		File arff = new File(tmp.getRoot(), "a.arff");
		// Channels 1 and 3 are chosen, so each data row has two values followed by the class
		// number.
		new GliderSampleMap(gs.getPath()).convertSamplesToARFF(gs.getPath(), new int[] { 1, 3 }, false, arff.getPath(), false);

		List<String> lines = Files.readAllLines(arff.toPath());
		assertEquals("@RELATION GLIDER_Samples", lines.get(0));
		assertTrue(lines.get(1).startsWith("@ATTRIBUTE ch1:"));
		assertTrue(lines.get(2).startsWith("@ATTRIBUTE ch3:"));
		assertEquals("@ATTRIBUTE class NUMERIC", lines.get(3));
		assertEquals("@DATA", lines.get(4));
		// Five header lines plus one row per pixel: 3 x 2 = 6 water pixels and 1 land pixel give 7
		// rows.
		assertEquals(5 + 7, lines.size());
		List<String> rows = new ArrayList<String>();
		for (String line : lines.subList(5, lines.size())) {
			// Whitespace is stripped so rows compare with the comma-joined %f strings whatever the
			// spacing.
			rows.add(line.replaceAll("\\s+", ""));
		}
		// the water sample's first pixel (line 1, pixel 2), then the land pixel (line 4, pixel 5)
		String water = String.format("%f,%f,0", GliderTestFiles.value(1, 1, 2), GliderTestFiles.lon(1, 2));
		String land = String.format("%f,%f,1", GliderTestFiles.value(1, 4, 5), GliderTestFiles.lon(4, 5));
		assertTrue(rows.contains(water));
		assertTrue(rows.contains(land));
	}

	@Test
	public void binaryArffCountsThePatterns() throws Exception {
		GliderObject glider = new GliderObject(GliderTestFiles.writeGlider(tmp.newFile("a.gld"), 2, 8, 10).getPath());
		File gs = sampleFile(glider);
		File arff = new File(tmp.getRoot(), "a.barff");
		new GliderSampleMap(gs.getPath()).convertSamplesToARFF(gs.getPath(), new int[] { 0 }, false, arff.getPath(), true);

		GliderBinaryIO in = new GliderBinaryIO(arff, "r");
		// Reads the first five ints of the binary header.
		int[] head = in.readInt(5);
		in.close();
		assertEquals(0x9753, head[0]);
		assertEquals(2, head[1]);
		assertEquals(1, head[2]);
		// The pattern count is 7, the six water pixels plus the one land pixel.
		assertEquals(7, head[4]);
	}
}
