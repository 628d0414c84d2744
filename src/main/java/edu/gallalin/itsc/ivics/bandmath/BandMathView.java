package edu.gallalin.itsc.ivics.bandmath;

import edu.gallalin.itsc.gliderobject.GliderChannel;
import edu.gallalin.itsc.gliderobject.GliderObject;
import edu.gallalin.itsc.ivics.ImageGlider;
import edu.gallalin.itsc.ivics.ImageRGB;
import edu.gallalin.itsc.ivics.ImageViewRGB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.actions.HelpContentsAction;
import org.eclipse.ui.part.ViewPart;

import ucar.nc2.NetcdfFileWriteable;

/**
 * View for evaluating mathematical expressions on bands of multi-band images.
 */
public class BandMathView extends ViewPart implements IPartListener2 {

	public static final String ID = "BandMathView.view";
	private ImageViewRGB imageViewRGB = null; // current ImageViewRGB
	private ImageRGB imageRGB = null; // current ImageRGB
	private Composite parentComposite = null; // main GUI container
	private Shell curActiveShell = null;
	private BandMathParser parser = null; // parser for the expressions

	/* ************** Evaluate Group - Start ******************** */

	private Text exprEntryText = null; // text box for entering expression
	private List exprList = null; // displays entered expressions
	/**
	 * Static, so expressions and their postfix stacks are shared by every instance of this view
	 * and survive the control rebuilds in partActivated; createPartControl refills exprList from
	 * it.
	 */
	private static Map<String, String[]> exprStackMap = null; // expression - postfix stack map

	static {
		exprStackMap = new HashMap<String, String[]>();
	}

	/* ************** Evaluate Group - End ******************** */

	/* ************** Bind Group - Start ******************** */

	private Text bindExprText = null; // displays expression during variable binding
	private List varNameList = null; // displays list of variables in the expression
	private List bandNameList = null; // displays list of bands in the current image
	private ArrayList<String> varList = null; // list of variables in current expression
	private ArrayList<GliderChannel> bandList = null; // list of channels in the gliderObject
	private Map<String, GliderChannel> varBandMap = null; // maps user-entered variables to bands

	/* ************** Bind Group - End ******************** */

	/* ************** Output Group - Start ******************** */

	private Text outFileNameText = null; // output filename

	/* ************** Output Group - End ******************** */

	/**
	 * Default constructor
	 */
	public BandMathView() {
		parser = new BandMathParser();
		varList = new ArrayList<String>();
		bandList = new ArrayList<GliderChannel>();
		varBandMap = new HashMap<String, GliderChannel>();
		// Captured once at construction and used as the parent for every dialog and message box in
		// this view.
		curActiveShell = Display.getDefault().getActiveShell();
	}

	/**
	 * Override init() of ViewPart to add listener for tracking the activation/deactivation
	 * of other view parts
	 */
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		// Registered on the page active at init so partActivated and partClosed can track
		// ImageViewRGB views; dispose removes it from that page.
		this.getSite().getWorkbenchWindow().getActivePage().addPartListener(this);
	}

	/**
	 * Override to dispose off the listener
	 */
	@Override
	public void dispose() {
		super.dispose();
		this.getSite().getWorkbenchWindow().getActivePage().removePartListener(this);
	}

	/**
	 * Create GUI controls
	 */
	public void createPartControl(Composite parent) {

		// Get the current ImageViewRGB
		IViewReference[] viewRefs = this.getSite().getWorkbenchWindow().getActivePage()
				.getViewReferences();
		// If several ImageViewRGB references exist, the active one wins, else the last one in the
		// array. getPart(false) does not restore a part that has not been created yet, and such a
		// reference is skipped.
		for (IViewReference viewRef : viewRefs) {
			if (viewRef != null && ImageViewRGB.ID.equals(viewRef.getId()) && viewRef.getPart(false) != null) {
				imageViewRGB = (ImageViewRGB) viewRef.getPart(false);
				imageRGB = imageViewRGB.getImage();
				if (imageViewRGB == getSite().getWorkbenchWindow().getActivePage().getActivePart()) {
					break;
				}
			}
		}

		parentComposite = parent;
		// Only ImageGlider images get the full controls, because band binding and evaluation need
		// its channels and GliderObject.
		if (imageRGB != null && imageRGB instanceof ImageGlider) {
			parent.setLayout(new FillLayout());

			ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
			scrolledComposite.setLayout(new FillLayout());

			Composite composite = new Composite(scrolledComposite, SWT.NONE);
			composite.setLayout(new GridLayout(1, true));

			createEvaluateControl(composite);
			createBindControl(composite);
			createOutputControl(composite);
			createButtonGroup(composite);

			scrolledComposite.setContent(composite);
			scrolledComposite.setExpandHorizontal(true);
			scrolledComposite.setExpandVertical(true);
			// The minimum size is the content's natural size, so scrollbars appear once the view
			// is smaller than that.
			scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

			IActionBars actionBars = getViewSite().getActionBars();
			// A rebuild replaces the help action instead of adding another one.
			actionBars.getToolBarManager().removeAll();
			actionBars.getToolBarManager().add(new BandMathHelpContentsAction());
		} else {
			displayNotAvailableMessage(parent);
		}
	}

	/**
	 * Create "Evaluate" sub-group.
	 * @param parent container Composite.
	 */
	private void createEvaluateControl(Composite parent) {
		Group evaluateGroup = new Group(parent, SWT.NONE);
		evaluateGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		evaluateGroup.setLayout(new GridLayout(4, false));

		// Enter an expression label
		Label expLabel1 = new Label(evaluateGroup, SWT.NONE);
		expLabel1.setText("Enter an expression : ");
		expLabel1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));

		// Expression entry text box
		exprEntryText = new Text(evaluateGroup, SWT.BORDER);
		exprEntryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		exprEntryText.addKeyListener(new ExpressionTextKeyListener());

		// Add button
		Button addButton = new Button(evaluateGroup, SWT.PUSH);
		addButton.setText("Add");
		addButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		addButton.addSelectionListener(new AddButtonListener());

		// Expression list box
		exprList = new List(evaluateGroup, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		exprList.addSelectionListener(new ExpressionListListener());
		for (String exp : exprStackMap.keySet()) {
			exprList.add(exp);
		}
		GridData exprListGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		// Fixed height of four rows whatever the number of stored expressions.
		exprListGridData.heightHint = exprList.getItemHeight() * 4;
		exprList.setLayoutData(exprListGridData);

		// Load button
		Button loadButton = new Button(evaluateGroup, SWT.PUSH);
		loadButton.setText("Load");
		loadButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		loadButton.addSelectionListener(new LoadButtonListener());

		// Save button
		Button saveButton = new Button(evaluateGroup, SWT.PUSH);
		saveButton.setText("Save");
		saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		saveButton.addSelectionListener(new SaveButtonListener());

		// Delete button
		Button delButton = new Button(evaluateGroup, SWT.PUSH);
		delButton.setText("Delete");
		delButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		delButton.addSelectionListener(new DelButtonListener());

		// Clear button
		Button clrButton = new Button(evaluateGroup, SWT.PUSH);
		clrButton.setText("Clear");
		clrButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		clrButton.addSelectionListener(new ClrButtonListener());
	}

	/**
	 * Create "Bind Variables to Bands" sub-group.
	 * @param parent container Composite
	 */
	private void createBindControl(Composite parent) {
		Group bindGroup = new Group(parent, SWT.NONE);
		bindGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		bindGroup.setLayout(new GridLayout(2, false));

		// Expression label
		Label expLabel2 = new Label(bindGroup, SWT.NONE);
		expLabel2.setText("Expression : ");
		expLabel2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

		// Expression text box, display only
		bindExprText = new Text(bindGroup, SWT.BORDER | SWT.READ_ONLY);
		bindExprText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Variable label
		Label varLabel = new Label(bindGroup, SWT.NONE);
		varLabel.setText("Variables used : ");
		varLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		// Variable list box
		varNameList = new List(bindGroup, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData varNameGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		varNameGridData.heightHint = varNameList.getItemHeight() * 4;
		varNameList.setLayoutData(varNameGridData);

		// Band label
		Label bandLabel = new Label(bindGroup, SWT.NONE);
		bandLabel.setText("Bands available : ");
		bandLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		// Band list box
		bandNameList = new List(bindGroup, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData bandGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		// Must run before the height is computed, and it fills both bandNameList and bandList in
		// the same order.
		int bandCount = populateBandInfo();
		// Height is the band count minus one, clamped to 4..14 rows. For example, 3 bands give
		// max(4, 2) = 4 rows, 10 bands give 9 rows, and 20 bands give 14 rows.
		int rowCount = Math.min(14, bandCount - 1);
		rowCount = Math.max(4, rowCount);
		bandGridData.heightHint = bandNameList.getItemHeight() * rowCount;
		bandNameList.setLayoutData(bandGridData);
		bandNameList.addMouseListener(new BandNameListMouseListener());

		// Bind button
		Button bindButton = new Button(bindGroup, SWT.PUSH);
		bindButton.setText("Bind variable to band");
		bindButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		bindButton.addSelectionListener(new BindButtonListener());
	}

	/**
	 * Create "Output" sub-group
	 * @param parent container composite
	 */
	private void createOutputControl(Composite parent) {
		Group outputGroup = new Group(parent, SWT.NONE);
		outputGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		outputGroup.setLayout(new GridLayout(2, false));

		// Output file name label
		Label outLabel = new Label(outputGroup, SWT.NONE);
		outLabel.setText("Output file name : ");
		outLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		// Output file name text box
		outFileNameText = new Text(outputGroup, SWT.BORDER);
		outFileNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		outFileNameText.addKeyListener(new OutFileTextKeyListener());
		outFileNameText.addFocusListener(new OutFileTextFocusListener());

		// Browse button
		Button browseButton = new Button(outputGroup, SWT.PUSH);
		browseButton.setText("Browse");
		browseButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		browseButton.addSelectionListener(new BrowseButtonListener());
	}

	/**
	 * Create Run, Reset buttons
	 * @param parent container composite
	 */
	private void createButtonGroup(Composite parent) {
		Group okCancelGroup = new Group(parent, SWT.NONE);
		okCancelGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		RowLayout okCancelLayout = new RowLayout();
		okCancelLayout.justify = true;
		okCancelLayout.pack = true;
		okCancelGroup.setLayout(okCancelLayout);

		// Run button
		Button runButton = new Button(okCancelGroup, SWT.PUSH);
		runButton.setText("Run");
		runButton.addSelectionListener(new RunButtonListener());

		// Run in background button
		Button runBgButton = new Button(okCancelGroup, SWT.PUSH);
		runBgButton.setText("Run in Background");
		runBgButton.addSelectionListener(new RunBgButtonListener());

		// Reset button
		Button resetButton = new Button(okCancelGroup, SWT.PUSH);
		resetButton.setText("Reset");
		resetButton.addSelectionListener(new ResetButtonListener());
	}

	@Override
	public void setFocus() {
	}

	/**
	 * Dispose of all controls of parent
	 * @param parent composite containing the controls
	 */
	private void disposeControls(Composite parent) {
		Control[] controls = parent.getChildren();
		for (int i = 0; i < controls.length; i++) {
			// Used before re-creating controls on the same parent, so old and new widgets never
			// sit side by side.
			controls[i].dispose();
		}
	}

	/**
	 * Display message if BandMathView is unavailable.
	 * @param parent BandMathView's GUI container
	 */
	private void displayNotAvailableMessage(Composite parent) {
		disposeControls(parent);
		// Replaces the FillLayout set in createPartControl when the message takes over the view.
		parent.setLayout(new RowLayout());
		Text msg = new Text(parent, SWT.READ_ONLY);
		msg.setText("BandMathView is not available");
	}

	/**
	 * IPartListener method to rebuild the controls for the ImageGlider and GliderObject
	 * when a different ImageViewRGB is activated
	 */
	public void partActivated(IWorkbenchPartReference partRef) {
		if (ImageViewRGB.ID.equals(partRef.getId())) {
			// Rebuilds only when a different ImageViewRGB is activated. createPartControl finds
			// the image by scanning the page's view references again, where the active one wins.
			if (partRef.getPart(false) != imageViewRGB) {
				disposeControls(parentComposite);
				createPartControl(parentComposite);
				parentComposite.layout();
			}
		}
	}

	/**
	 * Display an unavailable message on the view when the parent view
	 * gets fully closed.
	 */
	public void partClosed(IWorkbenchPartReference partRef) {
		if (ImageViewRGB.ID.equals(partRef.getId())) {
			if (partRef.getPart(false) == imageViewRGB) {
				// Only the view whose image is in use switches to the message; closing any other
				// ImageViewRGB leaves the controls as they are.
				displayNotAvailableMessage(parentComposite);
			}
		}
		parentComposite.layout();
	}

	public void partBroughtToTop(IWorkbenchPartReference partRef) { /* Ignore */}

	public void partInputChanged(IWorkbenchPartReference partRef) { /* Ignore */}

	public void partOpened(IWorkbenchPartReference partRef) { /* Ignore */}

	public void partVisible(IWorkbenchPartReference partRef) { /* Ignore */}

	public void partDeactivated(IWorkbenchPartReference partRef) { /* Ignore */}

	public void partHidden(IWorkbenchPartReference partRef) { /* Ignore */}

	/**
	 * Populate the band name list box with the channel labels and channel map
	 * with the channel numbers (as Integer) and GliderChannel objects.
	 * @return the number of bands available in the imageRGB.
	 */
	private int populateBandInfo() {

		if (imageRGB instanceof ImageGlider) {
			// Cleared so that row i of bandNameList and bandList.get(i) stay the same channel;
			// bindVariableToBand relies on this shared index.
			bandList.clear();
			Map<Integer, GliderChannel> channelMap = ((ImageGlider) imageRGB).getChannels();
			for (Integer gliderChNum : channelMap.keySet()) {
				GliderChannel gliderCh = channelMap.get(gliderChNum);
				// Row text looks like "3)     label", built from the channel number and the
				// channel label.
				String chStr = gliderChNum.toString() + ")     " + gliderCh.getChannelLabel();
				bandNameList.add(chStr);
				bandList.add(gliderCh);
			}
			return channelMap.keySet().size();
		}

		return 0;
	}

	/**
	 * Validate expression, display error message if not valid or add to expression
	 * list and expression map.
	 * @param expression to be evaluated
	 */
	private void validateAndAddToList(String expression) {
		// Empty input is ignored, so blank lines in a loaded file add nothing.
		if (expression.length() > 0) {
			// The blank-free form becomes the key in exprStackMap and the row text in exprList.
			expression = parser.removeBlanks(expression);
			int flag = parser.validate(expression);
			parser.display(expression, flag);
			// A flag of 0 means valid; display is called with the flag whatever the outcome.
			if (BandMathConstants.OK == flag) {
				// Sized to the character count, so the postfix form is assumed to need no more
				// entries than the expression has characters. convert sets parser.top to the
				// number of entries it filled.
				String[] tempArr = new String[expression.length()];
				parser.convert(expression, tempArr);
				// copy the final postfix stack into stack array for storing in the hash table
				String[] stack = new String[parser.top];
				for (int i = 0; i < parser.top; i++) {
					stack[i] = tempArr[i];
				}
				// An expression already listed is selected again instead of added twice.
				if (exprList.indexOf(expression) == -1) {
					exprList.add(expression);
				}
				exprStackMap.put(expression, stack);
				// Select the expression just added in the list
				exprList.setSelection(new String[] { expression });
				// Selecting the new expression also clears all bindings and lists its variables.
				handleExpressionSelection(expression);
			}
		}
	}

	/**
	 * Takes care of populating the variable name list for a given
	 * expression and clearing all previously bound variables.
	 * @param expression currently selected in exprList
	 */
	private void handleExpressionSelection(String expression) {
		// With a null expression the map lookup yields null, and the Bind group is emptied; Delete
		// and Clear rely on this.
		String[] stack = exprStackMap.get(expression);
		varNameList.removeAll();
		varList.clear();
		// Bindings are dropped on every selection, even when the same expression is selected
		// again.
		varBandMap.clear();

		if (null == expression || null == stack) {
			bindExprText.setText("");
			return;
		}

		// Set the current expression to bindExprText for display
		bindExprText.setText(expression);

		// Fill varNameList
		for (String var : stack) {

			/*
			 * Filter out :
			 *  - operators (numeric op == 0)
			 *  - +ve and -ve integer and floating point numbers
			 *  - any repeat variables
			 */
			if (BandMathConstants.OK == BandMathParser.checkOperators(var)
					|| var.matches("^[-+]?[0-9]+[.]?[0-9]*([eE][-+]?[0-9]+)?$")
					|| varList.contains(var)) {
				// Tokens skipped here are operators, numbers such as 7, -3.5, 4. or 1e-3, and
				// repeats. ".5" does not match the number pattern, because it needs a leading
				// digit.
				continue;
			}

			// varNameList and varList grow together, so a row index in one is the same variable in
			// the other.
			varNameList.add(var);
			varList.add(var);
		}
	}

	/**
	 * Bind the variable selected in varNameList to the band selected in bandNameList.
	 */
	private void bindVariableToBand() {
		int varNum = varNameList.getSelectionIndex();
		int bandNum = bandNameList.getSelectionIndex();
		if (varNum != -1 && bandNum != -1) {
			// Relies on the row order in varNameList matching varList and bandNameList matching
			// bandList.
			String var = varList.get(varNum);
			GliderChannel band = bandList.get(bandNum);
			varBandMap.put(var, band);
			// The row is replaced at the same index, so the order stays in step with varList.
			// Binding the same variable again overwrites the map entry and the row.
			varNameList.remove(varNum);
			varNameList.add(var + " : " + band.getChannelLabel(), varNum);
			varNameList.setSelection(varNum);
		}
	}

	/**
	 * Selected expression is processed in Variable Binding box and the expression to be executed
	 * is available in exprList. All variables in the current expression are bound to bands and
	 * an output file name has been specified.
	 * 
	 * @return true if all the above conditions are satisfied
	 */
	private boolean isExpressionBindingOutputValid() {

		// Every run path goes through this check, which is what lets runBandMath take
		// getSelection()[0] without testing for an empty selection.
		String[] tempArr = exprList.getSelection();
		if (tempArr.length == 0) {
			MessageDialog.openInformation(curActiveShell, "Missing band math expression",
					"Select a band math expression and bind its variables to the available bands.");
			return false;
		}

		ArrayList<String> unbound = new ArrayList<String>();
		for (String var : varList) {
			if (varBandMap.get(var) == null) {
				unbound.add(var);
			}
		}
		if (!unbound.isEmpty()) {
			StringBuffer ubVars = new StringBuffer();
			int i;
			// Joins the names with ", ". For [a, b, c] the loop appends "a, " and "b, ", leaves i
			// = 2, and then "c" is appended. unbound is known to be non-empty here.
			for (i = 0; i < unbound.size() - 1; i++) {
				ubVars.append(unbound.get(i) + ", ");
			}
			ubVars.append(unbound.get(i));
			if (unbound.size() == 1) {
				MessageDialog.openInformation(curActiveShell, "Unbound variable", "Variable "
						+ ubVars.toString() + " is not bound to any band.");
			} else {
				MessageDialog.openInformation(curActiveShell, "Unbound variables", "Variables "
						+ ubVars.toString() + " are not bound to any band.");
			}
			return false;
		}

		if (outFileNameText.getText().isEmpty()) {
			MessageDialog.openInformation(curActiveShell, "Missing output file",
					"Please enter a valid output file name");
			return false;
		}
		// Appends .gld before returning, so runBandMath reads the final file name from the text
		// box.
		checkOutFileExtension();
		return true;
	}

	/**
	 * Evaluate the selected band math expression and write out the results in the specified
	 * output glider file.
	 * @param background whether to run the evaluation process in background or not
	 */
	private void runBandMath(boolean background) {
		String selectedExp = exprList.getSelection()[0];

		String origFileDirStr = new File(imageRGB.getFilename()).getParent();
		String outFilename = outFileNameText.getText();

		File outFile = new File(outFilename);
		// When the name has no directory part, or its directory does not exist, only the file name
		// is kept and placed next to the source image. For example, "out.gld" with an image at
		// /data/img.gld becomes /data/out.gld.
		if (outFile.getParentFile() == null || !outFile.getParentFile().exists()) {
			outFilename = origFileDirStr + System.getProperty("file.separator") + outFile.getName();
		}

		NetcdfFileWriteable ncOutFile = null;
		try {
			// Failure to create the file is reported and the run is abandoned before any dialog
			// opens.
			ncOutFile = NetcdfFileWriteable.createNew(outFilename);
		} catch (IOException e1) {
			MessageDialog.openInformation(curActiveShell, "Error creating output file",
					e1.getMessage());
			e1.printStackTrace();
			return;
		}

		BandMathDialog bmDlg = new BandMathDialog(curActiveShell);
		String[] selectedExpStack = exprStackMap.get(selectedExp);
		GliderObject gliderObj = null;
		if (imageRGB instanceof ImageGlider) {
			gliderObj = ((ImageGlider) imageRGB).getGliderObject();
		} else {
			// Process other ImageRGB types
			return;
		}
		// Evaluation is started before the dialog opens; the background flag is passed only to
		// open.
		bmDlg.startBandMathEvaluation(selectedExp, selectedExpStack, varBandMap, gliderObj,
				ncOutFile);
		bmDlg.open(selectedExp, varBandMap, outFilename, background);
		if (background) {
			MessageDialog
					.openInformation(
							curActiveShell,
							"Band Math",
							"The band math expression is being evaluated in background and can be tracked in the process status tracker.");
		}
	}

	/**
	 * Make sure extension of output filename is always .gld
	 */
	private void checkOutFileExtension() {
		String outFile = outFileNameText.getText();
		// Whitespace-only text is left unchanged. "out" becomes "out.gld", and because the check
		// is case-sensitive, "a.GLD" becomes "a.GLD.gld".
		if (!outFile.trim().isEmpty() && !outFile.endsWith(".gld")) {
			outFile += ".gld";
		}
		outFileNameText.setText(outFile);
	}

	private class ExpressionTextKeyListener implements KeyListener {
		public void keyPressed(KeyEvent e) { /* Ignore */}

		public void keyReleased(KeyEvent e) {
			// Enter in the expression box acts like the Add button.
			if (e.keyCode == SWT.CR) {
				validateAndAddToList(exprEntryText.getText());
			}
		}
	}

	private class AddButtonListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) { /* Ignore */}

		public void widgetSelected(SelectionEvent e) {
			validateAndAddToList(exprEntryText.getText());
		}
	}

	private class ExpressionListListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) { /* Ignore */}

		public void widgetSelected(SelectionEvent e) {
			List l = (List) e.widget;
			String[] sel = l.getSelection();
			if (sel.length > 0) {
				handleExpressionSelection(sel[0]);
			}
		}
	}

	private class LoadButtonListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) { /* Ignore */}

		public void widgetSelected(SelectionEvent e) {

			FileDialog fd = new FileDialog(curActiveShell, SWT.OPEN);
			fd.setFilterExtensions(new String[] { "*.txt" });
			fd.setFilterNames(new String[] { "Text" });
			String fileName = fd.open();

			if (fileName != null) {
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(fileName));
					String expression = null;
					while ((expression = br.readLine()) != null) {
						// Each line is validated on its own. Invalid lines are reported and
						// skipped, and lines added before an exception stay in the list.
						validateAndAddToList(expression);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					MessageDialog.openInformation(curActiveShell,
							"Error in loading expression list", e1.getMessage());
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e1) {}
					}
				}
			}
		}
	}

	private class SaveButtonListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) { /* Ignore */}

		public void widgetSelected(SelectionEvent e) {

			FileDialog fd = new FileDialog(curActiveShell, SWT.SAVE);
			fd.setFilterExtensions(new String[] { "*.txt" });
			fd.setFilterNames(new String[] { "Text" });
			String fileName = fd.open();

			if (fileName != null) {
				FileWriter fw = null;
				try {
					fw = new FileWriter(fileName);
					for (String expression : exprList.getItems()) {
						// One expression per line, the format the Load button reads back.
						fw.write(expression + System.getProperty("line.separator"));
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					MessageDialog.openInformation(curActiveShell,
							"Error in saving expression list", e1.getMessage());
				} finally {
					if (fw != null) {
						try {
							fw.close();
						} catch (IOException e1) {}
					}
				}
			}
		}
	}

	private class DelButtonListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) { /* Ignore */}

		public void widgetSelected(SelectionEvent e) {
			String[] arr = exprList.getSelection();
			if (arr != null && arr.length > 0) {
				String expression = arr[0];
				// Removes the first row with this text; the map entry for that text goes with it.
				exprList.remove(expression);
				exprStackMap.remove(expression);
				// Passing null empties the Bind group, because the deleted expression may have
				// been the one being bound.
				handleExpressionSelection(null);
			}
		}
	}

	private class ClrButtonListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) { /* Ignore */}

		public void widgetSelected(SelectionEvent e) {
			exprList.removeAll();
			// Clears the static map, so stored expressions are gone for every instance of this
			// view.
			exprStackMap.clear();
			handleExpressionSelection(null);
		}
	}

	private class BandNameListMouseListener implements MouseListener {
		public void mouseDoubleClick(MouseEvent e) {
			// Double-clicking a band binds it the same way the Bind button does.
			bindVariableToBand();
		}

		public void mouseDown(MouseEvent e) { /* Ignore */}

		public void mouseUp(MouseEvent e) { /* Ignore */}
	}

	private class BindButtonListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) { /* Ignore */}

		public void widgetSelected(SelectionEvent e) {
			bindVariableToBand();
		}
	}

	private class RunButtonListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) { /* Ignore */}

		public void widgetSelected(SelectionEvent e) {
			if (!isExpressionBindingOutputValid()) {
				return;
			}
			runBandMath(false);
		}
	}

	private class RunBgButtonListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) { /* Ignore */}

		public void widgetSelected(SelectionEvent e) {
			if (!isExpressionBindingOutputValid()) {
				return;
			}
			runBandMath(true);
		}
	}

	private class ResetButtonListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) { /* Ignore */}

		public void widgetSelected(SelectionEvent e) {
			// Keeps the variable list and restores the rows to plain names with no bands bound.
			varBandMap.clear();
			varNameList.removeAll();
			for (String var : varList) {
				varNameList.add(var);
			}
		}
	}

	private class OutFileTextKeyListener implements KeyListener {
		public void keyPressed(KeyEvent e) { /* Ignore */}

		public void keyReleased(KeyEvent e) {
			// Enter in the file name box starts a foreground run, after the same validation as the
			// Run button.
			if (e.keyCode == SWT.CR) {
				if (!isExpressionBindingOutputValid()) {
					return;
				}
				runBandMath(false);
			}
		}
	}

	private class OutFileTextFocusListener implements FocusListener {
		public void focusGained(FocusEvent e) { /* Ignore */}

		public void focusLost(FocusEvent e) {
			// Leaving the file name box adds the .gld extension straight away, so the name shown
			// is the one that will be used.
			checkOutFileExtension();
		}
	}

	private class BrowseButtonListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) { /* Ignore */}

		public void widgetSelected(SelectionEvent e) {
			FileDialog fd = new FileDialog(curActiveShell, SWT.SAVE);
			fd.setFilterExtensions(new String[] { "*.gld" });
			fd.setFilterNames(new String[] { "Glider File" });
			String fileName = fd.open();
			if (fileName != null) {
				outFileNameText.setText(fileName);
			}
		}
	}

	private class BandMathHelpContentsAction extends HelpContentsAction {

		private IWorkbenchWindow workbenchWindow;

		public BandMathHelpContentsAction() {
			// The active workbench window can be absent, in which case run does nothing.
			this(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		}

		public BandMathHelpContentsAction(IWorkbenchWindow window) {
			super(window);
			workbenchWindow = window;
		}

		public void run() {
			if (workbenchWindow == null) {
				return;
			}
			MessageDialog
					.openInformation(
							workbenchWindow.getShell(),
							"Expression Syntax",
							"Supported Operations\n"
									+ "\tLogarithmic \t: [ln, exp]\n"
									+ "\tTrigonometric \t: [sin, cos, tan]\n"
									+ "\tArithmetic \t: [^ (pow), +, -, *, /]\n\n"
									+ "Except arithmetic operators, others require the operand to be enclosed in braces ()\n"
									+ "Variables can be alphanumberic\n\n"
									+ "eg: sin(b1) * cos(b2) + cos(b1) * sin (b2)");
		}

		public void dispose() {
			// Cleared so that run does nothing after disposal.
			workbenchWindow = null;
		}
	}
}
