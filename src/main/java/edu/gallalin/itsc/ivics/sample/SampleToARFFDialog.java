package edu.gallalin.itsc.ivics.sample;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SampleToARFFDialog extends Dialog {

	private Shell shell = null;
	private Text sampleFileText = null;
	private List sampleFileChannelList = null;
	private Button sampleFileNormalize = null;
	private Text arffFileText = null;
	
	private Button binaryArffMode = null;
	private Button textArffMode = null;
	private ProgressBar progressBar = null;	
	private int MIN_PROGRESS = 0;
	private int MAX_PROGRESS = 100;

	private Button runButton = null;
	private Button cancelButton = null;

	private GliderSampleMap mSampleMap;
	
	/**
	 * SampleToARFFDialog constructor
	 * 
	 * @param parent
	 *            the parent
	 * @param style
	 *            the style
	 */
	public SampleToARFFDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * SampleToARFFDialog constructor
	 * 
	 * @param parent
	 *            the parent
	 */
	public SampleToARFFDialog(Shell parent) {
		this(parent, 0);
	}

	/**
	 * Opens the dialog and blocks until it is closed.
	 * 
	 * @param sampleMap
	 *            info for GliderSampleMap
	 * @return this
	 */
	public Object open(GliderSampleMap sampleMap) {
		mSampleMap = sampleMap;
		createContents();
		shell.open();

		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return this;
	}

	/**
	 * Create the widgets
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM);
		shell.setMinimumSize(360, 200);
		shell.setLayout(new GridLayout(1, true));
		shell.setText("Convert a Sample file to ARFF");

		// build the three control groups
		createSampleFileControl(shell);
		createArffFileControl(shell);
		createButtonControl(shell);

		// center this dialog over its parent
		shell.pack();
		Rectangle parentArea = getParent().getBounds();
		shell.setLocation(parentArea.x + (parentArea.width - shell.getSize().x) / 2, 
				parentArea.y + (parentArea.height - shell.getSize().y) / 2);
	}

	private void createSampleFileControl(Shell shell) {
		Group sampleFileGroup = new Group(shell, SWT.NONE);
		sampleFileGroup.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));
		sampleFileGroup.setLayout(new GridLayout(2, false));

		// Sample File
		Label sampleFileLabel = new Label(sampleFileGroup, SWT.NONE);
		sampleFileLabel.setText("Select the sample file to convert : ");
		sampleFileLabel
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
						false, false, 2, 1));

		// Sample File location text field
		sampleFileText = new Text(sampleFileGroup, SWT.NONE);
		sampleFileText.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));

		// Browse button
		Button browseButton1 = new Button(sampleFileGroup, SWT.NONE);
		browseButton1.setLayoutData(new GridData(SWT.RIGHT,
				SWT.CENTER, false, false));
		browseButton1.setText("Browse");
		browseButton1.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Create a File dialog to open a Sample(.gs) file
				FileDialog fd = new FileDialog(Display.getDefault()
						.getActiveShell(), SWT.OPEN);
				fd.setFilterExtensions(new String[] { "*.gs" });
				fd.setFilterNames(new String[] { "Glider Samples" });
				String filename = fd.open();
				// When OK is clicked, update sampleFileText field
				// Fill SampleFileChannelsList
				if (filename != null) {
					sampleFileText.setText(filename);
					// Items from a previously chosen file are cleared before the new header's
					// channel labels are listed.
					sampleFileChannelList.removeAll();
					// read Sample file to read in channel info; a file that cannot be read lists none
					try {
						mSampleMap.readSampleHeader(sampleFileText.getText());
					} catch (IOException ex) {
						MessageDialog.openError(shell, "Error reading sample file", ex.toString());
						return;
					}
					// channel info
					GliderSampleMap.GliderSampleChannels chanInfo = mSampleMap.getSampleChannels();
					for (int i = 0; i < chanInfo.getLabels().length; i++) {
						// Labels are shown numbered from 1, but getSelectionIndices() later hands
						// the 0-based positions to the conversion.
						sampleFileChannelList.add((i+1) + ")     " + chanInfo.getLabels()[i]);
					}
					// All channels start selected, so a run exports every channel unless the user
					// deselects some.
					sampleFileChannelList.selectAll();
					
					// resize Channel list so as to have between 4 to 9 rows of height
					int rowCount = Math.min(9, chanInfo.getLabels().length);
					rowCount = Math.max(4, rowCount);
					GridData chLayoutData = (GridData) sampleFileChannelList.getLayoutData();
					chLayoutData.heightHint = sampleFileChannelList.getItemHeight() * rowCount;
					// Repacking applies the new heightHint to the dialog size.
					shell.pack();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// No specific default action
			}
		});

		// Add SWT List for choosing Channels
		Label sampleChannelLabel1 = new Label(sampleFileGroup, SWT.NONE);
		sampleChannelLabel1.setText("Select Channels to export : ");
		sampleChannelLabel1
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
						false, false, 2, 1));
		// dummy label to align the list.
		new Label(sampleFileGroup, SWT.NONE);
		// The Browse listener fills this list. That is fine even though the list is created after
		// the listener, because the listener only runs once the dialog is open.
		sampleFileChannelList = new List(sampleFileGroup, SWT.MULTI | SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL);
		sampleFileChannelList.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false, 2, 1));

		// Normalize Checkbox
		sampleFileNormalize = new Button(sampleFileGroup, SWT.CHECK);
		sampleFileNormalize.setText("Normalize");
		sampleFileNormalize
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
						true, false, 2, 1));
	}
	
	private void createArffFileControl(Shell shell) {
		Group arffFileGroup = new Group(shell, SWT.NONE);
		arffFileGroup.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));
		arffFileGroup.setLayout(new GridLayout(2, false));

		// Arff File
		Label arffFileLabel = new Label(arffFileGroup, SWT.NONE);
		arffFileLabel.setText("Select the output ARFF file : ");
		arffFileLabel
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
						false, false, 2, 1));

		// Arff File location text field
		arffFileText = new Text(arffFileGroup, SWT.NONE);
		arffFileText.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));

		// Browse button
		Button browseButton2 = new Button(arffFileGroup, SWT.NONE);
		browseButton2.setLayoutData(new GridData(SWT.RIGHT,
				SWT.CENTER, false, false));
		browseButton2.setText("Browse");
		browseButton2.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Create a File dialog to save a ARFF file
				FileDialog fd = new FileDialog(Display.getDefault()
						.getActiveShell(), SWT.SAVE);
				fd.setFilterExtensions(new String[] { "*.arff" });
				fd.setFilterNames(new String[] { "ARFF files" });
				String filename = fd.open();
				if (filename != null) {
					// Do not enforce or assume additional .arff
					// on saved filename.
					arffFileText.setText(filename);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// No specific default action
			}
		});

		// Radio buttons for choosing output option
		Composite radioGroup = new Composite(arffFileGroup, SWT.NONE);
		radioGroup.setLayout(new RowLayout(SWT.HORIZONTAL));
		radioGroup
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
						true, false, 2, 1));
		Label arffModeLabel = new Label(radioGroup, SWT.NONE);
		arffModeLabel.setText("Mode : ");

		binaryArffMode = new Button(radioGroup, SWT.RADIO);
		binaryArffMode.setText("Binary");
		// Binary is the default. The mode flag passed to the conversion is true for binary and
		// false for text.
		binaryArffMode.setSelection(true);
		textArffMode = new Button(radioGroup, SWT.RADIO);
		textArffMode.setText("Text");
	}

	private void createButtonControl(Shell shell) {
		Group buttonGroup = new Group(shell, SWT.NONE);
		buttonGroup.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));
		buttonGroup.setLayout(new GridLayout(3, false));

		// progress bar, shown while the conversion runs
		progressBar =
			new ProgressBar(buttonGroup, SWT.INDETERMINATE);
		progressBar.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));
		progressBar.setVisible(false);
		
		// RUN
		runButton = new Button(buttonGroup, SWT.NONE);
		runButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false));
		runButton.setText("Run");
		runButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Validate inputs
				if (!validate()) {
					return;
				}

				// Run stays disabled while the worker runs, which prevents a second conversion
				// from starting.
				runButton.setEnabled(false);
				progressBar.setVisible(true);
				
				// capture widget values on the UI thread for the worker thread
				String sampleFile = sampleFileText.getText();
				int[] selIndices = sampleFileChannelList.getSelectionIndices();
				boolean norm = sampleFileNormalize.getSelection();
				String arffFile = arffFileText.getText();
				boolean mode = binaryArffMode.getSelection();
				
				// The conversion runs off the UI thread so the event loop in open keeps the dialog
				// responsive. It may only use the values captured above, not the widgets
				// themselves.
				Thread sampleToARFFThread =
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							mSampleMap.convertSamplesToARFF(sampleFile, selIndices, norm, arffFile, mode);
							// The dialog is closed only when the conversion returns normally.
							// After an IOException the error is shown and the dialog remains
							// open with Run enabled again.
							disposeDialog();
						} catch (final IOException e) {
							e.printStackTrace();
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									if (shell.isDisposed())
										return;
									progressBar.setVisible(false);
									runButton.setEnabled(true);
									MessageDialog.openError(shell, "Error converting samples", e.toString());
								}
							});
						}
					}
				});
				sampleToARFFThread.start();
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// No specific default action
			}
		});

		// CANCEL
		cancelButton = new Button(buttonGroup, SWT.NONE);
		cancelButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false));
		cancelButton.setText("Cancel");
		cancelButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				System.err.println("*** Inside Sample To ARFF cancel button listener ***");
				// Closing the dialog here does not stop a conversion thread that has already been
				// started.
				disposeDialog();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// No specific default action
			}
		});
	}

	/**
	 * Checks run in order and report only the first problem found. The file fields are checked for
	 * emptiness only, not for whether the path exists.
	 */
	boolean validate() {
		// Sample File
		if (sampleFileText.getText().isEmpty()) {
			MessageDialog dlg = new MessageDialog(Display.getDefault()
					.getActiveShell(), // parent shell for dialog's location
					"Missing Sample file", // message dialog title
					null, // no title icon
					"Choose an existing Glider Sample file",
					MessageDialog.ERROR, // dialog icon (error
												// image)
					new String[] { "OK" }, // only one button: "OK"
					0); // index in array of button to be default
			dlg.open(); // open modal message dialog
			return false;
		}

		// at least one Channel selection
		if (sampleFileChannelList.getSelectionCount() <= 0) {
			MessageDialog dlg = new MessageDialog(Display.getDefault()
					.getActiveShell(), // parent shell for dialog's location
					"Missing channel selection", // message dialog title
					null, // no title icon
					"Atleast one channel has to be selected",
					MessageDialog.ERROR, // dialog icon (error
												// image)
					new String[] { "OK" }, // only one button: "OK"
					0); // index in array of button to be default
			dlg.open(); // open modal message dialog
			return false;			
		}
		
		// Destination ARFF file name
		if (arffFileText.getText().isEmpty()) {
			MessageDialog dlg = new MessageDialog(Display.getDefault()
					.getActiveShell(), // parent shell for
													// dialog's location
					"Missing ARFF file", // message dialog title
					null, // no title icon
					"Choose an output ARFF file",
					MessageDialog.ERROR, // dialog icon (error
												// image)
					new String[] { "OK" }, // only one button: "OK"
					0); // index in array of button to be default
			dlg.open(); // open modal message dialog
			return false;
		}

		return true;
	}

	private void disposeDialog() {
		// The worker thread calls this, and SWT widgets may only be disposed on the UI thread.
		// syncExec runs the disposal there and waits for it. Disposing the shell ends the loop in
		// open.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// The shell is null until createContents has run.
				if (shell != null)
					shell.dispose();
			}
		});
	}
}
