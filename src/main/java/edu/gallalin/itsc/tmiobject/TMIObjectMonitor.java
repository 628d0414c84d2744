/*
 * Routes the conversion's progress calls to an Eclipse IProgressMonitor: the start call begins a
 * task sized by the total work, each update reports worked units, the end call marks it done, and
 * cancellation is read from the monitor before each channel.
 */
package edu.gallalin.itsc.tmiobject;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * This class is for displaying progress bar when tranforming a file
 * to glider file
 * 
 *
 */
public class TMIObjectMonitor extends TMIObject
{
	IProgressMonitor mMonitor = null;
	
	public TMIObjectMonitor(IProgressMonitor monitor)
	{
		mMonitor = monitor;
	}
	
	@Override
	public void progressStart(int totalWork)
	{
		mMonitor.beginTask("Converting TMI file...", totalWork);
		mMonitor.setTaskName("Converting TMI file to GLIDER...");
	}
	
	@Override
	public void progressUpdate(int units)
	{
		if (mMonitor != null)
		{
			System.out.println("worked "+units);
			mMonitor.worked(units);
		}
		else
			System.out.println("null monitor");
	}
	
	@Override
	public void progressEnd()
	{
		if (mMonitor != null)
			mMonitor.done();
	}
	
	@Override
	public boolean isCanceled()
	{
		if (mMonitor.isCanceled())
			return true;
		else
			return false;
	}	

}
