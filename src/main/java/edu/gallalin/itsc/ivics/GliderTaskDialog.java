package edu.gallalin.itsc.ivics;

/**
 * The GliderTaskDialog interface is used for Glider specific dialogs that need to be
 * shown, hidden and disposed from the event dispatch thread.
 */
public interface GliderTaskDialog {

	/**
	 * These return nothing, so callers get no success or failure signal.
	 */
	public  void showDialogFromEDT();
	public  void hideDialogFromEDT();
	public  void disposeDialogFromEDT();
}
