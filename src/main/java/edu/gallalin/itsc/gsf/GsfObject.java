package edu.gallalin.itsc.gsf;

import edu.gallalin.itsc.constants.GliderHeaderConstants;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A GSF image file opened for reading. The file is big-endian binary:
 * <pre>
 * 3 bytes            "GSF" (GliderHeaderConstants.GSFString)
 * int                pixels per line
 * int                number of lines
 * int                number of channels
 * per channel        float min, float max        (the channels are numbered 0, 1, ... in this order)
 * per line, in order float[pixels] latitude, float[pixels] longitude,
 *                    then float[pixels] values of each channel in channel order
 * </pre>
 */
public class GsfObject {

	private RandomAccessFile mFile;
	private GsfHeader mHeader;
	private GsfScanLine mScanLine;
	private int mNumLines;

	public void OpenReadOnlyFile(String filename) throws FileNotFoundException, IOException {
		mFile = new RandomAccessFile(filename, "r");
		byte[] magic = new byte[GliderHeaderConstants.GSFString.length()];
		if (mFile.read(magic) != magic.length || !GliderHeaderConstants.GSFString.equals(new String(magic, "ISO-8859-1"))) {
			mFile.close();
			throw new IOException(filename + " is not a GSF file");
		}
		mHeader = new GsfHeader(mFile.readInt());
		mNumLines = mFile.readInt();
		int numChannels = mFile.readInt();
		mScanLine = new GsfScanLine(mFile, mHeader.GetPixelsPerLine());
		for (int chan = 0; chan < numChannels; chan++) {
			float min = mFile.readFloat();
			float max = mFile.readFloat();
			mScanLine.GetChannels().put(chan, new GsfChannel(min, max, mHeader.GetPixelsPerLine()));
		}
		mScanLine.setFirstLineOffset(mFile.getFilePointer());
	}

	public void PrintFullHeader() {
		System.out.println("GSF header: pixels per line " + mHeader.GetPixelsPerLine() + ", lines " + mNumLines
				+ ", channels " + mScanLine.GetChannels().size());
		for (Integer chan : mScanLine.GetChannels().keySet()) {
			GsfChannel channel = mScanLine.GetChannels().get(chan);
			System.out.println("  channel " + chan + ": min " + channel.GetMin() + " max " + channel.GetMax());
		}
	}

	public GsfHeader GetHeader() {
		return mHeader;
	}

	public GsfScanLine GetScanLine() {
		return mScanLine;
	}

	public int GetNumLines() {
		return mNumLines;
	}

	public void close() {
		try {
			mFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
