/*
 * Lets the user pick one channel of the glider image shown in an ImageViewRGB and a color map from
 * the shared ImageGlider.mLUTMap registry, previews the map as swatches with labels or value
 * ranges, and applies it to the image. createPartControl finds the image view, builds the channel
 * and color map groups, and fills both lists. The selection listeners then keep currentChannel,
 * currentGliderLUT and the range fields in step, and the apply button pushes them into the
 * ImageGlider. As a page part listener, the view rebuilds itself when another image view is
 * activated and shows a placeholder when its own image view closes or no glider image is open.
 */
package edu.gallalin.itsc.ivics;

import edu.gallalin.itsc.gliderobject.GliderChannel;
import edu.gallalin.itsc.gliderobject.GliderLUT;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * View for choosing a color bar / lookup table and applying it to a channel of a glider image
 */

public class ColorMapView extends ViewPart implements IPartListener2 {
	
	public static final String ID = "ColorMapView.view";
    private Composite parentComposite = null;
    
    /**
     * The image view whose image this view edits; partActivated and partClosed compare part
     * references against it to tell a different or closed view from this one.
     */
    private ImageViewRGB imageViewRGB = null;
	/**
	 * Channels of the glider image keyed by channel number; each key becomes the prefix of a
	 * channel list entry.
	 */
	Map<Integer,GliderChannel> channelMap = null;
    private ImageRGB imageRGB = null;
    /**
     * Taken once at construction and used only as the parent shell of the file dialog.
     */
    private Shell curActiveShell = null;
      
    // Channel list related data
    private List channelList = null;
    
    // Color bar / Lookup table list related data
    private Button applyMapButton;
    private List colorBarLUTList = null;
    private Table colorTable = null;
    private Label colorMapLabel;
    
    /* Current LUT details */
	private GliderLUT currentGliderLUT = null;
	/**
	 * Channel number parsed from the selected channel list entry, -1 until the user picks one;
	 * used as the key into the glider object's channels and passed to setLUTChan.
	 */
	private int currentChannel = -1;
	/**
	 * rangeMin, rangeMax and rangeIncrement are set only by findRangeIncrement for LinearRange
	 * maps. They describe equal buckets, one per LUT entry.
	 */
	private float rangeMax;
	private float rangeMin;
	private float rangeIncrement;
    
    
    public ColorMapView() {
        curActiveShell = Display.getDefault().getActiveShell();
    }

    /**
     * Registers this view as a part listener on the active page so the part callbacks below are
     * delivered; dispose removes it again.
     */
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
        getSite().getWorkbenchWindow().getActivePage().addPartListener(this);
    }
    
    public void dispose() {
        super.dispose();
        getSite().getWorkbenchWindow().getActivePage().removePartListener(this);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {
    	
    	// If several ImageViewRGB references exist, the active one wins, else the last one in the
    	// page's order. getPart(false) does not restore a view that is not yet instantiated, and
    	// such a reference is skipped.
    	for (IViewReference viewRef : getSite().getWorkbenchWindow().getActivePage().getViewReferences()) {
    		if (viewRef != null && ImageViewRGB.ID.equals(viewRef.getId()) && viewRef.getPart(false) != null) {
    			imageViewRGB = (ImageViewRGB) viewRef.getPart(false);
    			imageRGB = imageViewRGB.getImage();
    			if (imageViewRGB == getSite().getWorkbenchWindow().getActivePage().getActivePart()) {
    				break;
    			}
			}
		}
    	
        // Stored before the early return so rebuildPartControl and partClosed still have a parent
        // even when only the placeholder is shown.
        parentComposite = parent;
    	// Only ImageGlider images carry channels and LUT state, so no image view or any other
    	// image type gets the placeholder and no controls are built.
    	if (imageRGB == null || !(imageRGB instanceof ImageGlider)) {
            displayNotAvailableMessage(parent);
            return;
        }
    	// Must be set before createChannelControl, which sizes the channel list from this map's
    	// key count.
    	channelMap = ((ImageGlider) imageRGB).getChannels();
		
        parent.setLayout(new FillLayout());

        // create scrolled composite        
        ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setLayout(new FillLayout());
        Composite composite = new Composite(scrolledComposite, SWT.NONE);
        composite.setLayout(new GridLayout(1, true));
                
        // create controls
		createChannelControl(composite);
		// Also creates applyMapButton, which must exist before it is disabled at the end of this
		// method.
		createColorMapControl(composite);
        
        // hook up scrolled composite to composite
        scrolledComposite.setContent(composite);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        // The minimum size is taken after all controls exist, so the scroll bars appear once the
        // view is smaller than its natural content.
        scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        
        /* Fill the data for the Channel list */
    	for (Integer key:channelMap.keySet()) {
    		GliderChannel ch = channelMap.get(key);
			// Entries read like "3)     Temp"; ChannelListSelectionListener splits on ')' and
			// spaces to recover the key, so this format and that parsing must change together.
			channelList.add(key + ")     " + ch.getChannelLabel());
		}
    	
    	/* Populate the Color Bar / LUT List */
    	populateColorBarLUTList();
    	
    	/* Disable the 'Apply Map' button until the user takes an action */
    	applyMapButton.setEnabled(false);
    }
    
    
    /* Populate the Channels and related controls */
    private void createChannelControl(Composite composite) {
    
        // channel list group
        Group channelListGroup = new Group(composite, SWT.NONE);
        channelListGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        channelListGroup.setLayout(new GridLayout(1, true));
        Label channelLabel = new Label(channelListGroup, SWT.NONE);
        channelLabel.setText("Channels available : ");
        channelLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        channelList = new List(channelListGroup, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData chListLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        
        // Worked example: 12 channels give min(9, 11) = 9 rows; 3 channels give min(9, 2) = 2,
        // raised to 4.
        int chCount = Math.min(9, channelMap.keySet().size()-1); // show at most 9 rows. The user can scroll if there are more
        chCount = Math.max(4, chCount); // show at least 4 rows even if there are fewer channels
        chListLayoutData.heightHint = channelList.getItemHeight() * chCount; 
        channelList.setLayoutData(chListLayoutData);
        channelList.addSelectionListener(new ChannelListSelectionListener());
    	
    }
    
    /* Create the Color Map Controls */
    private void createColorMapControl(Composite composite) {    

        // ColorBar / LUT list group
    	
        Group colorMapGroup = new Group(composite, SWT.NONE);
        colorMapGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        colorMapGroup.setLayout(new GridLayout(1, true));
    	
        Label channelLabel = new Label(colorMapGroup, SWT.NONE);
        channelLabel.setText("Color bars / Lookup tables : ");
        channelLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        
        colorBarLUTList = new List(colorMapGroup, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData colorBarLUTLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Fixed height regardless of how many color maps are loaded; more entries scroll.
        colorBarLUTLayoutData.heightHint = colorBarLUTList.getItemHeight() * 9; // space for max of 9 entries        
        colorBarLUTList.setLayoutData(colorBarLUTLayoutData);
        colorBarLUTList.addSelectionListener(new ColorBarLUTListSelectionListener());

        // Load from file button
        Button loadFileButton = new Button(colorMapGroup, SWT.NONE);
        loadFileButton.setText("Load from file");
        loadFileButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        loadFileButton.addSelectionListener(new LoadFileButtonSelectionListener()); 
        
        // Its text is replaced with the selected map's title in populateLUTList.
        colorMapLabel = new Label(colorMapGroup, SWT.NONE);
        colorMapLabel.setText("Color Map : ");
        colorMapLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        
        // Create the table 
        colorTable = new Table(colorMapGroup, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

        // Show grid lines and headers
        colorTable.setLinesVisible(true);
        colorTable.setHeaderVisible(true);
                
        // Set the layout data
        GridData colorTableLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        colorTableLayoutData.heightHint = colorTable.getItemHeight() * 8; // space for max of 8 entries
        colorTable.setLayoutData(colorTableLayoutData);
        // Column 0 holds the color swatch image and column 1 the label text; populateLUTList
        // writes to these indices and repacks both.
        TableColumn colColor = new TableColumn(colorTable, SWT.NONE);
        colColor.setText("Color");
        colColor.pack();
        TableColumn colLabel = new TableColumn(colorTable, SWT.NONE);
        colLabel.setText("Label/Range");
        colLabel.pack();
        colorTable.pack();

        // Button group
        Group buttonGroup = new Group(composite, SWT.NONE);
        buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        buttonGroup.setLayout(new GridLayout(1, true));        
        
        // Apply Color Map button
        applyMapButton = new Button(buttonGroup, SWT.NONE);
        applyMapButton.setText("Apply Color Map");
        applyMapButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        applyMapButton.addSelectionListener(new ApplyMapButtonSelectionListener());
    }
    
    /* Populate the Color Bar / LUT List */
    private void populateColorBarLUTList() {
    	
    	// Clearing first lets this run again after a file load without duplicating titles. It also
    	// clears the list's selection.
    	colorBarLUTList.removeAll();
    	
    	// The list shows each map's title in key set order, and populateLUTList passes the
    	// selected title back to getLut, so selection relies on titles matching the map keys.
    	Collection<String> lutKeys = ImageGlider.mLUTMap.getLutMap().keySet();
    	for (Iterator<String> itr = lutKeys.iterator(); itr.hasNext();) {
			GliderLUT gliderLUT = ImageGlider.mLUTMap.getLut(itr.next());		
			colorBarLUTList.add(gliderLUT.getTitle());
		}
    }

    
    /**
     * Checks the channel first, then the map, and returns false after showing one error dialog for
     * the first missing choice.
     */
    private boolean validate() {
    	
    	/* Ensure a channel has been selected */
    	if(channelList.getSelectionIndex() == -1) {    		
    		MessageDialog dlg = new MessageDialog(
    				Display.getDefault().getActiveShell(),
    				"Missing channel selection",
    				null,
    				"Please choose one of the available channels",
    				MessageDialog.ERROR,
    				new String[] {"OK"},
    				0);
    		dlg.open();
    		
    		return false;
    	}
    	
    	/* Ensure a color bar / LUT has been selected */
    	if(colorBarLUTList.getSelectionIndex() == -1) {    		
    		MessageDialog dlg = new MessageDialog(
    				Display.getDefault().getActiveShell(),
    				"Missing Color Bar / LUT selection",
    				null,
    				"Please choose one of the available color bars or lookup tables",
    				MessageDialog.ERROR,
    				new String[] {"OK"},
    				0);
    		dlg.open();
    		
    		return false;
    	}
    		
    	return true;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus() {
        // stub
    }
    
    // rebuild all controls of the view
    public void rebuildPartControl() {
        // Recreating the controls repeats the image view search in createPartControl, so the
        // currently active image view and its channels are picked up. Selections are lost.
        // layout() sizes the new children.
        disposeControls(parentComposite);
        createPartControl(parentComposite);
        parentComposite.layout();
    }
    
    /**
     * Only direct children are disposed; SWT disposes their descendants along with them.
     */
    private void disposeControls(Composite parent) {
        Control[] controls = parent.getChildren();
        for (int i = 0; i < controls.length; i++) {
            controls[i].dispose();
        }
    }
    
    /* (non-Javadoc)
     *  Display not available message on the view
     */
    private void displayNotAvailableMessage(Composite parent) {
        // Clears any built controls first so the message can replace a full view, as partClosed
        // requires.
        disposeControls(parent);
        
        parent.setLayout(new RowLayout());
        Text msg = new Text(parent, SWT.READ_ONLY);
        msg.setText("BandMathView is not available");
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partActivated(IWorkbenchPartReference partRef) {
        // Rebuilds only when an image view other than the tracked one is activated. Reactivating
        // the same view, which the apply button itself does, keeps the current selections.
        if (ImageViewRGB.ID.equals(partRef.getId()) &&  partRef.getPart(false) != imageViewRGB) {
            rebuildPartControl();
        }           
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener2#partBroughtToTop(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partBroughtToTop(IWorkbenchPartReference partRef) {
        // stub      
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener2#partClosed(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partClosed(IWorkbenchPartReference partRef) {   
        // Only the closing of the tracked image view swaps in the placeholder; layout still runs
        // for every closed part.
        if (ImageViewRGB.ID.equals(partRef.getId())  &&  partRef.getPart(false) == imageViewRGB) {
            displayNotAvailableMessage(parentComposite);
        }
        parentComposite.layout();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener2#partDeactivated(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partDeactivated(IWorkbenchPartReference partRef) {
        // stub    
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener2#partOpened(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partOpened(IWorkbenchPartReference partRef) {
        // stub    
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener2#partHidden(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partHidden(IWorkbenchPartReference partRef) {
        // stub      
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partVisible(IWorkbenchPartReference partRef) {
        // stub
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partInputChanged(IWorkbenchPartReference partRef) {
        // stub      
    }
    
        
    /**
     * Acts only for LinearRange maps with a channel selected, otherwise leaving the previous range
     * values. Reads the channel histogram's min and max, and falls back to the channel's own min
     * and max when the histogram holds no pixels. Requires currentGliderLUT to be non-null.
     */
    private void findRangeIncrement() {
    	// the range can only be computed once a channel is selected
    	if(currentGliderLUT.getType().equals(GliderLUT.LinearRange) && channelList.getSelectionIndex() != -1){    		
    		ImageGlider imgGlider = (ImageGlider)imageRGB;
    		if(imgGlider.getGliderObject().getChannels().get(currentChannel).getChannelHistogram().getNumPixels() == 0){
    			rangeMin = imgGlider.getGliderObject().getChannels().get(currentChannel).getMin();
    			rangeMax = imgGlider.getGliderObject().getChannels().get(currentChannel).getMax();
    		} else {
    			rangeMin = imgGlider.getGliderObject().getChannels().get(currentChannel).getChannelHistogram().getMin();
    			rangeMax = imgGlider.getGliderObject().getChannels().get(currentChannel).getChannelHistogram().getMax();
    		}
    		// Worked example: min 2.0, max 10.0 and 4 entries give an increment of 2.0, so the
    		// buckets are 2->4, 4->6, 6->8 and 8->10.
    		rangeIncrement = (this.rangeMax - this.rangeMin)/currentGliderLUT.getLUTEntryCount();	    	    
    	}
    }
    
    
    /* Populate the LUT List based on the user's color map selection */
    private void populateLUTList() {
    	
    	// Called only after a selection in the color map list, so index 0 exists.
    	String sel = colorBarLUTList.getSelection()[0];
    	currentGliderLUT = ImageGlider.mLUTMap.getLut(sel);
    	
    	colorMapLabel.setText(new String(currentGliderLUT.getTitle()));
    	colorMapLabel.pack(true);
    	colorMapLabel.redraw();
        
    	// Old rows are removed before the entries of the newly selected map are added.
    	colorTable.removeAll();
    	
    	// Must run before the loop because the LinearRange labels read rangeMin and
    	// rangeIncrement.
    	findRangeIncrement();
        
        for(int i=0; i< currentGliderLUT.getLUTEntryCount(); i ++) {
        
        	GliderLUT.GliderLUTEntry gliderLUTEntry = currentGliderLUT.getLUTEntry(i);
    		TableItem item = new TableItem(colorTable, SWT.NULL);
    		
        	Display disp = Display.getDefault();
        	Image img = new Image(disp,20,20);
        	GC gc = new GC(img);
        	
        	// Each component is rescaled from the map's colorMin..colorMax into 0..255 and
        	// truncated by the cast. Example: colorMin 0, colorMax 1 and red 0.5 give (int) 127.5
        	// = 127.
        	int red = (int)(255.0 * (gliderLUTEntry.getRed() - currentGliderLUT.getColorMin())/ 
        			(currentGliderLUT.getColorMax() - currentGliderLUT.getColorMin()));
        	int green = (int)(255.0 * (gliderLUTEntry.getGreen() - currentGliderLUT.getColorMin())/ 
        			(currentGliderLUT.getColorMax() - currentGliderLUT.getColorMin()));
        	int blue = (int)(255.0 * (gliderLUTEntry.getBlue() - currentGliderLUT.getColorMin())/ 
        			(currentGliderLUT.getColorMax() - currentGliderLUT.getColorMin()));
        	gc.setBackground(new Color(disp, new RGB(red, green, blue)));
        	gc.fillRectangle(0,0,20,20);
        	gc.setForeground(disp.getSystemColor(SWT.COLOR_BLACK));
        	gc.drawRectangle(0,0,20,20);
        	gc.dispose();
        	
        	item.setImage(0,img);
        	
        	// prepare the label
        	String str = null;
        	// FixedLUT rows show "key label", and FixedRange rows show the entry's own min->max.
        	// LinearRange rows show bucket i, e.g. rangeMin 0, increment 10, i = 2 gives "20.0 ->
        	// 30.0". Any other type leaves str null.
        	if(currentGliderLUT.getType().equals(GliderLUT.FixedLUT)) { 
        		str = new String(Integer.toString(gliderLUTEntry.getKey()) +" "+gliderLUTEntry.getLabel());
        	} else if(currentGliderLUT.getType().equals(GliderLUT.FixedRange)) {
        			str = new String(Float.toString(gliderLUTEntry.getMin()) +" -> "+Float.toString(gliderLUTEntry.getMax())); 
		    } else if(currentGliderLUT.getType().equals(GliderLUT.LinearRange)){
		    	if(channelList.getSelectionIndex() == -1) {
		    		str = new String("undefined");
		    	} else
        		str = new String(Float.toString(rangeMin + i* rangeIncrement)+" -> "+Float.toString(rangeMin + (i+1)* rangeIncrement)); 
        	}
        	item.setText(1,str);
        }
        // Both columns are repacked after the rows change so they fit the widest swatch and label.
        for (int ind1 =0;ind1< 2;ind1++) {
        	colorTable.getColumn(ind1).pack();
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Inner Classes                                                         //
    ///////////////////////////////////////////////////////////////////////////
    
    
    /* Selection listener of the Channel List */
    private class ChannelListSelectionListener implements SelectionListener {
        
        public void widgetSelected(SelectionEvent e) {
        	
        	/* Get the selected entry */        	
        	String[] selection = channelList.getSelection();        	
            String selStr = selection[0];
            
            // The character class splits on runs of spaces, ')', '[', ']', '|' and the micro sign,
            // so "3)     Temp" yields "3" as the first token.
            String chNumStr = selStr.split("[ |\\)|\\[|\u00b5|\\]]+")[0];
            // Takes the text between the first ')' and any next ')', trimmed, so "3)     Temp"
            // gives "Temp"; it is only printed.
            String chLabelStr = selStr.split("\\)")[1].trim();
            
            // Throws NumberFormatException if the entry does not start with an integer key.
            currentChannel = Integer.parseInt(chNumStr);
            
            System.out.println("ch "+ chNumStr +" label "+ chLabelStr);
            
            // A selected map implies currentGliderLUT was set by populateLUTList. Only LinearRange
            // labels depend on the channel, so only they are recomputed here.
            if(colorBarLUTList.getSelectionIndex() != -1 &&
            		currentGliderLUT.getType().equals(GliderLUT.LinearRange)) {
            	findRangeIncrement();            	
            	/* Recompute the ranges if the user chose a different channel */
            	populateLUTList();   	
            }
            
            applyMapButton.setEnabled(true);
        }
        
        public void widgetDefaultSelected(SelectionEvent e) {
        	// stub
        }
    } 
    

    
    /* Selection listener of the ColorBar / LUT list */
    private class ColorBarLUTListSelectionListener implements SelectionListener {
        
        public void widgetSelected(SelectionEvent e) {        	
        	
        	// Looks up the chosen map, fills the preview table and, for LinearRange maps with a
        	// channel already chosen, computes the bucket ranges.
        	populateLUTList();        	
        	applyMapButton.setEnabled(true);
        }
        
        public void widgetDefaultSelected(SelectionEvent e) {
        	// stub
        }
    }
    
    
    /* Selection listener of the Load from file button */
	private class LoadFileButtonSelectionListener implements SelectionListener {
		
		/**
		 * The chosen .txt file is read into the shared LUT registry and the list is refilled,
		 * which clears its selection while currentGliderLUT keeps the earlier map. On any
		 * exception the stack trace is printed and the list stays unchanged.
		 */
		public void widgetSelected(SelectionEvent e) {
			
			FileDialog fd = new FileDialog(curActiveShell, SWT.OPEN);
			fd.setFilterExtensions(new String[]{ "*.txt" });
			fd.setFilterNames(new String[]{ "Text Files" });
			String filename = fd.open();
			
			if (filename != null) {
				try {
					ImageGlider.mLUTMap.readLUTfile(filename);
					
					/* Refresh the Color Bar / LUT List */
					populateColorBarLUTList();					
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		
		public void widgetDefaultSelected(SelectionEvent e) {
			// stub
		}
	}
    
    
    /* Selection listener of the Apply Color Map button */
	private class ApplyMapButtonSelectionListener implements SelectionListener {
		
		/**
		 * After validation, switches an RGB display to LUT display and marks the image changed, so
		 * the check below always pushes the new channel and map in that case.
		 */
		public void widgetSelected(SelectionEvent e) {
			
			/* Non empty selection */
			if(!validate())
				return;
			
			ImageGlider imgGlider = (ImageGlider)imageRGB;
			
			if(imgGlider.isRGBDisplay()){
				imgGlider.setLUTDisplay();
				imageRGB.setImageChanged(true);
			}
			
        	String[] selection = channelList.getSelection();
        	
        	// Return if nothing is selected to avoid any errors
        	if (selection.length == 0) return;	
        	
        	// Nothing to apply without a selected LUT
        	if (currentGliderLUT == null) return;
			
        	// The channel and map key are pushed only when the image changed, the channel differs
        	// or the map title differs. Example: same channel, same title and an unchanged image
        	// skip the setters but still update and repaint.
        	if (imgGlider.getImageChanged() || (imgGlider.getLUTChannelIndex() != currentChannel)||(!imgGlider.getCurrentLUTKey().equals(currentGliderLUT.getTitle()))) {
            	imgGlider.setLUTChan(currentChannel);
        		imgGlider.setCurrentLUTKey(currentGliderLUT.getTitle());
        		imgGlider.setImageChanged(true);
        		System.out.println("changed");
        	}
        	imageRGB.updateImage();
        	// Activating the tracked image view fires partActivated, which does not rebuild
        	// because it is the same part.
        	getSite().getWorkbenchWindow().getActivePage().activate(imageViewRGB);
        	imageViewRGB.repaintView();
    		
    		/* Disable the 'Apply Map' button until the user takes an action */
    		applyMapButton.setEnabled(false);
		}
		
		public void widgetDefaultSelected(SelectionEvent e) {
			// stub
		}
	}
}
