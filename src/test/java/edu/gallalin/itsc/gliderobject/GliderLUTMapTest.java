/*
 * Writes a lookup-table text file holding one table of each type, loads it into a GliderLUTMap on
 * top of the tables it already holds, and checks the colour each table gives for chosen values.
 * FixedLUT matches a value to an entry's first number, FixedRange picks the entry whose range
 * holds the value with the lower end included and the upper end excluded, and LinearRange splits
 * the given range into equal parts, one per entry. A value that matches no entry gives 0.
 */
package edu.gallalin.itsc.gliderobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GliderLUTMapTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void lookupTableFileReadsBackWithItsRules() throws Exception {
		File file = tmp.newFile("luts.txt");
		Files.write(file.toPath(), String.join("\n",
				"# test tables",
				"LUT Classes",
				"TYPE FixedLUT",
				"COLORRANGE 0 255",
				"1 255 0 0 Open water",
				"2 0 255 0 Land",
				"END",
				"LUT Bands",
				"TYPE FixedRange",
				"COLORRANGE 0 1",
				"0 10 0 0 1",
				"10 20 1 1 1",
				"END",
				"LUT Ramp",
				"TYPE LinearRange",
				"COLORRANGE 0 255",
				"0 0 0",
				"255 0 0",
				"255 255 255",
				"END").getBytes("UTF-8"));
		GliderLUTMap map = new GliderLUTMap();
		// The count of tables present before the file is read lets the next check prove that the
		// three tables were added.
		int builtIn = map.getLutMap().size();
		assertTrue(builtIn > 0);
		map.readLUTfile(file.getPath());
		assertEquals(builtIn + 3, map.getLutMap().size());

		GliderLUT classes = map.getLut("Classes");
		assertEquals(GliderLUT.FixedLUT, classes.getType());
		assertEquals(2, classes.getLUTEntryCount());
		assertEquals("Open water", classes.getLUTEntry(0).getLabel());
		// With COLORRANGE 0 255, entry "2 0 255 0" is pure green; value 3 has no entry, so it
		// gives 0.
		assertEquals(0x00ff00, classes.getColor(2f, 0, 0));
		assertEquals(0, classes.getColor(3f, 0, 0));

		GliderLUT bands = map.getLut("Bands");
		assertEquals(10f, bands.getLUTEntry(1).getMin(), 0f);
		// COLORRANGE 0 1 scales a component of 1 up to 255, so "0 0 1" is blue; 10 belongs to the
		// second entry and 20 to neither, because an entry's upper end is excluded.
		assertEquals(0x0000ff, bands.getColor(9.9f, 0, 0));
		assertEquals(0xffffff, bands.getColor(10f, 0, 0));
		assertEquals(0, bands.getColor(20f, 0, 0));

		GliderLUT ramp = map.getLut("Ramp");
		// three equal parts of [0, 30]; values outside go to the end entries
		assertEquals(0x000000, ramp.getColor(9f, 0, 30));
		// 10 is where the second part, [10, 20), starts, so it takes the second entry's red.
		assertEquals(0xff0000, ramp.getColor(10f, 0, 30));
		assertEquals(0xffffff, ramp.getColor(30f, 0, 30));
		assertEquals(0x000000, ramp.getColor(-5f, 0, 30));
	}
}
