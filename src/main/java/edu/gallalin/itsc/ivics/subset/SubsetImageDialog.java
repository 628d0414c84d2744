/*
 * Lets the user pick channels of a loaded glider image and an output file, then writes the
 * rectangle given by the subset bounds into a new NetCDF glider file on a worker thread. open
 * stores the image and bounds, builds the widgets and pumps SWT events until the shell is
 * disposed; Run or Run in Background validates the input and calls create_subset. The worker
 * writes a trimmed header, then channel headers for the chosen channels plus latitude and
 * longitude, then each channel's subset data. It reports progress, completion and errors back to
 * the display thread through syncExec calls. The thread is registered with SchedulerView, and the
 * dialog can be shown, hidden or disposed from other threads through the GliderTaskDialog methods.
 */
package edu.gallalin.itsc.ivics.subset;

import edu.gallalin.itsc.gliderobject.GliderChannel;
import edu.gallalin.itsc.gliderobject.GliderHeader;
import edu.gallalin.itsc.gliderobject.GliderObject;
import edu.gallalin.itsc.ivics.GliderTaskDialog;
import edu.gallalin.itsc.ivics.ImageGlider;
import edu.gallalin.itsc.ivics.SchedulerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ucar.nc2.NetcdfFileWriteable;

public class SubsetImageDialog extends Dialog implements GliderTaskDialog {

	Shell shell;
	Group channelGroup;
	Group outputGroup;
	Group progressGroup;
	Group buttonGroup;
	Text outText;
	ProgressBar progressBar;

	/**
	 * Copied from the progress bar when it is built, so the worker thread can compute step sizes
	 * without touching the widget, which SWT allows only on the display thread.
	 */
	int MIN_PROGRESS;
	int MAX_PROGRESS;

	List channelNameList;
	/**
	 * Positions in channelNameList; because channelList is filled in the same order, each position
	 * also indexes the matching GliderChannel there. Replaced on every selection change and read
	 * by the worker when it starts.
	 */
	int[] selectedChannelIndices;
	ArrayList<GliderChannel> channelList;

	Button runButton;
	Button runBgButton;
	Button cancelButton;
	/**
	 * Set by create_subset and null until the first run, which interruptSubsettingIfRequired
	 * checks for.
	 */
	Thread subsetImageThread;

	ImageGlider mImage;
	/**
	 * Subset rectangle in source image coordinates: x and width count pixels, y and height count
	 * lines.
	 */
	Rectangle bounds;

	public SubsetImageDialog(Shell parent, int style) {
		super(parent, style);
	}

	public SubsetImageDialog(Shell parent) {
		this(parent, 0);
	}

	/**
	 * Blocks in the event loop until the shell is disposed; hiding the shell (Cancel, Run in
	 * Background) keeps the loop running and the caller waiting. Returns the dialog itself, not a
	 * result value.
	 */
	public Object open(ImageGlider image, Rectangle subsetBounds) {
		mImage = image;
		bounds = subsetBounds;
		Map<Integer, GliderChannel> channelMap = mImage.getChannels();

		createContents(channelMap);
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return this;
	}

	protected void createContents(Map<Integer, GliderChannel> channelMap) {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MIN);
		shell.setMinimumSize(300, 180);
		final RowLayout shellLayout = new RowLayout(SWT.VERTICAL);
		shellLayout.fill = true;
		shellLayout.marginHeight = 5;
		shellLayout.marginWidth = 8;
		shell.setLayout(shellLayout);
		shell.setText("Create a Subsetted Image");

		channelGroup = new Group(shell, SWT.NULL);
		channelGroup.setLayout(new GridLayout(1, true));

		Label chListLabel1 = new Label(channelGroup, SWT.NULL);
		chListLabel1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		chListLabel1.setText("Select the channels to be exported : ");

		Label chListLabel2 = new Label(channelGroup, SWT.NULL);
		chListLabel2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		chListLabel2.setText("(Latitude and Longitude are included by default)");

		channelNameList = new List(channelGroup, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
		channelNameList.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		channelList = new ArrayList<GliderChannel>();
		int latCh = mImage.getGliderObject().getHeader().getLatChan();
		int lonCh = mImage.getGliderObject().getHeader().getLonChan();
		//Display the channels contained in the channel map of the GliderObject
		for (Integer gliderChNum : channelMap.keySet()) {
			// Only the remaining channels enter the list and channelList, in the map's key order;
			// the worker appends lat and lon on its own.
			if (gliderChNum.intValue() != latCh && gliderChNum.intValue() != lonCh) { //Do not show the lat/lon channels initially as these are exported by default
				GliderChannel gliderCh = channelMap.get(gliderChNum);
				String chStr = gliderChNum + ")     " + gliderCh.getChannelLabel();
				channelNameList.add(chStr);
				channelList.add(gliderCh);
			}
		}

		// Everything starts selected, so a user who changes nothing exports every channel; the
		// indices are captured here because the listener below fires only on user changes.
		channelNameList.selectAll();
		selectedChannelIndices = channelNameList.getSelectionIndices();

		// Shows between 4 and 14 rows: with 20 channels min(14, 19) gives 14, with 3 channels
		// min(14, 2) gives 2, which is raised to 4.
		int rowCount = Math.min(14, channelMap.keySet().size() - 1);
		rowCount = Math.max(4, rowCount);
		GridData chGridData = new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1);
		chGridData.heightHint = channelNameList.getItemHeight() * rowCount;
		channelNameList.setLayoutData(chGridData);
		channelNameList.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				selectedChannelIndices = channelNameList.getSelectionIndices();
			}
		});

		outputGroup = new Group(shell, SWT.NULL);
		final GridLayout outputLayout = new GridLayout();
		outputLayout.numColumns = 3;
		outputGroup.setLayout(outputLayout);
		Label outLabel = new Label(outputGroup, SWT.NULL);
		outLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		outLabel.setText("Output : ");

		outText = new Text(outputGroup, SWT.NULL);
		outText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		outText.setEditable(true);

		final Button browseButton = new Button(outputGroup, SWT.NULL);
		browseButton.setText("Browse");
		browseButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(Display.getDefault().getActiveShell(), SWT.SAVE);
				fd.setFilterExtensions(new String[] {"*.gld"});
				fd.setFilterNames(new String[] {"Glider File"});
				String filename = fd.open();
				if (filename != null) {
					outText.setText(filename);
				}
			}
		});

		progressGroup = new Group(shell, SWT.NULL);
		final GridLayout progressLayout = new GridLayout(1, true);
		progressLayout.marginHeight = 0;
		progressGroup.setLayout(progressLayout);
		progressBar = new ProgressBar(progressGroup, SWT.NONE);
		progressBar.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		MIN_PROGRESS = progressBar.getMinimum();
		MAX_PROGRESS = progressBar.getMaximum();

		buttonGroup = new Group(shell, SWT.NONE);
		GridLayout buttonLayout = new GridLayout(3, true);
		buttonLayout.marginHeight = 0;
		buttonGroup.setLayout(buttonLayout);

		runButton = new Button(buttonGroup, SWT.NONE);
		runButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		runButton.setText("Run");
		runButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!validate())
					return;
				// A disabled Run button marks the task as started; the background button reads
				// this to avoid launching a second thread.
				runButton.setEnabled(false);
				create_subset();
			}
		});

		runBgButton = new Button(buttonGroup, SWT.NONE);
		runBgButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		runBgButton.setText("Run in Background");
		runBgButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!validate())
					return;

				if (runButton.getEnabled()) { // run button enabled ==> task not started yet
					runButton.setEnabled(false);
					create_subset();
				}

				// Hiding does not dispose the shell, so the worker keeps running and open stays in
				// its event loop.
				shell.setVisible(false);
			}
		});

		cancelButton = new Button(buttonGroup, SWT.NONE);
		cancelButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		cancelButton.setText("Cancel");
		cancelButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				System.err.println("*** Inside subset image dialog cancel button listener ***");
				// The shell is only hidden, not disposed, so it can be shown again later through
				// showDialogFromEDT with Hide in place of the background button.
				interruptSubsettingIfRequired();
				runBgButton.setText("Hide");
				runBgButton.pack();
				cancelButton.setEnabled(false);
				buttonGroup.layout();
				shell.setVisible(false);
			}
		});

		shell.pack();
		// Centers the packed shell over the parent shell's bounds.
		Rectangle parentArea = getParent().getBounds();

		shell.setLocation(
				parentArea.x + (parentArea.width - shell.getSize().x) / 2,
				parentArea.y + (parentArea.height - shell.getSize().y) / 2);

		// Tab order: run, run in background, cancel
		buttonGroup.setTabList(new Control[] { runButton, runBgButton, cancelButton });
		shell.setTabList(new Control[] { buttonGroup });

		// Disposal stops a running worker and drops its thread from SchedulerView, so closing the
		// window cancels an unfinished export.
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				System.err.println("*** Inside subset image dialog dispose listener ***");
				interruptSubsettingIfRequired();
				SchedulerView.removeThread(subsetImageThread);
			}
		});

	}

	/**
	 * Checks only that an output name is entered and at least one channel is selected; whether the
	 * file can be made is found out when the worker tries to create it.
	 */
	boolean validate() {
		if (outText.getText().isEmpty()) {
			MessageDialog md = new MessageDialog(Display.getDefault().getActiveShell(),
					"Select an output file", null,
					"Choose or enter an output GLIDER file name", MessageDialog.ERROR,
					new String[] {"OK"}, 0);
			md.open();
			return false;
		}
		if (channelNameList.getSelectionCount() == 0) {
			MessageDialog md = new MessageDialog(Display.getDefault().getActiveShell(),
					"Select channels to export", null,
					"Choose atleast one channel to export. The lat/lon if any, will be exported by default",
					MessageDialog.ERROR, new String[] {"OK"}, 0);
			md.open();
			return false;
		}

		return true;
	}

	void create_subset() {
		// Read on the display thread before the worker starts, since the worker must not touch the
		// Text widget.
		final String fileName = outText.getText();
		subsetImageThread = new Thread(new Runnable() {
			@Override
			public void run() {
				NetcdfFileWriteable ncOutFile = null;
				try {
					// Creating the file has its own catch so this failure gets a distinct message;
					// the outer finally still runs but finds ncOutFile null.
					try {
						ncOutFile = NetcdfFileWriteable.createNew(fileName);
					} catch (IOException e1) {
						final String errMsg = e1.getMessage();
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(Display.getDefault().getActiveShell(),
										"Error creating output file", errMsg);
							}
						});
						e1.printStackTrace();
						setError(e1.toString());
						return;
					}

					GliderObject origGliderObj = mImage.getGliderObject();
					GliderHeader origHeader = origGliderObj.getHeader();

					GliderHeader newHeader = new GliderHeader(origHeader);

					// Times are scaled linearly by line: with start 1000, end 2000, 500 lines, y
					// 100 and height 50, the new start is 1000 + 100*1000/500 = 1200 and the end
					// 1000 + 150*1000/500 = 1300. The end is computed from origHeader, so it does
					// not depend on the start just set.
					newHeader.setStartTime(newHeader.getStartTime() + ((bounds.y) * (
							newHeader.getEndTime() - newHeader.getStartTime()) / origHeader.getNumLines()));
					newHeader.setEndTime(origHeader.getStartTime() + ((bounds.y + bounds.height) * (
							origHeader.getEndTime() - origHeader.getStartTime()) / origHeader.getNumLines()));

					newHeader.setNumLines(bounds.height);
					newHeader.setNumPix(bounds.width);

					int numSel = selectedChannelIndices.length; //excluding lat/lon

					newHeader.setNumberOfChannels(numSel + 2); //including lat/lon

					//Lat/lon channel numbers are carried over from the original header
					newHeader.setLatChan(origHeader.getLatChan());
					newHeader.setLonChan(origHeader.getLonChan());

					//Calculating the new values of the bounding box in 4 corners
					float[] latValues = origGliderObj.getLat(bounds.y, bounds.x, bounds.y
							+ bounds.height, bounds.x + bounds.width);
					float[] lonValues = origGliderObj.getLon(bounds.y, bounds.x, bounds.y
							+ bounds.height, bounds.x + bounds.width);
					// Corner values of the subset grid, read row by row with numPix per row: for
					// width 100 and height 50 the indices are 0 (first line, first pixel), 99
					// (first line, last pixel), 4900 (last line, first pixel) and 4999 (last line,
					// last pixel).
					float[] boundingBox = new float[8];
					boundingBox[0] = latValues[0];
					boundingBox[1] = lonValues[0];
					boundingBox[2] = latValues[newHeader.getNumPix() - 1];
					boundingBox[3] = lonValues[newHeader.getNumPix() - 1];
					boundingBox[4] = latValues[(newHeader.getNumLines() - 1) * newHeader.getNumPix()];
					boundingBox[5] = lonValues[(newHeader.getNumLines() - 1) * newHeader.getNumPix()];
					boundingBox[6] = latValues[newHeader.getNumLines() * newHeader.getNumPix() - 1];
					boundingBox[7] = lonValues[newHeader.getNumLines() * newHeader.getNumPix() - 1];
					newHeader.setBoundingBox(boundingBox);

					// Header and channel definitions are written while the NetCDF file is still in
					// define mode; ncOutFile.create() below ends that mode, and only then can
					// image data be written.
					newHeader.write(ncOutFile);

					Map<Integer, GliderChannel> newChannels = new TreeMap<Integer, GliderChannel>();

					// New channels are renumbered from 0 in selection order, and lat and lon take
					// the next two numbers, matching the count of numSel + 2 set above.
					int chCount = 0;
					for (int selIndex : selectedChannelIndices) {
						// selIndex is a list position, valid in channelList because both were
						// filled together.
						GliderChannel origCh = channelList.get(selIndex);

						GliderChannel newCh = new GliderChannel(
								chCount,
								origCh.getKey(), origCh.getMax(), origCh.getMin(),
								origCh.getType(), origCh.getUnits(),
								origCh.getChannelLabel(), origCh.getChannelComment(),
								origCh.getChannelWaveLength(),
								origHeader.getSpatialResolution(),
								bounds.width, bounds.height
								);
						newCh.writeHeader(ncOutFile, chCount);
						newChannels.put(chCount++, newCh);
					}

					// For lat
					int latChNum = origHeader.getLatChan();

					GliderChannel origLatCh = origGliderObj.getChannels().get(latChNum);

					GliderChannel newLatCh = new GliderChannel(
							chCount,
							origLatCh.getKey(), origLatCh.getMax(), origLatCh.getMin(),
							origLatCh.getType(), origLatCh.getUnits(),
							origLatCh.getChannelLabel(), origLatCh.getChannelComment(),
							origLatCh.getChannelWaveLength(),
							origHeader.getSpatialResolution(),
							bounds.width, bounds.height);

					newLatCh.writeHeader(ncOutFile, chCount);
					newChannels.put(chCount++, newLatCh);

					// For lon
					int lonChNum = origHeader.getLonChan();

					GliderChannel origLonCh = origGliderObj.getChannels().get(lonChNum);

					GliderChannel newLonCh = new GliderChannel(
							chCount,
							origLonCh.getKey(), origLonCh.getMax(), origLonCh.getMin(),
							origLonCh.getType(), origLonCh.getUnits(),
							origLonCh.getChannelLabel(), origLonCh.getChannelComment(),
							origLonCh.getChannelWaveLength(),
							origHeader.getSpatialResolution(),
							bounds.width, bounds.height);

					newLonCh.writeHeader(ncOutFile, chCount);
					newChannels.put(chCount++, newLonCh);

					ncOutFile.create();

					int numCh = newChannels.keySet().size();
					// Integer division comes first, then rounding half up: a range of 100 over 7
					// channels gives 100/7 = 14, then round(14.5) = 15 per channel.
					int progUnit = Math.round((MAX_PROGRESS - MIN_PROGRESS) / numCh + 0.5f);

					// TreeMap keys iterate in ascending order, so channels are written in the
					// order they were numbered, lat and lon last.
					for (Integer chIndex : newChannels.keySet()) {
						// A cancelled subset stops before the next channel.
						if (Thread.interrupted()) {
							// Thread.interrupted also clears the flag; returning here skips
							// setComplete and the workspace refresh, while finally still closes
							// the file.
							return;
						}
						GliderChannel ch = newChannels.get(chIndex);
						// The source channel is looked up in the original map by the new channel's
						// key, not by its new number.
						GliderChannel origCh = origGliderObj.getChannels().get(ch.getKey());

						System.out.println("chIndex " + chIndex + " chkey " + ch.getKey());
						float[] subsetValues = origCh.readScaledImage(
								origGliderObj.getNcfile(), bounds.y, bounds.x, bounds.y
										+ bounds.height - 1, bounds.x + bounds.width - 1);

						// The histogram is filled from the same subset values that are written
						// next.
						ch.getChannelHistogram().increment(subsetValues);

						ch.writeImage(ncOutFile, subsetValues, chIndex);

						updateProgress(progUnit);
					}
				} catch (final Exception e) {
					// Any failure after the file exists is shown in an error dialog on the display
					// thread, reported through setError and ends the worker without setComplete.
					final Status stat = new Status(Status.ERROR, "Plugin ID", e.getMessage());
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							ErrorDialog.openError(Display.getDefault().getActiveShell(),
									"Error writing output file", null, stat);
						}
					});

					e.printStackTrace();
					setError(e.toString());
					return;
				} finally {
					// Close errors are ignored, so the outcome already reported stands.
					if (ncOutFile != null)
						try {
							ncOutFile.close();
						} catch (IOException ioe) {
						}
				}

				// Reached only after every channel is written; the refresh makes the new file
				// visible as a workspace resource.
				setComplete();
				try {
					// refresh workspace
					ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		});
		subsetImageThread.start();

		SchedulerView.addThread(subsetImageThread, "Subset Image", this);
	}


	public int getMinProgress() {
		return MIN_PROGRESS;
	}

	public int getMaxProgress() {
		return MAX_PROGRESS;
	}

	/**
	 * Adds to the bar's current value; syncExec makes the worker wait until the display thread has
	 * applied it, and nothing happens once the shell is gone.
	 */
	private void updateProgress(final int progress) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// The dialog may be disposed while the worker still exports channels.
				if (shell == null || shell.isDisposed())
					return;
				progressBar.setSelection(progressBar.getSelection() + progress);
			}
		});
	}

	/**
	 * Sets an absolute value on the display thread: values below MIN_PROGRESS or equal to the
	 * current selection are ignored, values in range are truncated and set, and values at or above
	 * MAX_PROGRESS hide the bar.
	 */
	public void setProgress(final float value) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (shell == null || shell.isDisposed())
					return;

				if (value >= MIN_PROGRESS && progressBar.getSelection() != (int) value) {
					if (value < MAX_PROGRESS) {
						progressBar.setSelection((int) value);
					} else {
						progressBar.setVisible(false);
					}
				}
			}
		});
	}

	/**
	 * Turns the background button into Hide and disables Cancel, then tells SchedulerView the
	 * thread finished; if the shell is already disposed, nothing is done, including the
	 * notification.
	 */
	protected void setComplete() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (shell == null || shell.isDisposed())
					return;
				runBgButton.setText("Hide");
				runBgButton.pack();
				cancelButton.setEnabled(false);
				buttonGroup.layout();

				//Notify Scheduler View
				SchedulerView.notifyComplete(subsetImageThread);
			}
		});

	}

	/**
	 * Makes the same button changes as setComplete but reports the thread to SchedulerView as
	 * failed.
	 */
	protected void setError(String msg) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (shell == null || shell.isDisposed())
					return;

				runBgButton.setText("Hide");
				runBgButton.pack();
				cancelButton.setEnabled(false);
				progressGroup.layout();

				//Notify SchedulerView
				SchedulerView.notifyError(subsetImageThread);
			}
		});

	}

	/**
	 * Only a live thread is interrupted and reported as cancelled, so Cancel before Run or after
	 * the export has ended only hides the window.
	 */
	private void interruptSubsettingIfRequired() {
		if (subsetImageThread != null && subsetImageThread.isAlive()) {
			subsetImageThread.interrupt();
			SchedulerView.notifyCancel(subsetImageThread);
		}
	}

	/**
	 * Runs on the parent's display thread and waits for it, so it can be called from any thread.
	 */
	@Override
	public void disposeDialogFromEDT() {
		getParent().getDisplay().syncExec(new Runnable() {
			public void run() {
				if (!shell.isDisposed())
					shell.dispose();
			}
		});
	}

	/**
	 * Reshows a dialog hidden by Cancel or Run in Background and brings it to the front.
	 */
	@Override
	public void showDialogFromEDT() {
		getParent().getDisplay().syncExec(new Runnable() {
			public void run() {
				if (!shell.isDisposed()) {
					shell.setVisible(true);
					shell.setActive();
				}
			}
		});
	}

	/**
	 * Hides without disposing, so the worker and the event loop in open keep running.
	 */
	@Override
	public void hideDialogFromEDT() {
		getParent().getDisplay().syncExec(new Runnable() {
			public void run() {
				if (!shell.isDisposed())
					shell.setVisible(false);
			}
		});
	}

}
