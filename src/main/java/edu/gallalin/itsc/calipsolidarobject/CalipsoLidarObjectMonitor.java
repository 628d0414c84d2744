/*
 * Routes the conversion's progress and cancel checks to an Eclipse IProgressMonitor, so a UI can
 * show progress and stop convertToGlider between channels.
 */
package edu.gallalin.itsc.calipsolidarobject;

import org.eclipse.core.runtime.IProgressMonitor;

public class CalipsoLidarObjectMonitor extends CalipsoLidarObject {
	IProgressMonitor mMonitor = null;

	public CalipsoLidarObjectMonitor(IProgressMonitor monitor) {
		mMonitor = monitor;
	}

	/**
	 * Needs a non-null monitor, as isCanceled does, whereas the update and end methods check for
	 * null. totalWork is the channel count.
	 */
	public void progressStart(int totalWork) {
		
		    mMonitor.beginTask("Converting Calipso Lidar file...", totalWork);
		    mMonitor.setTaskName("Converting Calipso Lidar file to GLIDER...");
	}

	public void progressUpdate(int units) {
	
		if (mMonitor != null) 
		{
		    System.out.println("worked " + units);
		    mMonitor.worked(units);
		} 
		else 
		{
		    System.out.println("null monitor");
		}
	}

	public void progressEnd() {
		if (mMonitor != null)
		    mMonitor.done();
	}

	/**
	 * Checks to see if the progress monitor has been canceled.
	 * 
	 * @return true if canceled, false if not canceled.
	 */
	public boolean isCanceled() 
	{
		if (mMonitor.isCanceled()) 
		{
		    return true;
		}
		return false;
	}
}
