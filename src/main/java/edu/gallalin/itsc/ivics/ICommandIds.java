/*
 * Holds the command identifier strings for opening and loading images.
 */
package edu.gallalin.itsc.ivics;

public interface ICommandIds {

	/** Open action */
	public static final String CMD_OPEN = "edu.gallalin.itsc.ivics.open";
	public static final String CMD_LOAD_IMAGE = "edu.gallalin.itsc.ivics.loadImage";

}
