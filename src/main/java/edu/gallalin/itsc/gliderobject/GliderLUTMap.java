package edu.gallalin.itsc.gliderobject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

/**
 * The lookup tables known to the program, keyed by title. It starts with the tables in the
 * resource default-luts.txt and takes more from text files in the same format:
 * <pre>
 * # a comment
 * LUT title of the table
 * TYPE FixedLUT | FixedRange | LinearRange
 * COLORRANGE colorMin colorMax
 * entries, one a line:
 *   FixedLUT:    key red green blue label
 *   FixedRange:  min max red green blue
 *   LinearRange: red green blue
 * END
 * </pre>
 */
public class GliderLUTMap {

	private Map<String, GliderLUT> mLutMap = new TreeMap<String, GliderLUT>();

	public GliderLUTMap() {
		try {
			readLUTs(GliderLUTMap.class.getResourceAsStream("default-luts.txt"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Map<String, GliderLUT> getLutMap() {
		return mLutMap;
	}

	public GliderLUT getLut(String title) {
		return mLutMap.get(title);
	}

	public void readLUTfile(String filename) throws IOException {
		readLUTs(new FileInputStream(filename));
	}

	private void readLUTs(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			GliderLUT lut = null;
			String title = null;
			String type = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] words = line.split("\\s+");
				if (words[0].equals("LUT")) {
					title = line.substring(3).trim();
				} else if (words[0].equals("TYPE")) {
					type = words[1];
				} else if (words[0].equals("COLORRANGE")) {
					lut = new GliderLUT(title, type, Float.parseFloat(words[1]), Float.parseFloat(words[2]));
				} else if (words[0].equals("END")) {
					mLutMap.put(lut.getTitle(), lut);
					lut = null;
				} else if (GliderLUT.FixedLUT.equals(type)) {
					String[] parts = line.split("\\s+", 5);
					String label = parts.length == 5 ? parts[4] : "";
					lut.addLUTEntry(new GliderLUT.GliderLUTEntry(Integer.parseInt(words[0]), label, 0, 0,
							Float.parseFloat(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3])));
				} else if (GliderLUT.FixedRange.equals(type)) {
					lut.addLUTEntry(new GliderLUT.GliderLUTEntry(0, "", Float.parseFloat(words[0]), Float.parseFloat(words[1]),
							Float.parseFloat(words[2]), Float.parseFloat(words[3]), Float.parseFloat(words[4])));
				} else {
					lut.addLUTEntry(new GliderLUT.GliderLUTEntry(0, "", 0, 0,
							Float.parseFloat(words[0]), Float.parseFloat(words[1]), Float.parseFloat(words[2])));
				}
			}
		} finally {
			reader.close();
		}
	}
}
