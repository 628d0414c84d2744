/*
 * Mode and info text that an image view command reports to the view.
 */
package edu.gallalin.itsc.ivics.handlers;

import edu.gallalin.itsc.ivics.ImageConstants;

public interface IImageViewCommand {

	public ImageConstants.IMAGE_VIEW_MODE getImageViewMode();
	public String getCommandInfo();
}
