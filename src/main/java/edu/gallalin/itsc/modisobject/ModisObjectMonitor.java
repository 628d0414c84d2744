/*
 * Routes ModisObject's progress hooks to an Eclipse IProgressMonitor. convertToGlider checks
 * isCanceled before each channel, so a cancel from the monitor stops conversion between channels,
 * and the file is still closed.
 */
package edu.gallalin.itsc.modisobject;

import org.eclipse.core.runtime.IProgressMonitor;

/*
 * Override ModisObject to work with Eclipse monitor
 */
public class ModisObjectMonitor extends ModisObject 
{
	IProgressMonitor mMonitor = null;
	
	public ModisObjectMonitor(IProgressMonitor monitor)
	{
		mMonitor = monitor;
	}
	
	public void progressStart(int totalWork) 
	{
		// Uses the band count passed in by convertToGlider as the total work.
		mMonitor.beginTask("Converting MODIS file...", totalWork);
		mMonitor.setTaskName("Converting MODIS file to GLIDER...");
	}
	
	public void progressUpdate(int units) 
	{
		// A null monitor only prints a message, so updates never throw here.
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
	
	public void progressEnd() 
	{
		if (mMonitor != null)
			mMonitor.done();
	}
	
	public boolean isCanceled() 
	{
		// Asks the monitor on each check, so a cancel is seen at the next channel boundary.
		if (mMonitor.isCanceled())
			return true;
		
		return false;
	}
}
