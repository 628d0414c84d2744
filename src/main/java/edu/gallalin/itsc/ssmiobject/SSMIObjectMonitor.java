/*
 * Sends the conversion's progress to an Eclipse IProgressMonitor: the task begins with the channel
 * count as total work, each channel reports one unit, done() ends it, and cancellation is polled
 * before each channel.
 */
package edu.gallalin.itsc.ssmiobject;

import org.eclipse.core.runtime.IProgressMonitor;

public class SSMIObjectMonitor extends SSMIObject {

	IProgressMonitor mMonitor = null;

	public SSMIObjectMonitor(IProgressMonitor monitor) {
		mMonitor = monitor; 
	}

	public void progressStart(int totalWork){ 
		mMonitor.beginTask("Converting SSMI file...", totalWork);		
		mMonitor.setTaskName("Converting SSMI file to GLIDER...");
	}

	public void progressUpdate(int units) {

		if (mMonitor != null) {
			System.out.println("worked " + units);
			mMonitor.worked(units);
		} else
			System.out.println("null monitor");

	}

	public void progressEnd() {
		if (mMonitor != null)
			mMonitor.done();
	}

	public boolean isCanceled() {
		if (mMonitor.isCanceled()) 
			return true;

		return false;
	}
}
