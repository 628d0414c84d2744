/*
 * Shows a band math job in an SWT dialog and runs it on a worker thread that evaluates a postfix
 * expression over channel images, then writes a three-channel NetCDF file. open builds the widgets
 * and reads the progress bar's range, which the evaluator scales its progress to, so it comes
 * before startBandMathEvaluation. The status field, shared by the UI and worker threads, decides
 * whether a cancel interrupts the thread and whether the end is reported as complete. Each widget
 * update from the worker goes through syncExec.
 */
package edu.gallalin.itsc.ivics.bandmath;

import edu.gallalin.itsc.constants.GliderChannelConstants;
import edu.gallalin.itsc.gliderobject.GliderChannel;
import edu.gallalin.itsc.gliderobject.GliderHeader;
import edu.gallalin.itsc.gliderobject.GliderObject;
import edu.gallalin.itsc.ivics.GliderTaskDialog;
import edu.gallalin.itsc.ivics.SchedulerView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ucar.nc2.NetcdfFileWriteable;

public class BandMathDialog extends Dialog implements GliderTaskDialog {

	private Group buttonGroup; // Group containing the stack layout
	// and buttons

	private Text bindText; // Text control for bindings
	private Label bindLabel; // Label for binding

	private Text exprText; // Text control for expression
	private Label exprLabel; // Label for expression

	private Group exprGroup; // Group containing the expression text,
	// and its label

	private Group bindGroup; // Group containing the binding text,
	// and its label

	private Group outputGroup;

	protected Object result;

	protected Shell shell; // Dialog shell

	/**
	 * NEW until startBandMathEvaluation sets RUNNING. Only a RUNNING task can be moved to
	 * CANCELLED by an interrupt, and only a RUNNING task is reported complete. ERROR and COMPLETE
	 * are set by setError and setComplete.
	 */
	private enum THREAD_STATUS {
		NEW, RUNNING, CANCELLED, ERROR, COMPLETE
	};

	private String expr = null;
	private String bindings = null;
	private String output = null;

	/**
	 * Its StackLayout shows one child at a time: the progress bar while calculating, and the
	 * status label once progress reaches the maximum or the task is cancelled or fails.
	 */
	private Group stack = null; // Layout to display either
	// progress bar or label with
	// error/success messages

	private ProgressBar progressBar = null; // Displays progress as a bar
	// during calculation

	private int MIN_PROGRESS;

	/**
	 * Both bounds are copied from the progress bar in createContents and stay zero until then. The
	 * evaluator spreads its progress over MAX_PROGRESS minus MIN_PROGRESS.
	 */
	private int MAX_PROGRESS;

	private Label statusLabel = null; // Displays the status after completion (including success and
										// failure)

	private Button runBgButton = null; // Run this task in background

	private Button cancelButton = null; // Cancel/hide this dialog

	private Thread bandMathThread = null; // Calculation handle

	private THREAD_STATUS status = THREAD_STATUS.NEW;

	private BandMathEvaluator evaluator = null; // bandMath Evaluator handle

	/**
	 * Tokens in postfix order: the evaluator pushes numbers and variable values, and each operator
	 * or function pops its operands and pushes its result.
	 */
	private String[] exprStack = null;

	/**
	 * Maps each variable named in the expression to the channel whose scaled image gives that
	 * variable's value at each pixel.
	 */
	private Map<String, GliderChannel> varChannelMap = null;

	private GliderObject origGliderObj = null;

	private NetcdfFileWriteable ncOutFile = null;

	public BandMathDialog(Shell parent, int style) {
		super(parent, style);
		evaluator = new BandMathEvaluator();
	}

	public BandMathDialog(Shell parent) {
		this(parent, 0);
	}

	/**
	 * Open the dialog.
	 */
	public Object open(String expr, Map<String, GliderChannel> varChannelMap,
			String outFile, boolean background) {
		this.expr = expr;
		StringBuffer bindBuf = new StringBuffer();
		// Each binding becomes one line. A variable a bound to a channel labelled Ch1 gives the
		// line [a : Ch1].
		for (String var : varChannelMap.keySet()) {
			bindBuf.append("[").append(var).append(" : ")
					.append(varChannelMap.get(var).getChannelLabel()).append("]")
					.append(System.getProperty("line.separator"));
		}
		// Strips the trailing line separator. An empty map gives empty bindings.
		bindings = bindBuf
				.substring(
						0,
						Math.max(0, bindBuf.lastIndexOf(System.getProperty("line.separator"))));
		output = outFile;

		// Create the dialog
		createContents();
		// In background mode the shell is built but not opened, and open returns at once.
		// Otherwise this loop blocks the caller until the shell is disposed.
		if (!background) {
			shell.open();
			shell.layout();
			Display display = getParent().getDisplay();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MIN);
		FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
		fillLayout.marginHeight = 5;
		fillLayout.marginWidth = 8;

		shell.setLayout(fillLayout);
		shell.setText("Band Math");

		exprGroup = new Group(shell, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		exprGroup.setLayout(gridLayout);

		exprLabel = new Label(exprGroup, SWT.NONE);
		GridData exprLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, false,
				true);
		exprLabel.setLayoutData(exprLabelGridData);
		exprLabel.setText("Expression : ");

		exprText = new Text(exprGroup, SWT.NONE);
		exprText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		exprText.setEditable(false);
		exprText.setText(expr);

		bindGroup = new Group(shell, SWT.NONE);
		GridLayout bindLayout = new GridLayout();
		bindLayout.numColumns = 2;
		bindGroup.setLayout(bindLayout);

		bindLabel = new Label(bindGroup, SWT.NONE);
		GridData bindLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, false,
				true);
		bindLabel.setLayoutData(bindLabelGridData);
		bindLabel.setText("Bindings    : ");

		bindText = new Text(bindGroup, SWT.MULTI);
		bindText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		bindText.setEditable(false);
		bindText.setText(bindings);

		outputGroup = new Group(shell, SWT.NONE);
		GridLayout outputLayout = new GridLayout();
		outputLayout.numColumns = 2;
		outputGroup.setLayout(outputLayout);

		Label outLabel = new Label(outputGroup, SWT.NONE);
		GridData outLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, false,
				true);
		outLabel.setLayoutData(outLabelGridData);
		outLabel.setText("Output       : ");

		Text outText = new Text(outputGroup, SWT.NONE);
		GridData outTextGridData = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		outText.setLayoutData(outTextGridData);
		outText.setEditable(false);
		outText.setText(output);

		buttonGroup = new Group(shell, SWT.NONE);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginHeight = 0;
		buttonLayout.numColumns = 3;
		buttonGroup.setLayout(buttonLayout);

		stack = new Group(buttonGroup, SWT.NONE);
		GridData stackGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		stack.setLayoutData(stackGridData);
		StackLayout stackLayout = new StackLayout();
		stack.setLayout(stackLayout);

		progressBar = new ProgressBar(stack, SWT.NONE);
		MIN_PROGRESS = progressBar.getMinimum();
		MAX_PROGRESS = progressBar.getMaximum();
		stackLayout.topControl = progressBar;

		statusLabel = new Label(stack, SWT.CENTER);
		// This text is shown when setProgress reaches MAX_PROGRESS, while the worker is still
		// writing the output file.
		statusLabel.setText("Writing Output File ...");

		runBgButton = new Button(buttonGroup, SWT.NONE);
		GridData gd_runBgButton = new GridData();
		gd_runBgButton.verticalIndent = 8;
		runBgButton.setLayoutData(gd_runBgButton);
		runBgButton.setText("Run in Background");
		runBgButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only hides the shell; the calculation keeps running and showDialogFromEDT can
				// show the shell again.
				shell.setVisible(false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		cancelButton = new Button(buttonGroup, SWT.NONE);
		GridData gd_cancelButton = new GridData();
		gd_cancelButton.verticalIndent = 8;
		cancelButton.setLayoutData(gd_cancelButton);
		cancelButton.setText("Cancel");
		cancelButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				System.err.println("*** Inside band math cancel button listener ***");
				// Interrupts only a RUNNING task, but the controls below are switched to the
				// cancelled state in every case.
				interruptBandMathIfRequired();
				runBgButton.setText("Hide");
				runBgButton.pack();
				cancelButton.setEnabled(false);
				statusLabel.setText("Cancelled");
				((StackLayout) stack.getLayout()).topControl = statusLabel;
				stack.layout();
				buttonGroup.layout();
				shell.setVisible(false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		shell.pack();
		// Keyboard traversal reaches only the two buttons, never the read-only text fields.
		buttonGroup.setTabList(new Control[] { runBgButton, cancelButton });
		shell.setTabList(new Control[] { buttonGroup });

		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				System.err.println("*** Inside band math dialog dispose listener ***");
				// Disposal cancels a running task and unregisters the thread. When setComplete
				// disposes the shell, status is already COMPLETE, so nothing is interrupted.
				interruptBandMathIfRequired();
				SchedulerView.removeThread(bandMathThread);
			}
		});
	}

	public int getMinProgress() {
		return MIN_PROGRESS;
	}

	public int getMaxProgress() {
		return MAX_PROGRESS;
	}

	/**
	 * Called from the worker thread; syncExec blocks it until the UI applies the value. With a
	 * range of 0 to 100, pixel 50 of 200 gives 50/200*100 = 25.0, so the selection becomes 25.
	 * When MIN_PROGRESS is 0, the evaluator's final call passes exactly MAX_PROGRESS, which swaps
	 * in the status label.
	 */
	public void setProgress(final float value) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (shell == null || shell.isDisposed())
					return;
				if (value >= MIN_PROGRESS && value <= MAX_PROGRESS
						&& (progressBar.getSelection() != (int) value))
					progressBar.setSelection((int) value);
				if (value == MAX_PROGRESS) {
					((StackLayout) stack.getLayout()).topControl = statusLabel;
					stack.layout();
				}
			}
		});
	}

	/**
	 * notifyComplete runs before the shell is disposed, so the scheduler hears of completion
	 * before the dispose listener removes the thread. If the shell is already gone, neither the
	 * notification nor the message appears.
	 */
	protected void setComplete() {
		status = THREAD_STATUS.COMPLETE;
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (shell == null || shell.isDisposed())
					return;
				runBgButton.setText("Hide");
				runBgButton.pack();
				cancelButton.setEnabled(false);
				statusLabel.setText("Complete");
				buttonGroup.layout();

				SchedulerView.notifyComplete(bandMathThread);

				// Close the dialog
				shell.dispose();

				// Tell the user that the calculation finished
				MessageDialog.openInformation(getParent(),
						"Complete", "Band Math completed successfully.");
			}
		});
	}

	/**
	 * The shell stays alive, possibly hidden, to show the message. A failure to close the file
	 * after an earlier exception calls this again and replaces the first message.
	 */
	protected void setError(final String errorMsg) {
		status = THREAD_STATUS.ERROR;
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (shell == null || shell.isDisposed())
					return;
				runBgButton.setText("Hide");
				runBgButton.pack();
				cancelButton.setEnabled(false);
				statusLabel.setText(errorMsg);
				((StackLayout) stack.getLayout()).topControl = statusLabel;
				stack.layout();
				buttonGroup.layout();
				SchedulerView.notifyError(bandMathThread);
			}
		});
	}

	/**
	 * The RUNNING check keeps a finished or already cancelled thread from being interrupted or
	 * reported twice.
	 */
	private void interruptBandMathIfRequired() {
		if (status == THREAD_STATUS.RUNNING) {
			bandMathThread.interrupt();
			status = THREAD_STATUS.CANCELLED;
			SchedulerView.notifyCancel(bandMathThread);
			System.err.println("*** Issued interrupt to the band math thread ***");
		}
	}

	/**
	 * The bindings are copied into a new map, so later changes to the caller's map do not reach
	 * the worker.
	 */
	public void startBandMathEvaluation(String selectedExp,
			String[] selectedExpStack, Map<String, GliderChannel> varBandMap,
			GliderObject gliderObj, NetcdfFileWriteable ncOut) {
		expr = selectedExp;
		exprStack = selectedExpStack;
		varChannelMap = new HashMap<String, GliderChannel>();
		varChannelMap.putAll(varBandMap);
		origGliderObj = gliderObj;
		ncOutFile = ncOut;

		// The status is RUNNING before the thread starts, so a cancel that comes before it runs
		// still interrupts it.
		status = THREAD_STATUS.RUNNING;
		bandMathThread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					float[] result = evaluator.calculate(exprStack,
							varChannelMap, origGliderObj, BandMathDialog.this);

					// If the thread is interrupted, then this result should be
					// null
					// Simply return and do not write the output file to disk
					if (result == null)
						return;

					GliderHeader origHeader = origGliderObj.getHeader();

					// The output has three channels: index 0 holds the result, 1 the latitude
					// image and 2 the longitude image.
					GliderHeader newHeader = new GliderHeader(origHeader);
					newHeader.setNumberOfChannels(3);
					newHeader.setLatChan(origHeader.getLatChan());
					newHeader.setLonChan(origHeader.getLonChan());
					newHeader.write(ncOutFile);

					// The result channel is float-typed, takes the expression as its label, and
					// takes its resolution and pixel and line counts from the source header.
					GliderChannel newChan = new GliderChannel(0, 0, 0, 0,
							GliderChannelConstants.GSF_FLOAT, "None",
							expr, "Band Math output", 0,
							origHeader.getSpatialResolution(),
							origHeader.getNumPix(), origHeader.getNumLines());

					newChan.writeHeader(ncOutFile, 0);

					GliderChannel oldChan = origGliderObj.getChannels()
							.get(origHeader.getLatChan());
					oldChan.writeHeader(ncOutFile, 1);
					oldChan = origGliderObj.getChannels()
							.get(origHeader.getLonChan());
					oldChan.writeHeader(ncOutFile, 2);
					// All three channel headers are declared before create(), and image data is
					// written only after it.
					ncOutFile.create();

					newChan.getChannelHistogram().increment(result);

					newChan.writeImage(ncOutFile, result, 0);

					// The latitude and longitude images are read scaled from the source file and
					// copied unchanged into slots 1 and 2.
					float[] tempValues = origGliderObj.getChannels()
							.get(origHeader.getLatChan())
							.readScaledImage(origGliderObj.getNcfile());
					origGliderObj.getChannels().get(origHeader.getLatChan())
							.writeImage(ncOutFile, tempValues, 1);
					tempValues = origGliderObj.getChannels()
							.get(origHeader.getLonChan())
							.readScaledImage(origGliderObj.getNcfile());
					origGliderObj.getChannels().get(origHeader.getLonChan())
							.writeImage(ncOutFile, tempValues, 2);
				} catch (Exception ex) {
					// The error dialog is shown on the display thread, and setError then puts the
					// message in the status label.
					final Status stat = new Status(IStatus.ERROR, "Plugin ID",
							ex.getMessage());

					/* Error */
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							ErrorDialog.openError(Display.getDefault().getActiveShell(),
									"Error writing output file",
									null, // no special message
									stat);
						}
					});
					ex.printStackTrace();
					setError(ex.toString());
					// Returning here skips setComplete and the workspace refresh; the finally
					// block still closes the file.
					return;
				} finally {
					// The file is closed on each exit, including the early return after a
					// cancelled calculation.
					if (ncOutFile != null)
						try {
							ncOutFile.close();
						} catch (IOException e) {
							setError(e.toString());
						}
				}
				// Reached only after the file has been closed and no exception was thrown. A task
				// cancelled meanwhile, or whose file failed to close, is not reported complete.
				if (status == THREAD_STATUS.RUNNING)
					setComplete();

				// Refreshes the workspace so the new file shows up. This is reached after a
				// successful write even when the task was cancelled meanwhile or the file failed
				// to close.
				try {
					ResourcesPlugin.getWorkspace().getRoot()
							.refreshLocal(IResource.DEPTH_INFINITE, null);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		});
		bandMathThread.start();
		// The thread is registered under a name built from the expression, for example Band Math
		// [a+b].
		SchedulerView.addThread(bandMathThread, "Band Math [" + expr + "]",
				this);
	}

	@Override
	public void disposeDialogFromEDT() {
		getParent().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				if (!shell.isDisposed())
					shell.dispose();
			}
		});
	}

	@Override
	public void showDialogFromEDT() {
		getParent().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				if (!shell.isDisposed()) {
					shell.setVisible(true);
					shell.setActive();
				}
			}
		});
	}

	@Override
	public void hideDialogFromEDT() {
		getParent().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				if (!shell.isDisposed()) {
					shell.setVisible(false);
				}
			}
		});
	}
}
