/*
 * Builds an Eclipse workbench view for editing how an ImageGlider image maps its data channels
 * onto red, green and blue. The user picks RGB or grayscale mode, assigns channels from a list,
 * and sets scale minimum and maximum sliders and flip and equalize check boxes.
 * createLayerEditorControls finds an ImageViewRGB part on the active page and copies its image's
 * current settings into the widgets. The Apply listener writes the widget state back, calls
 * updateImage and repaints the view. Part-listener callbacks rebuild the controls when a different
 * ImageViewRGB is activated, and show a "not available" message when the bound one closes.
 */
package edu.gallalin.itsc.ivics;

import edu.gallalin.itsc.gliderobject.GliderChannel;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * Acts both as the view and as a listener on its page's parts, so it can follow which ImageViewRGB
 * the editor is bound to.
 */
public class LayerEditorView extends ViewPart implements IPartListener2 {

	public static final String ID = "layerEditorView.view";
	
	/**
	 * The view and image the editor is bound to. They are set only when a created ImageViewRGB
	 * part is found, and are not cleared before a rebuild's search. A rebuild that finds none
	 * keeps the previous binding.
	 */
	private ImageViewRGB imageViewRGB = null;
	private ImageRGB imageRGB = null;
	
	private ScrolledComposite scrolledComposite = null;
	private Composite composite = null;
	
	private List channelList = null;
	/**
	 * Maps channel numbers to channels, as returned by the ImageGlider. The list entries are built
	 * from its keys in iteration order.
	 */
	Map<Integer, GliderChannel> channelMap = null;
	private Group layerEditorGroup = null;
	private Group modeSelectionRadioGroup = null;
	/**
	 * The mode the Apply listener acts on. Each rebuild resets it to ImageConstants.DEFAULT_MODE.
	 */
	private String modeSelectionValue = null;
	/**
	 * Uses a StackLayout whose top control is either rgbComposite or grayscaleComposite. The
	 * channel list listener and setModeSelection read the top control to decide which channel
	 * fields an edit goes to.
	 */
	private Composite modeStack = null;
	private Button applyButton = null;
	private Button resetButton = null;
	
	private Composite rgbComposite = null;
	private Composite grayscaleComposite = null;
	
	/**
	 * Channel numbers for red, green and blue. They start from the image's channels on each build,
	 * change through the setXChannelNumber methods, and are written to the image by Apply.
	 */
	private int redChannelNumber = -1;
	/**
	 * Holds the list entry whose number matches the image's red channel. It fills the read-only
	 * red text with the part after ')'. It stays null if no key matches.
	 */
	private String redChannelStr = null;
	private Text redChannelText = null;
	private String redScaleOptionValue = null;
	private Slider redMinScaleValueSlider = null;
	private Slider redMaxScaleValueSlider = null;
	private Button redFlipButton = null;
	private Button redEqualizeButton = null;

	private int greenChannelNumber = -1;
	private String greenChannelStr = null;
	private Text greenChannelText = null;
	private String greenScaleOptionValue = null;
	private Slider greenMinScaleValueSlider = null;
	private Slider greenMaxScaleValueSlider = null;
	private Button greenFlipButton = null;
	private Button greenEqualizeButton = null;

	private int blueChannelNumber = -1;
	private String blueChannelStr = null;
	private Text blueChannelText = null;
	private String blueScaleOptionValue = null;
	private Slider blueMinScaleValueSlider = null;
	private Slider blueMaxScaleValueSlider = null;
	private Button blueFlipButton = null;
	private Button blueEqualizeButton = null;

	/**
	 * Is 0 or more only when the image's three channels are equal, or after a channel is picked in
	 * grayscale mode. Apply writes it to the image only when it is 0 or more. ValueChangeListener
	 * ignores grayscale check boxes while it is negative.
	 */
	private int grayscaleChannelNumber = -1;
	private String grayscaleChannelStr = null;
	private Text grayscaleChannelText = null;
	private String grayscaleScaleOptionValue = null;
	private Slider grayscaleMinScaleValueSlider = null;
	private Slider grayscaleMaxScaleValueSlider = null;
	private Button grayscaleFlipButton = null;
	private Button grayscaleEqualizeButton = null;

	/**
	 * Formats slider labels with exactly three fraction digits, so a value of 128 shows as
	 * "128.000" in an English locale. getInitializedSlider parses labels back with the same
	 * instance.
	 */
	private NumberFormat numFormat = null;
	private Text expression = null;
	private String [] target = null;
	private Button evalButton = null;
	private Button cancelButton = null;

	
	public LayerEditorView() {
		numFormat = DecimalFormat.getNumberInstance();
		numFormat.setMinimumFractionDigits(3);
		numFormat.setMaximumFractionDigits(3);
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
	   // super.init stores the site, so it has to run before getSite() is used on the next line.
	   super.init(site);
	   // bind to the page where this view opened
	   getSite().getWorkbenchWindow().getActivePage().addPartListener(this);
	}

	@Override
	public void dispose() {
	   // The page is looked up again here rather than kept from init, so the listener is removed
	   // from whichever page is active when the view is disposed.
	   super.dispose();
	   // remove myself from the page 
	   getSite().getWorkbenchWindow().getActivePage().removePartListener(this);
	}

	@Override
	public void createPartControl(Composite parent) {
		
		// Everything the editor shows lives in one composite inside a ScrolledComposite, so a
		// rebuild only has to replace that composite's children.
		parent.setLayout(new GridLayout());
		
		scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL); 
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		composite = new Composite(scrolledComposite, SWT.NONE); 
		composite.setLayout(new GridLayout(1, true));
		createLayerEditorControls(composite);
		scrolledComposite.setContent(composite);
		scrolledComposite.setExpandHorizontal(true); 
		scrolledComposite.setExpandVertical(true);
		// The minimum size is the content's preferred size, so scroll bars appear once the view is
		// smaller than the controls. Every rebuild repeats this step because the content size
		// changes.
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
	}
	
	// main layer editor controls
	private void createLayerEditorControls(Composite composite) {
		
		// first, get the reference for the ImageViewRGB view
		IViewReference [] viewRefs = getSite().getWorkbenchWindow().getActivePage().getViewReferences();
		// Searches every view reference on the active page for a created ImageViewRGB part.
		for (IViewReference viewRef : viewRefs) {
			// If several references match, the active one wins, else the last one. A reference
			// whose part is not created yet is skipped.
			if (viewRef != null && ImageViewRGB.ID.equals(viewRef.getId()) && viewRef.getPart(false) != null) {
				imageViewRGB = (ImageViewRGB) viewRef.getPart(false);
				imageRGB = imageViewRGB.getImage();
				if (imageViewRGB == getSite().getWorkbenchWindow().getActivePage().getActivePart()) {
					break;
				}
			}
		}

		// Full controls are built only for ImageGlider images. With no bound view, or with another
		// image type, the content is replaced by the not-available message.
		if (imageRGB != null && imageRGB instanceof ImageGlider) {
			
			redChannelNumber = imageRGB.getRedChan();
			greenChannelNumber = imageRGB.getGreenChan();
			blueChannelNumber = imageRGB.getBlueChan();
			// Equal channels are read as grayscale. For example red = green = blue = 5 gives
			// grayscale channel 5, while 3, 5, 5 gives -1, meaning no grayscale channel.
			if (redChannelNumber == greenChannelNumber && greenChannelNumber == blueChannelNumber) {
				grayscaleChannelNumber = redChannelNumber; 
			}
			else {
				grayscaleChannelNumber = -1;
			}
			
			// the list shows a selection list for channel numbers from the ImageGlider
			channelList = new List(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			GridData chLayoutData = new GridData ();
			chLayoutData.widthHint = 175;
			ImageGlider imageGlider = null;
			if (imageRGB instanceof ImageGlider) {
				
				imageGlider = (ImageGlider)(imageRGB);
				channelMap = imageGlider.getChannels();
				Iterator<Integer> chnIter = channelMap.keySet().iterator();
				// Sizes the list to between 4 and 9 visible rows. With 12 channels, min(9, 11)
				// gives 9. With 3 channels, min(9, 2) gives 2, which max raises to 4. The height
				// hint is that row count times the item height.
				int rowCount = Math.min(9, channelMap.keySet().size()-1);
				rowCount = Math.max(4, rowCount);
				chLayoutData.heightHint = channelList.getItemHeight() * rowCount; 
				channelList.setLayoutData(chLayoutData);
				while (chnIter.hasNext()) {
					Integer gliderChNum = chnIter.next();
					GliderChannel gliderCh = channelMap.get(gliderChNum);
					// Each entry reads "<number>)     <label>". The selection listener below and
					// the initial text fields both depend on this layout to split number from
					// label.
					String chStr = gliderChNum + ")     " + gliderCh.getChannelLabel();
					channelList.add(chStr);
					
					// The Integer key is unboxed for the comparison with the int channel number. A
					// number that matches several colors fills each matching string.
					if (gliderChNum == redChannelNumber) {
						redChannelStr = chStr;
					}
					if (gliderChNum  == greenChannelNumber) {
						greenChannelStr = chStr;
					}
					if (gliderChNum  == blueChannelNumber) {
						blueChannelStr = chStr;
					}
				}
				if (grayscaleChannelNumber >= 0) {
					// Red's entry is reused because grayscale is set only when all three channels
					// are equal.
					grayscaleChannelStr = redChannelStr;
				}
				else {
					grayscaleChannelStr = null;
				}
				
				// Routes a picked channel to the field being edited. In RGB mode the selected tab
				// index (0 red, 1 green, 2 blue) chooses the color. In grayscale mode the
				// grayscale field is set. Any pick enables Apply and Reset.
				channelList.addSelectionListener(new SelectionListener () {
					@Override
					public void widgetSelected(SelectionEvent e) {
						String[] selection = ((List) e.widget).getSelection();
						if (selection.length > 0) {
							String selStr = selection[0];
							// The first token before any run of spaces, ')', '[', 'µ', ']' or '|'
							// is the channel number. With the format built above, "12)     Temp"
							// gives "12".
							String chNumStr = selStr.split("[ |\\)|\\[|µ|\\]]+")[0];
							// Takes the text between the first and second ')' and trims it. For
							// "12)     Temp" that is "Temp".
							String chLabelStr = selStr.split("\\)")[1].trim();
							StackLayout stkLt = (StackLayout) modeStack.getLayout();
							if (stkLt.topControl.equals(rgbComposite)) {
								TabFolder rgbTbFol = (TabFolder) rgbComposite.getChildren()[0];
								switch (rgbTbFol.getSelectionIndex()) {
									case 0 : 
										redChannelText.setText(chLabelStr);
										setRedChannelNumber(chNumStr);
										break;
									case 1 : 
										greenChannelText.setText(chLabelStr);
										setGreenChannelNumber(chNumStr);
										break;
									case 2 : 
										blueChannelText.setText(chLabelStr);
										setBlueChannelNumber(chNumStr);
										break;
								}
							}
							else if (stkLt.topControl.equals(grayscaleComposite)) {
								grayscaleChannelText.setText(chLabelStr);
								setGrayscaleChannelNumber(chNumStr);	
							}
							applyButton.setEnabled(true);
							resetButton.setEnabled(true);
						}
					}
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
				
				
				layerEditorGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
				layerEditorGroup.setLayout(new RowLayout(SWT.VERTICAL));
				layerEditorGroup.setText("Select layer edit mode");
				
				try {
					// Builds the mode radios from ImageConstants.modeOptions. setModeSelection is
					// located reflectively, which works only because it is public and takes one
					// String. A failed lookup only prints a stack trace.
					modeSelectionRadioGroup = generateRadioGroup(layerEditorGroup, 
						ImageConstants.modeOptions, 
						ImageConstants.DEFAULT_MODE,
						(LayerEditorView.class).getMethod("setModeSelection", new Class[] { String.class})
					);
					// Is set here so the stored mode matches the radio that generateRadioGroup
					// preselects.
					modeSelectionValue = ImageConstants.DEFAULT_MODE;
				} catch (Exception e) {
					e.printStackTrace();
				}

				modeStack = new Composite(layerEditorGroup, SWT.NONE);
				StackLayout modeStackLayout = new StackLayout();
				modeStack.setLayout(modeStackLayout);

				rgbComposite = new Composite(modeStack, SWT.NONE);
				rgbComposite.setLayout(new RowLayout(SWT.VERTICAL));
				// Adds the tabs in the order red, green, blue. That order fixes the indices 0, 1
				// and 2 that the channel list listener maps to colors, so reordering tabs also
				// needs that switch changed.
				TabFolder rgbTabfolder = new TabFolder(rgbComposite, SWT.NONE);
				TabItem redTab = new TabItem(rgbTabfolder, SWT.NONE);
				redTab.setText("Red");
				TabItem greenTab = new TabItem(rgbTabfolder, SWT.NONE);
				greenTab.setText("Green");
				TabItem blueTab = new TabItem(rgbTabfolder, SWT.NONE);
				blueTab.setText("Blue");
				
				Group redGroup = new Group (rgbTabfolder, SWT.SHADOW_ETCHED_IN);
				redGroup.setLayout(new RowLayout(SWT.VERTICAL));
	
				try {
					// Creates the red field read-only; it changes only through list selections.
					// The label part of the matching list entry is shown when one was found.
					redChannelText = generateChannelSetter(redGroup, 
							"Red",
							(LayerEditorView.class).getMethod("setRedChannelNumber", new Class[] { String.class}));
					if (redChannelStr != null) {
						redChannelText.setText(redChannelStr.split("\\)")[1].trim());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				Composite rmin = new Composite(redGroup, SWT.NONE);
				rmin.setLayout(new RowLayout(SWT.HORIZONTAL));
				Label redMinLabel = new Label(rmin, SWT.WRAP);
				redMinLabel.setText("Minimum Scale Value : ");
				Label redMinValue = new Label(rmin, SWT.CENTER);
				redMinValue.setLayoutData(new RowData(50, 12));
				// Each value label must hold its text before getInitializedSlider is called,
				// because the slider's starting position is parsed from that label.
				redMinValue.setText(numFormat.format(imageRGB.getRedScaleMin()));
				redMinScaleValueSlider = getInitializedSlider(redGroup, redMinValue);

				Composite rmax = new Composite(redGroup, SWT.NONE);
				rmax.setLayout(new RowLayout(SWT.HORIZONTAL));
				Label redMaxLabel = new Label(rmax, SWT.WRAP);
				redMaxLabel.setText("Maximum Scale Value : ");
				Label redMaxValue = new Label(rmax, SWT.CENTER);
				redMaxValue.setLayoutData(new RowData(50, 12));
				redMaxValue.setText(numFormat.format(imageRGB.getRedScaleMax()));
				redMaxScaleValueSlider = getInitializedSlider(redGroup, redMaxValue);
				
				Composite rfe = new Composite(redGroup, SWT.NONE);
				rfe.setLayout(new RowLayout(SWT.HORIZONTAL));
				redFlipButton = new Button(rfe, SWT.CHECK);
				redFlipButton.setText("Flip");
				// The listener is added before the initial setSelection. SWT does not send
				// selection events for programmatic setSelection, so loading the image's state
				// does not enable Apply.
				redFlipButton.addSelectionListener(new ValueChangeListener());
				redFlipButton.setSelection(imageRGB.getRedFlip());
				redEqualizeButton = new Button(rfe, SWT.CHECK);
				redEqualizeButton.setText("Equalize");
				redEqualizeButton.addSelectionListener(new ValueChangeListener());
				redEqualizeButton.setSelection(imageRGB.getRedEqualize());


				Group greenGroup = new Group (rgbTabfolder, SWT.SHADOW_ETCHED_IN);
				greenGroup.setLayout(new RowLayout(SWT.VERTICAL));
	
				try {
					greenChannelText = generateChannelSetter(greenGroup, 
							"Green",
							(LayerEditorView.class).getMethod("setGreenChannelNumber", new Class[] { String.class}));
					if (greenChannelStr != null) {
						greenChannelText.setText(greenChannelStr.split("\\)")[1].trim());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				Composite gmin = new Composite(greenGroup, SWT.NONE);
				gmin.setLayout(new RowLayout(SWT.HORIZONTAL));
				Label greenMinLabel = new Label(gmin, SWT.WRAP);
				greenMinLabel.setText("Minimum Scale Value : ");
				Label greenMinValue = new Label(gmin, SWT.CENTER);
				greenMinValue.setLayoutData(new RowData(50, 12));
				greenMinValue.setText(numFormat.format(imageRGB.getGreenScaleMin()));
				greenMinScaleValueSlider = getInitializedSlider(greenGroup, greenMinValue);

				Composite gmax = new Composite(greenGroup, SWT.NONE);
				gmax.setLayout(new RowLayout(SWT.HORIZONTAL));
				Label greenMaxLabel = new Label(gmax, SWT.WRAP);
				greenMaxLabel.setText("Maximum Scale Value : ");
				Label greenMaxValue = new Label(gmax, SWT.CENTER);
				greenMaxValue.setLayoutData(new RowData(50, 12));
				greenMaxValue.setText(numFormat.format(imageRGB.getGreenScaleMax()));
				greenMaxScaleValueSlider = getInitializedSlider(greenGroup, greenMaxValue);
				
				Composite gfe = new Composite(greenGroup, SWT.NONE);
				gfe.setLayout(new RowLayout(SWT.HORIZONTAL));
				greenFlipButton = new Button(gfe, SWT.CHECK);
				greenFlipButton.setText("Flip");
				greenFlipButton.addSelectionListener(new ValueChangeListener());
				greenFlipButton.setSelection(imageRGB.getGreenFlip());
				greenEqualizeButton = new Button(gfe, SWT.CHECK);
				greenEqualizeButton.setText("Equalize");
				greenEqualizeButton.addSelectionListener(new ValueChangeListener());
				greenEqualizeButton.setSelection(imageRGB.getGreenEqualize());
				
				Group blueGroup = new Group (rgbTabfolder, SWT.SHADOW_ETCHED_IN);
				blueGroup.setLayout(new RowLayout(SWT.VERTICAL));
	
				try {
					blueChannelText = generateChannelSetter(blueGroup, 
							"Blue",
							(LayerEditorView.class).getMethod("setBlueChannelNumber", new Class[] { String.class}));
					if (blueChannelStr != null) {
						blueChannelText.setText(blueChannelStr.split("\\)")[1].trim());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				Composite bmin = new Composite(blueGroup, SWT.NONE);
				bmin.setLayout(new RowLayout(SWT.HORIZONTAL));
				Label blueMinLabel = new Label(bmin, SWT.WRAP);
				blueMinLabel.setText("Minimum Scale Value : ");
				Label blueMinValue = new Label(bmin, SWT.CENTER);
				blueMinValue.setLayoutData(new RowData(50, 12));
				blueMinValue.setText(numFormat.format(imageRGB.getBlueScaleMin()));
				blueMinScaleValueSlider = getInitializedSlider(blueGroup, blueMinValue);

				Composite bmax = new Composite(blueGroup, SWT.NONE);
				bmax.setLayout(new RowLayout(SWT.HORIZONTAL));
				Label blueMaxLabel = new Label(bmax, SWT.WRAP);
				blueMaxLabel.setText("Maximum Scale Value : ");
				Label blueMaxValue = new Label(bmax, SWT.CENTER);
				blueMaxValue.setLayoutData(new RowData(50, 12));
				blueMaxValue.setText(numFormat.format(imageRGB.getBlueScaleMax()));
				blueMaxScaleValueSlider = getInitializedSlider(blueGroup, blueMaxValue);
				
				Composite bfe = new Composite(blueGroup, SWT.NONE);
				bfe.setLayout(new RowLayout(SWT.HORIZONTAL));
				blueFlipButton = new Button(bfe, SWT.CHECK);
				blueFlipButton.setText("Flip");
				blueFlipButton.addSelectionListener(new ValueChangeListener());
				blueFlipButton.setSelection(imageRGB.getBlueFlip());
				blueEqualizeButton = new Button(bfe, SWT.CHECK);
				blueEqualizeButton.setText("Equalize");
				blueEqualizeButton.addSelectionListener(new ValueChangeListener());
				blueEqualizeButton.setSelection(imageRGB.getBlueEqualize());

				// Each tab shows its color's group only after the group is fully built.
				redTab.setControl(redGroup);
				greenTab.setControl(greenGroup);
				blueTab.setControl(blueGroup);
				
				grayscaleComposite = new Composite(modeStack, SWT.NONE);
				grayscaleComposite.setLayout(new RowLayout(SWT.VERTICAL));

				Group grayscaleGroup = new Group(grayscaleComposite, SWT.SHADOW_ETCHED_IN);
				grayscaleGroup.setLayout(new RowLayout(SWT.VERTICAL));
				grayscaleGroup.setText("Grayscale");
	
				try {
					grayscaleChannelText = generateChannelSetter(grayscaleGroup, 
							"Grayscale",
							(LayerEditorView.class).getMethod("setGrayscaleChannelNumber", new Class[] { String.class}));
					if (grayscaleChannelStr != null) {
						grayscaleChannelText.setText(grayscaleChannelStr.split("\\)")[1].trim());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				Composite gsmin = new Composite(grayscaleGroup, SWT.NONE);
				gsmin.setLayout(new RowLayout(SWT.HORIZONTAL));
				Label grayscaleMinLabel = new Label(gsmin, SWT.WRAP);
				grayscaleMinLabel.setText("Minimum Scale Value : ");
				Label grayscaleMinValue = new Label(gsmin, SWT.CENTER);
				grayscaleMinValue.setLayoutData(new RowData(50, 12));
				// Shows the image's minimum only when all three colors share it. For example
				// minimums 10, 10, 10 show "10.000", while 10, 20, 10 show "0.000", which starts
				// the slider at 0.
				if (imageRGB.getRedScaleMin() == imageRGB.getGreenScaleMin() && 
					imageRGB.getGreenScaleMin() == imageRGB.getBlueScaleMin()) {
					grayscaleMinValue.setText(numFormat.format(imageRGB.getRedScaleMin()));
				} else {
					grayscaleMinValue.setText("0.000");
				}
				grayscaleMinScaleValueSlider = getInitializedSlider(grayscaleGroup, grayscaleMinValue);

				Composite gsmax = new Composite(grayscaleGroup, SWT.NONE);
				gsmax.setLayout(new RowLayout(SWT.HORIZONTAL));
				Label grayscaleMaxLabel = new Label(gsmax, SWT.WRAP);
				grayscaleMaxLabel.setText("Maximum Scale Value : ");
				Label grayscaleMaxValue = new Label(gsmax, SWT.CENTER);
				grayscaleMaxValue.setLayoutData(new RowData(50, 12));
				if (imageRGB.getRedScaleMax() == imageRGB.getGreenScaleMax() && 
						imageRGB.getGreenScaleMax() == imageRGB.getBlueScaleMax()) {
					grayscaleMaxValue.setText(numFormat.format(imageRGB.getRedScaleMax()));
				} else {
					grayscaleMaxValue.setText("0.000");
				}
				grayscaleMaxScaleValueSlider = getInitializedSlider(grayscaleGroup, grayscaleMaxValue);		
				
				Composite gsfe = new Composite(grayscaleGroup, SWT.NONE);
				gsfe.setLayout(new RowLayout(SWT.HORIZONTAL));
				grayscaleFlipButton = new Button(gsfe, SWT.CHECK);
				grayscaleFlipButton.setText("Flip");
				grayscaleFlipButton.addSelectionListener(new ValueChangeListener());
				// Is checked only when all three colors are flipped; otherwise it starts
				// unchecked. The Equalize box below follows the same rule.
				if (imageRGB.getRedFlip() && imageRGB.getGreenFlip() && imageRGB.getBlueFlip()) {
					grayscaleFlipButton.setSelection(true);
				} else {
					grayscaleFlipButton.setSelection(false);
				}
				grayscaleEqualizeButton = new Button(gsfe, SWT.CHECK);
				grayscaleEqualizeButton.setText("Equalize");
				grayscaleEqualizeButton.addSelectionListener(new ValueChangeListener());
				if (imageRGB.getRedEqualize() && imageRGB.getGreenEqualize() && imageRGB.getBlueEqualize()) {
					grayscaleEqualizeButton.setSelection(true);
				} else {
					grayscaleEqualizeButton.setSelection(false);
				}
				
				// Each build starts with the RGB page on top; setModeSelection switches pages
				// afterwards.
				modeStackLayout.topControl = rgbComposite;
				modeStack.layout();

				
				Composite buttonComposite = new Composite(layerEditorGroup, SWT.NONE);
				buttonComposite.setLayout(new RowLayout(SWT.HORIZONTAL));

				applyButton = new Button(buttonComposite, SWT.PUSH);
				applyButton.setText("Apply");
				// Apply and Reset start disabled, and any edit listener enables both.
				applyButton.setEnabled(false);
				applyButton.setLayoutData(new RowData(75, 25));
				applyButton.addSelectionListener(new ApplyButtonListener());

				resetButton = new Button(buttonComposite, SWT.PUSH);
				resetButton.setText("Reset");
				resetButton.setEnabled(false);
				resetButton.setLayoutData(new RowData(75, 25));
				resetButton.addSelectionListener(new ResetButtonListener());
				
			}
			else {

				displayNotAvailableMessage(composite);
									
			}

				
		} else {
			displayNotAvailableMessage(composite);	
		}
		
	}
	


	/**
	 * Creates one radio per options row, with row[0] as its text and row[1] as its widget data.
	 * The row whose value equals defaultOption starts selected. Selecting a radio invokes
	 * updateMethod on this view with the stored value.
	 */
	private Group generateRadioGroup (Composite parent, String [][] options, final String defaultOption, final Method updateMethod) {
			Group radioGroup = new Group (parent, SWT.SHADOW_NONE);
			radioGroup.setLayout(new GridLayout(2, true));
			for (int i = 0; i < options.length; i++) {
				Button radio = new Button(radioGroup, SWT.RADIO | SWT.LEFT);
				String [] labelAndValue = options[i];
				radio.setText(labelAndValue[0]);
				radio.setData(labelAndValue[1]);
				if (labelAndValue[1].equals(defaultOption)) {
					radio.setSelection(true);
				}
				radio.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// SWT sends selection events to both the radio being deselected and the
						// one being selected. Only the now-selected one triggers the update.
						if (((Button)event.getSource()).getSelection()) {
							String value = (String) event.widget.getData();
							try {
								updateMethod.invoke(LayerEditorView.this, new Object [] {value});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
			return radioGroup;
	}
	
	private Slider getInitializedSlider(Composite parent, Label displayLabel) {
		Slider slider = new Slider(parent, SWT.HORIZONTAL);
		slider.setMinimum(0);
		// Slider keeps its default thumb of 10, so the highest reachable selection is 265 - 10 =
		// 255.
		slider.setMaximum(265);
		slider.setIncrement(1);
		try {
			// The label text comes from the locale's NumberFormat, so it is parsed with it too.
			// The cast truncates the value, so 12.700 starts the slider at 12.
			slider.setSelection((int) numFormat.parse(displayLabel.getText()).floatValue());
		} catch (ParseException e) {
			slider.setSelection(0);
		}
		slider.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Moving a slider rewrites its label as a whole number, so 128 shows as "128.000".
				// It also flags the image as changed before Apply is pressed.
				Slider slider = (Slider) e.getSource();
				displayLabel.setText(numFormat.format(slider.getSelection()));
				imageRGB.setImageChanged(true);
				applyButton.setEnabled(true);
				resetButton.setEnabled(true);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		return slider;
	}
	
	
	/**
	 * Returns a read-only, centered field 100 pixels wide and one text line high. Callers fill it
	 * from the channel list.
	 */
	private Text generateChannelSetter (Composite parent, final String buttonText, final Method updateMethod) {
		Text channelNumberText = new Text(parent, SWT.READ_ONLY | SWT.CENTER | SWT.BORDER);
		channelNumberText.setLayoutData(new RowData(100, channelNumberText.getLineHeight()));
		return channelNumberText;
	}
	
	/**
	 * Stores the value and enables Apply and Reset. The green, blue and grayscale variants below
	 * do the same for their colors.
	 */
	public void setRedScaleOption(String value) {
		System.err.println("Setting redScaleOptionValue to " + value);
		redScaleOptionValue = value;
		applyButton.setEnabled(true);
		resetButton.setEnabled(true);
	}

	public void setGreenScaleOption(String value) {
		System.err.println("Setting greenScaleOptionValue to " + value);
		greenScaleOptionValue = value;
		applyButton.setEnabled(true);
		resetButton.setEnabled(true);
	}

	public void setBlueScaleOption(String value) {
		System.err.println("Setting blueScaleOptionValue to " + value);
		blueScaleOptionValue = value;
		applyButton.setEnabled(true);
		resetButton.setEnabled(true);
	}

	public void setGrayscaleScaleOption(String value) {
		System.err.println("Setting grayscaleScaleOptionValue to " + value);
		grayscaleScaleOptionValue = value;
		applyButton.setEnabled(true);
		resetButton.setEnabled(true);
	}

	/**
	 * Is public so that Class.getMethod can find it. The list listener passes the number token,
	 * for example "12" becomes 12. A non-numeric value makes parseInt throw before the buttons are
	 * enabled.
	 */
	public void setRedChannelNumber(String value) {
		
		System.err.println("Setting redChannelNumber to " + value);
		redChannelNumber = Integer.parseInt(value);
		applyButton.setEnabled(true);
		resetButton.setEnabled(true);
	}

	public void setGreenChannelNumber(String value) {
		
		System.err.println("Setting greenChannelNumber to " + value);
		greenChannelNumber = Integer.parseInt(value);
		applyButton.setEnabled(true);
		resetButton.setEnabled(true);
	}

	public void setBlueChannelNumber(String value) {
		
		System.err.println("Setting blueChannelNumber to " + value);
		blueChannelNumber = Integer.parseInt(value);
		applyButton.setEnabled(true);
		resetButton.setEnabled(true);
	}

	public void setGrayscaleChannelNumber(String value) {
		
		System.err.println("Setting grayscaleChannelNumber to " + value);
		grayscaleChannelNumber = Integer.parseInt(value);
		applyButton.setEnabled(true);
		resetButton.setEnabled(true);
	}

	/**
	 * Is called reflectively by the mode radios. Choosing the page already on top does nothing.
	 */
	public void setModeSelection(String value) {
		
		System.err.println("Setting modeSelectionValue to " + value);
		StackLayout tempLayout = (StackLayout) modeStack.getLayout();
		if ((tempLayout.topControl.equals(grayscaleComposite) && ImageConstants.SELECT_GRAYSCALE.equals(value)) || 
			(tempLayout.topControl.equals(rgbComposite) && ImageConstants.SELECT_RGB.equals(value))) {
			// nothing – no need
		} else {
			// resetImage rebuilds every control and resets modeSelectionValue to the default, so
			// the new value has to be assigned after it. Otherwise the rebuild would overwrite it,
			// and all unapplied edits are discarded.
			resetImage();
			modeSelectionValue = value;
			StackLayout layout = (StackLayout) modeStack.getLayout();
			if (ImageConstants.SELECT_GRAYSCALE.equals(modeSelectionValue)) {
				// update stackLayout
				layout.topControl = grayscaleComposite;
				modeStack.layout();
			} else if (ImageConstants.SELECT_RGB.equals(modeSelectionValue)) {
				layout.topControl = rgbComposite;
				modeStack.layout();
			}
			// The rebuild recreated the radios with the default selected, so the radio matching
			// the chosen mode is selected again here.
			for (Control c : modeSelectionRadioGroup.getChildren()) {
				Button b = (Button) c;
				if (modeSelectionValue.equals(b.getData())) {
					b.setSelection(true);
				} else {
					b.setSelection(false);
				}
			}
		}
		
	}
	
	@Override
	public void setFocus() {
		// channelList is null when the editor showed the "not available" message on its first
		// build, and disposed after a rebuild showed it. A list with nothing selected is not
		// focused: on GTK the focus would select its first row and set that channel.
		if (channelList != null && !channelList.isDisposed() && channelList.getSelectionCount() > 0) {
			channelList.setFocus();
		}
		
	}
	
	/**
	 * Disposes only the direct children. SWT disposes a composite's descendants with it, so the
	 * whole previous control tree goes.
	 */
	private void disposeControls(Composite parent) {
		Control [] controls = parent.getChildren();
		for (int i = 0; i < controls.length; i++) {
			controls[i].dispose();
		}
	}
	
	private void displayNotAvailableMessage(Composite parent) {
		disposeControls(parent);
		// The channel list, buttons and sliders are disposed with the rest, and their fields keep
		// referring to the disposed widgets.
		Text msg = new Text(parent, SWT.READ_ONLY);
		msg.setText("Layer Editor is not available");
	}
	
	@Override
	public void	partActivated(IWorkbenchPartReference partRef) {
		// Rebuilds only when an ImageViewRGB other than the bound one becomes active. The
		// rebuild's search prefers the active part, so it binds to the newly activated view.
		// Activating the bound view, or any other kind of part, changes nothing.
		if (ImageViewRGB.ID.equals(partRef.getId())) {
			if (partRef.getPart(false) != imageViewRGB) {
				disposeControls(composite);
				createLayerEditorControls(composite);
				composite.layout();
				scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		}
	}
	
	@Override
	public void	partClosed(IWorkbenchPartReference partRef) {
		if (ImageViewRGB.ID.equals(partRef.getId())) {
			// The message replaces the controls only when the closed part is the bound view. The
			// relayout below runs for every closed part.
			if (partRef.getPart(false) == imageViewRGB) {
				displayNotAvailableMessage(composite);
			}
		}
		composite.layout();
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	@Override
	public void	partBroughtToTop(IWorkbenchPartReference partRef) {
		System.err.println("Part brought to top : " + partRef.getId());
	}
	
	@Override
	public void	partDeactivated(IWorkbenchPartReference partRef) {
	}
	
	@Override
	public void	partHidden(IWorkbenchPartReference partRef) {
	}
	
	@Override
	public void	partInputChanged(IWorkbenchPartReference partRef) {
		System.err.println("Part part input changed : " + partRef.getId());
	}
	
	@Override
	public void	partOpened(IWorkbenchPartReference partRef) {
	}
	
	@Override
	public void	partVisible(IWorkbenchPartReference	partRef) {
	}
	
	/**
	 * Marks the image as changed and enables Apply and Reset when a Flip or Equalize box is
	 * toggled.
	 */
	private class ValueChangeListener implements SelectionListener {
		@Override
		public void widgetSelected(SelectionEvent e) {
			Button button = (Button) e.getSource();
			if (button == grayscaleEqualizeButton || button == grayscaleFlipButton) {
				// Without a grayscale channel, toggling a grayscale box still changes its check
				// mark, but the image is not flagged and the buttons stay as they are.
				if (grayscaleChannelNumber < 0) {
					// TODO : display error
					return;
				}
			}
			imageRGB.setImageChanged(true);
			applyButton.setEnabled(true);
			resetButton.setEnabled(true);
		}
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}

    private class ApplyButtonListener implements SelectionListener {
        @Override
        public void widgetSelected(SelectionEvent e) {
        	// An image shown through a LUT is switched to RGB display first, so the channel
        	// settings below take effect.
        	if (imageRGB instanceof ImageGlider) {
        		ImageGlider imageGlider = (ImageGlider) imageRGB;
        		if (imageGlider.isLUTDisplay()) {
        			imageGlider.setRGBDisplay();
        			imageRGB.setImageChanged(true);
        		}
        	}
            if (ImageConstants.SELECT_GRAYSCALE.equals(modeSelectionValue)) {
            	
            	// Grayscale mode copies one set of flip, equalize and scale values into all three
            	// colors. The scale values are the sliders' whole-number selections from 0 to 255.
            	imageRGB.setRedFlip(grayscaleFlipButton.getSelection());
		    	imageRGB.setRedEqualize(grayscaleEqualizeButton.getSelection());
		    	imageRGB.setGreenFlip(grayscaleFlipButton.getSelection());
		    	imageRGB.setGreenEqualize(grayscaleEqualizeButton.getSelection());
		    	imageRGB.setBlueFlip(grayscaleFlipButton.getSelection());
		    	imageRGB.setBlueEqualize(grayscaleEqualizeButton.getSelection());

            	imageRGB.setRedScaleMax(grayscaleMaxScaleValueSlider.getSelection());
            	imageRGB.setRedScaleMin(grayscaleMinScaleValueSlider.getSelection());
            	imageRGB.setGreenScaleMax(grayscaleMaxScaleValueSlider.getSelection());
            	imageRGB.setGreenScaleMin(grayscaleMinScaleValueSlider.getSelection());
            	imageRGB.setBlueScaleMax(grayscaleMaxScaleValueSlider.getSelection());
            	imageRGB.setBlueScaleMin(grayscaleMinScaleValueSlider.getSelection());
            	// The image is flagged as changed when the grayscale channel differs from its
            	// current green channel.
            	if (imageRGB.getGreenChan() != grayscaleChannelNumber || imageRGB.getImageChanged()) {
            		imageRGB.setImageChanged(true);
            	}
            	// Without a chosen grayscale channel the image keeps its channels.
            	if (grayscaleChannelNumber >= 0) {
        			imageRGB.setRedChan(grayscaleChannelNumber);
        			imageRGB.setGreenChan(grayscaleChannelNumber);
        			imageRGB.setBlueChan(grayscaleChannelNumber);
            	}
            }
            else if (ImageConstants.SELECT_RGB.equals(modeSelectionValue)) {
            	
            	imageRGB.setRedFlip(redFlipButton.getSelection());
		    	imageRGB.setRedEqualize(redEqualizeButton.getSelection());
		    	imageRGB.setGreenFlip(greenFlipButton.getSelection());
		    	imageRGB.setGreenEqualize(greenEqualizeButton.getSelection());
		    	imageRGB.setBlueFlip(blueFlipButton.getSelection());
		    	imageRGB.setBlueEqualize(blueEqualizeButton.getSelection());

            	imageRGB.setRedScaleMax(redMaxScaleValueSlider.getSelection());
            	imageRGB.setRedScaleMin(redMinScaleValueSlider.getSelection());
            	imageRGB.setGreenScaleMax(greenMaxScaleValueSlider.getSelection());
            	imageRGB.setGreenScaleMin(greenMinScaleValueSlider.getSelection());
            	imageRGB.setBlueScaleMax(blueMaxScaleValueSlider.getSelection());
            	imageRGB.setBlueScaleMin(blueMinScaleValueSlider.getSelection());
            	// The image is flagged as changed if any color's channel differs from the one
            	// chosen here. All three channels are then written unconditionally.
            	if (imageRGB.getRedChan() != redChannelNumber ||
            		imageRGB.getGreenChan() != greenChannelNumber ||
            		imageRGB.getBlueChan() != blueChannelNumber || imageRGB.getImageChanged()) {
            		imageRGB.setImageChanged(true);
            	}
        		imageRGB.setRedChan(redChannelNumber);
        		imageRGB.setGreenChan(greenChannelNumber);
        		imageRGB.setBlueChan(blueChannelNumber);
            }
           
            // The image is recomputed after every setter has run. Then the bound view is activated
            // and repainted. A mode matching neither page skips both branches, but still reaches
            // this update.
            imageRGB.updateImage();
            
            getSite().getWorkbenchWindow().getActivePage().activate(imageViewRGB);
            imageViewRGB.repaintView();
            
            // Both buttons are disabled again until the next edit.
            applyButton.setEnabled(false);
			resetButton.setEnabled(false);
			
	System.out.println("red "+redChannelNumber);
	System.out.println("green "+greenChannelNumber);
	System.out.println("blue "+blueChannelNumber);
	System.out.println("gray "+grayscaleChannelNumber);
	
	System.out.println("flip: red "+redFlipButton.getSelection());
	System.out.println("flip: green "+greenFlipButton.getSelection());
	System.out.println("flip: blue "+blueFlipButton.getSelection());
	System.out.println("flip: gray "+grayscaleFlipButton.getSelection());
	
	System.out.println("Eq: red "+redEqualizeButton.getSelection());
	System.out.println("Eq: green "+greenEqualizeButton.getSelection());
	System.out.println("Eq: blue "+blueEqualizeButton.getSelection());
	System.out.println("Eq: gray "+grayscaleEqualizeButton.getSelection());
	
	System.out.println("Red slider max "+redMaxScaleValueSlider.getSelection()+" min "+redMinScaleValueSlider.getSelection());
	System.out.println("Green slider max "+greenMaxScaleValueSlider.getSelection()+" min "+greenMinScaleValueSlider.getSelection());
	System.out.println("Blue slider max "+blueMaxScaleValueSlider.getSelection()+" min "+blueMinScaleValueSlider.getSelection());
	System.out.println("Gray slider max "+grayscaleMaxScaleValueSlider.getSelection()+" min "+grayscaleMinScaleValueSlider.getSelection());
			
			
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }

	}
    
    private class ResetButtonListener implements SelectionListener {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Discards unapplied edits by rebuilding the controls from the image's current
			// settings.
			resetImage();
		}
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
    }
    
    private void resetImage() {
    	disposeControls(composite);
    	// Activating the bound view makes it the active part, so the rebuild's search stops at it.
    	// Its partActivated callback also sees the bound view, so it triggers no second rebuild.
    	getSite().getWorkbenchWindow().getActivePage().activate(imageViewRGB);
		createLayerEditorControls(composite);
		composite.layout();
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// These refer to the buttons just created by the rebuild, which already start disabled.
		applyButton.setEnabled(false);
		resetButton.setEnabled(false);
    }

	
}
