package edu.gallalin.itsc.gsf;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes small GSF files in the layout GsfObject documents. Channel c ranges over [0, 100 (c + 1)]
 * and holds value(c, line, pixel): ramps along the lines, the pixels or both.
 */
public class GsfTestFiles {

	public static float value(int chan, int line, int pixel) {
		int position = chan % 3 == 0 ? pixel : chan % 3 == 1 ? line : line + pixel;
		return (chan + 1) * (position % 100);
	}

	public static float lat(int line, int pixel) {
		return 40f - line;
	}

	public static float lon(int line, int pixel) {
		return 10f + pixel;
	}

	public static File writeGsf(File file, int numChan, int lines, int pixels) throws Exception {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeBytes("GSF");
		out.writeInt(pixels);
		out.writeInt(lines);
		out.writeInt(numChan);
		for (int chan = 0; chan < numChan; chan++) {
			out.writeFloat(0f);
			out.writeFloat(100f * (chan + 1));
		}
		for (int line = 0; line < lines; line++) {
			for (int pixel = 0; pixel < pixels; pixel++) {
				out.writeFloat(lat(line, pixel));
			}
			for (int pixel = 0; pixel < pixels; pixel++) {
				out.writeFloat(lon(line, pixel));
			}
			for (int chan = 0; chan < numChan; chan++) {
				for (int pixel = 0; pixel < pixels; pixel++) {
					out.writeFloat(value(chan, line, pixel));
				}
			}
		}
		out.close();
		return file;
	}
}
