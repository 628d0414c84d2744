package edu.gallalin.itsc.gsf;

/**
 * The header of a GSF file (see GsfObject for the layout).
 */
public class GsfHeader {

	private int mPixelsPerLine;

	GsfHeader(int pixelsPerLine) {
		mPixelsPerLine = pixelsPerLine;
	}

	public int GetPixelsPerLine() {
		return mPixelsPerLine;
	}
}
