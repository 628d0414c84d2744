/*
 * Holds the settings for converting an HDF level 1B file to a GSF output file, and fills them from
 * command-line arguments. processCommandLine walks the arguments once and uses the switches enum
 * as a small state machine: the file-name options wait for the next argument, while the other
 * flags take effect at once. After parsing, Errors shows whether any argument was unrecognised or
 * a file name was missing. printCommandLineOptions prints the matching usage text.
 */
package edu.gallalin.itsc.modisobject;

public class ModisOptions {

	/**
	 * Printed in the usage text of -check_latlon.
	 */
	public static final int LatLonErrorMax = 10;

	String InputFileName = null;
	String OutputFileName = null;

	/**
	 * Byte widths of 1 or 2 for the visible and thermal channels; both start at 2 and later
	 * switches override earlier ones, e.g. -one_byte -vis_two_bytes leaves VIS at 2 and TIR at 1.
	 */
	int VISByteSize = 2;
	int TIRByteSize = 2;
	boolean SpecialChannelFlag = false;
	int SpecialChannelByteSize = 2;
	boolean FullResOnlyFlag = true;
	/**
	 * Set true by an unrecognised argument or a missing -i or -o value; processCommandLine never
	 * clears it.
	 */
	boolean Errors = false;
	boolean CheckLatLonFlag = false;

	/**
	 * Starts true, and is forced to false after parsing when radiance output is chosen.
	 */
	boolean ch20ReflFlag = true;
	boolean radianceOnlyFlag = false;
	boolean flipAscendingFlag = true;

	public boolean isFlipAscendingFlag() {
		return flipAscendingFlag;
	}

	public void setFlipAscendingFlag(boolean flipAscendingFlag) {
		this.flipAscendingFlag = flipAscendingFlag;
	}

	/**
	 * argv[0] is printed as the program name, so argv needs at least one element.
	 */
	void printCommandLineOptions(String[] argv) {
		System.out.printf("\n");
		System.out.printf("Usage: %s [-i  <HDF level 1B input file>] [-o <GSF output file name>]\n", argv[0]);
		System.out.printf("          [-one_byte] [-two_bytes] [-sc]\n");
		System.out.printf("          [-vis_one_byte] [-vis_two_bytes]\n");
		System.out.printf("          [-tir_one_byte] [-tir_two_bytes]\n");
		System.out.printf("          [-sc_one_byte] [-sc_two_bytes]\n");
		System.out.printf("          [-check_latlon]\n");
		System.out.printf("          [-radiance]\n");
		System.out.printf("          [-ch20_ref]\n");
		System.out.printf("          [-overwrite]\n");
		System.out.printf("\n");
		System.out.printf("Required parameters:\n");
		System.out.printf("    -i <HDF level 1B input file>\n");
		System.out.printf("    -o <Glider output file name>\n");
		System.out.printf("\nOptional Parameters:\n");
		System.out.printf("    -one_byte      scale all output channels to one byte precision\n");
		System.out.printf("    -two_bytes     (default) scale all output channels to two byte precision\n");
		System.out.printf("    -vis_one_byte      scale all output channels to one byte precision\n");
		System.out.printf("    -vis_two_bytes     (default) scale all output channels to two byte precision\n");
		System.out.printf("    -tir_one_byte      scale all output channels to one byte precision\n");
		System.out.printf("    -tir_two_bytes     (default) scale all output channels to two byte precision\n");
		System.out.printf("    -sc or -sc_two_bytes  include special difference and ratio channels (1km only)\n");
		System.out.printf("    \t    \t    \t  in output scaled to two byte precision\n");
		System.out.printf("    -sc_one_byte   include special channels in output scaled to one byte precision (1km only)\n");
		System.out.printf("    -check_latlon  exit if too many lat/lons are invalid (currently %d)\n", LatLonErrorMax);
		System.out.printf("    -radiance output channels as radiance values (not reflectance and brightness temp)\n");
		System.out.printf("    -ch20_ref output the visible (reflectance) version of channel 20 as an additional channel\n");
		System.out.printf("    -overwrite do not prompt for overwrite of existing output file\n");
		System.out.printf("\n");
	}

	void processCommandLine(String[] Argv) {
		/* process the command line options */
		switches iState = switches.iNONE;
		// Starts at 1 because index 0 holds the program name, as the usage text assumes.
		for (int iArgIndex = 1; iArgIndex < Argv.length; ++iArgIndex) {
			/* check the command line options */
			if (Argv[iArgIndex].equals("-i")) {
				// -i and -o skip the switch, so the next argument is stored as the file name on
				// the following pass.
				iState = switches.iINPUT_FILE_NAME;
				continue;
			}
			if (Argv[iArgIndex].equals("-o")) {
				iState = switches.iOUTPUT_FILE_NAME;
				continue;
			}
			// Flag options do not continue: the switch in this same pass applies the state set
			// here and resets it to iNONE.
			if (Argv[iArgIndex].equals("-one_byte")) {
				iState = switches.iONE_BYTE;
			}
			if (Argv[iArgIndex].equals("-two_bytes")) {
				iState = switches.iTWO_BYTES;
			}
			if (Argv[iArgIndex].equals("-vis_one_byte")) {
				iState = switches.iVIS_ONE_BYTE;
			}
			if (Argv[iArgIndex].equals("-vis_two_bytes")) {
				iState = switches.iVIS_TWO_BYTES;
			}
			if (Argv[iArgIndex].equals("-tir_one_byte")) {
				iState = switches.iTIR_ONE_BYTE;
			}
			if (Argv[iArgIndex].equals("-tir_two_bytes")) {
				iState = switches.iTIR_TWO_BYTES;
			}
			if (Argv[iArgIndex].equals("-sc")) {
				iState = switches.iSPECIAL_CHANS;
			}
			if (Argv[iArgIndex].equals("-sc_one_byte")) {
				iState = switches.iSPECIAL_CHANS_ONE_BYTE;
			}
			if (Argv[iArgIndex].equals("-sc_two_bytes")) {
				iState = switches.iSPECIAL_CHANS_TWO_BYTES;
			}
			if (Argv[iArgIndex].equals("-check_latlon")) {
				iState = switches.iCHECK_LAT_LON;
			}
			if (Argv[iArgIndex].equals("-radiance")) {
				iState = switches.iRADIANCE;
			}
			if (Argv[iArgIndex].equals("-ch20_ref")) {
				iState = switches.iCH20_REFL;
			}
			// Nothing prompts before an existing output file is overwritten, so -overwrite is
			// accepted as it is.
			if (Argv[iArgIndex].equals("-overwrite")) {
				continue;
			}
			// For {prog, -i, a.hdf, -tir_one_byte}, the second pass stores a.hdf and the third
			// sets TIRByteSize to 1, while OutputFileName stays null. If -i is followed by another
			// option, that option replaces the pending state and no input name is stored.
			switch (iState) {
			case iINPUT_FILE_NAME:
				InputFileName = new String(Argv[iArgIndex]);
				iState = switches.iNONE;
				break;
			case iOUTPUT_FILE_NAME:
				OutputFileName = new String(Argv[iArgIndex]);
				iState = switches.iNONE;
				break;
			case iONE_BYTE:
				VISByteSize = 1;
				TIRByteSize = 1;
				iState = switches.iNONE;
				break;
			case iTWO_BYTES:
				VISByteSize = 2;
				TIRByteSize = 2;
				iState = switches.iNONE;
				break;
			case iTIR_ONE_BYTE:
				TIRByteSize = 1;
				iState = switches.iNONE;
				break;
			case iTIR_TWO_BYTES:
				TIRByteSize = 2;
				iState = switches.iNONE;
				break;
			case iVIS_ONE_BYTE:
				VISByteSize = 1;
				iState = switches.iNONE;
				break;
			case iVIS_TWO_BYTES:
				VISByteSize = 2;
				iState = switches.iNONE;
				break;
			case iSPECIAL_CHANS:
				SpecialChannelFlag = true;
				iState = switches.iNONE;
				break;
			case iSPECIAL_CHANS_ONE_BYTE:
				SpecialChannelByteSize = 1;
				SpecialChannelFlag = true;
				iState = switches.iNONE;
				break;
			case iSPECIAL_CHANS_TWO_BYTES:
				SpecialChannelByteSize = 2;
				SpecialChannelFlag = true;
				iState = switches.iNONE;
				break;
			case iRADIANCE:
				radianceOnlyFlag = true;
				iState = switches.iNONE;
				break;
			case iCH20_REFL:
				ch20ReflFlag = true;
				iState = switches.iNONE;
				break;
			case iCHECK_LAT_LON:
				CheckLatLonFlag = true;
				iState = switches.iNONE;
				break;
			// Reached only in state iNONE, that is, for a bare argument that does not follow -i or
			// -o.
			default:
				// unrecognised argument
				Errors = true;
				break;
			}
		}

		// A trailing -i or -o with no value also ends here, with the name still null.
		if (InputFileName == null) {
			Errors = true;
		}

		if (OutputFileName == null) {
			Errors = true;
		}

		// If output is in radiance units, never append ch20 brightness temp.
		if (radianceOnlyFlag == true) {
			ch20ReflFlag = false;
		}

	}

	/**
	 * iNONE means no value is pending; only the two file-name states carry over into the next
	 * argument.
	 */
	private	enum switches {
		iNONE, 
		iINPUT_FILE_NAME, 
		iOUTPUT_FILE_NAME, 
		iONE_BYTE, 
		iTWO_BYTES, 
		iTIR_ONE_BYTE, 
		iTIR_TWO_BYTES, 
		iVIS_ONE_BYTE, 
		iVIS_TWO_BYTES, 
		iSPECIAL_CHANS, 
		iSPECIAL_CHANS_ONE_BYTE, 
		iSPECIAL_CHANS_TWO_BYTES, 
		iRADIANCE, 
		iCH20_REFL, 
		iCHECK_LAT_LON
	};


}
