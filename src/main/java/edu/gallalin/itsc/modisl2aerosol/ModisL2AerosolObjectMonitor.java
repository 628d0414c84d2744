/*
 * Sends the conversion's progress calls to an Eclipse IProgressMonitor: the start begins a task
 * sized by the channel count, each update adds worked units, the end calls done, and isCanceled
 * reports the monitor's state.
 */
package edu.gallalin.itsc.modisl2aerosol;

import org.eclipse.core.runtime.IProgressMonitor;

public class ModisL2AerosolObjectMonitor extends ModisL2AerosolObject {

	IProgressMonitor mMonitor = null;
	
	public ModisL2AerosolObjectMonitor(IProgressMonitor monitor)
	{
		mMonitor = monitor;
	}
	
	public void progressStart(int totalWork)
	{
		mMonitor.beginTask("Converting MODIS L2 Aerosol file...", totalWork);
		mMonitor.setTaskName("Converting MODIS L2 Aerosol file to GLIDER...");
	}
	
	public void progressUpdate(int units)
	{
		if(mMonitor != null)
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
		if(mMonitor != null)
		{
			mMonitor.done();
		}
	}
	
	public boolean isCanceled()
	{
		if(mMonitor.isCanceled())
		{
			return true;
		}
		return false;
	}
}
