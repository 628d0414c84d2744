/*
 * Provides a workbench view for building labelled training samples on the image shown in an
 * ImageViewRGB view. When its controls are created it finds that image view, and if the image is
 * an ImageGlider it edits the image's own class-to-samples map in place. Every add or delete
 * therefore changes the image's data, and is mirrored onto the canvas through the view's
 * addSample, removeSample and refreshCanvas. The class combo, sample list, class index and pixel
 * count are refilled from that map whenever the selected class changes. As a part listener it
 * rebuilds itself when a different image view is activated, and shows a placeholder when its own
 * image view is closed.
 */
package edu.gallalin.itsc.ivics.sample;

import edu.gallalin.itsc.ivics.ImageGlider;
import edu.gallalin.itsc.ivics.ImageRGB;
import edu.gallalin.itsc.ivics.ImageViewRGB;
import edu.gallalin.itsc.ivics.RegionOfInterest;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * Registered as a part listener in init and removed in dispose, so it can follow which image view
 * it is editing.
 */
public class SampleSelectView extends ViewPart implements IPartListener2 {
    public static final String ID = "SampleSelectView.view";
        
    /**
     * Parent handed to createPartControl, kept so rebuildPartControl and the part-listener
     * callbacks can dispose and recreate its children.
     */
    private Composite parentComposite = null;
    /**
     * Image view found by createPartControl; every sample change is pushed to it so the canvas
     * matches sampleMap.
     */
    private ImageViewRGB imageViewRGB = null;
    private ImageRGB imageRGB = null;
    
    /**
     * Shell active when the view was constructed, used as parent of the message dialogs; the
     * new-class input dialog uses the parent composite's shell instead.
     */
    private Shell curActiveShell = null;
    
    /**
     * Read-only combo, so getText returns the selected item, which is the key used to look up the
     * current class in sampleMap. It can hold a class that has no map entry yet: a new class gets
     * one only when its first sample is added.
     */
    private Combo sampleClassCombo = null;
    /**
     * Shows the class index of the current class, read from its first sample; blank when the class
     * has no samples.
     */
    private Text sampleClassIndexText = null;
    private Button newClassButton = null;
    private Button deleteClassButton = null;
    private Button clearClassButton = null;
    
    /**
     * Holds display labels in the same order as the current class's list in sampleMap; the
     * selection listener uses list indices directly on that list, so the two must stay aligned.
     */
    private List sampleList = null;
    private Button addSampleButton = null;
    private Button deleteSampleButton = null;
    private Button clearSampleButton = null;
    private Button autoAddSampleButton = null;
    
    /**
     * Sum of width times height over the current class's samples, recomputed by
     * updateSamplePixelCount.
     */
    private Text samplePixelCount = null;
    
    /**
     * Live reference to the image's sample map, not a copy; stays null when no ImageGlider was
     * found.
     */
    private Map<String, ArrayList<GliderSample>> sampleMap = null;
    
    public SampleSelectView() {
        // Captured once here, so dialogs keep using this shell even if another shell becomes
        // active later.
        this.curActiveShell = Display.getDefault().getActiveShell();
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
        // The listener is added to the page active at init; dispose removes it from whichever page
        // is active then.
        getSite().getWorkbenchWindow().getActivePage().addPartListener(this);
    }
    
    @Override
    public void dispose() {
        super.dispose();
        getSite().getWorkbenchWindow().getActivePage().removePartListener(this);
        // Clear every highlight before closing so no sample stays marked on the image canvas.
        // Without a glider image there is no sample map and no image view to clean up.
        if(this.sampleMap != null && !this.sampleMap.isEmpty()) {
            for(ArrayList<GliderSample> classSamples : this.sampleMap.values()) {
                for(GliderSample s : classSamples) {
                    s.activatePart(false);
                }
            }
        }
        if(this.imageViewRGB != null) {
            this.imageViewRGB.refreshCanvas();
            this.imageViewRGB.cancelCommand(false);
        }
    }
    
    @Override
    public void createPartControl(Composite parent) {
        // Scans the open views of the active page for an image view whose part already exists.
        IWorkbenchPage wPage = getSite().getWorkbenchWindow().getActivePage();
        IViewReference[] viewRefs = wPage.getViewReferences();
        for(IViewReference viewRef : viewRefs) {
            // If several references match, the active one wins, else the last one. getPart(false)
            // does not create a part that has not been created yet, and such a reference is skipped.
            if(viewRef != null && ImageViewRGB.ID.equals(viewRef.getId()) && viewRef.getPart(false) != null) {
                this.imageViewRGB = (ImageViewRGB)viewRef.getPart(false);
                this.imageRGB = this.imageViewRGB.getImage();
                if(this.imageViewRGB == wPage.getActivePart()) {
                    break;
                }
            }
        }
        
        this.parentComposite = parent;
        // Only an ImageGlider carries a sample map; no image view, or any other image type, gets
        // the placeholder text instead.
        if(this.imageRGB != null && this.imageRGB instanceof ImageGlider) {
            this.sampleMap = ((ImageGlider)this.imageRGB).getGliderSampleMap().getMapReference();
            parent.setLayout(new FillLayout());
            ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
            scrolledComposite.setLayout(new FillLayout());

            Composite composite = new Composite(scrolledComposite, SWT.NONE);
            composite.setLayout(new GridLayout(1, true));

            // Create sample class combo box
            createSampleClassControl(composite);

            // Create sample list box
            createSampleListControl(composite);

            // Create number of pixels text
            createSamplePixelCountControl(composite);

            // Minimum size comes from the content's preferred size, so scroll bars appear once the
            // view is smaller than that, while the expand flags let the content stretch when there
            // is room.
            scrolledComposite.setContent(composite);
            scrolledComposite.setExpandHorizontal(true);
            scrolledComposite.setExpandVertical(true);
            scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

            // Classes appear in the map's iteration order and the first is selected, which also
            // fills the sample list, class index and pixel count for it.
            if(!this.sampleMap.isEmpty()) {
                for(String label : this.sampleMap.keySet()) {
                    this.sampleClassCombo.add(label);
                }
                this.sampleClassCombo.select(0);
                updateSampleListForClassSelection();
            }
        }
        else {
            displayNotAvailableMessage(parent);
        }
    }
    
    /**
     * Builds a three-column grid: a label spanning two columns beside the index caption, then the
     * combo spanning two columns beside the index field, then one row of New, Delete and Clear
     * buttons across all three columns.
     */
    private void createSampleClassControl(Composite parent) {
        Group sampleClassGroup = new Group(parent, SWT.NONE);
        sampleClassGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        sampleClassGroup.setLayout(new GridLayout(3, false));
        
        Label sampleClassLabel = new Label(sampleClassGroup, SWT.NONE);
        sampleClassLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        sampleClassLabel.setText("Sample Class : ");
        
        Label classIndexLabel = new Label(sampleClassGroup, SWT.NONE);
        classIndexLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        classIndexLabel.setText("Class Index");
        
        this.sampleClassCombo = new Combo(sampleClassGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        this.sampleClassCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        this.sampleClassCombo.addSelectionListener(new SampleClassComboSelectionListener());
        
        this.sampleClassIndexText = new Text(sampleClassGroup, SWT.READ_ONLY | SWT.BORDER);
        this.sampleClassIndexText.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        this.sampleClassIndexText.setTextLimit(2);
        
        Composite sampleClassButtonGroup = new Composite(sampleClassGroup, SWT.NONE);
        sampleClassButtonGroup.setLayout(new GridLayout(3, true));
        sampleClassButtonGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        
        this.newClassButton = new Button(sampleClassButtonGroup, SWT.NONE);
        this.newClassButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        this.newClassButton.setText("New");
        this.newClassButton.addSelectionListener(new NewClassButtonListener());
        
        this.deleteClassButton = new Button(sampleClassButtonGroup, SWT.NONE);
        this.deleteClassButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        this.deleteClassButton.setText("Delete");
        this.deleteClassButton.addSelectionListener(new DeleteClassButtonListener());
        
        this.clearClassButton = new Button(sampleClassButtonGroup, SWT.NONE);
        this.clearClassButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        this.clearClassButton.setText("Clear");
        this.clearClassButton.addSelectionListener(new ClearClassButtonListener());
    }
    
    /**
     * Builds a group of three equal columns: the caption and the multi-select list each span all
     * three, then Add, Delete and Clear take one column each.
     */
    private void createSampleListControl(Composite parent) {
        Group sampleListGroup = new Group(parent, SWT.NONE);
        sampleListGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        sampleListGroup.setLayout(new GridLayout(3, true));
        
        Label sampleListLabel = new Label(sampleListGroup, SWT.NONE);
        sampleListLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        sampleListLabel.setText("Sample List : ");
        
        this.sampleList = new List(sampleListGroup, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData sampleListGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
        // Height hint of nine item heights keeps about nine labels visible before the list
        // scrolls.
        sampleListGridData.heightHint = this.sampleList.getItemHeight() * 9;
        this.sampleList.setLayoutData(sampleListGridData);
        this.sampleList.addSelectionListener(new SampleListSelectionListener());
        
        this.addSampleButton = new Button(sampleListGroup, SWT.NONE);
        this.addSampleButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        this.addSampleButton.setText("Add");
        this.addSampleButton.addSelectionListener(new AddSampleButtonListener());
        
        this.deleteSampleButton = new Button(sampleListGroup, SWT.NONE);
        this.deleteSampleButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        this.deleteSampleButton.setText("Delete");
        this.deleteSampleButton.addSelectionListener(new DeleteSampleButtonListener());
        
        this.clearSampleButton = new Button(sampleListGroup, SWT.NONE);
        this.clearSampleButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        this.clearSampleButton.setText("Clear");
        this.clearSampleButton.addSelectionListener(new ClearSampleButtonListener());
    }
    
    /**
     * Two-column row of caption and read-only count, starting at 0 until a class with samples is
     * selected.
     */
    private void createSamplePixelCountControl(Composite parent) {
        Group samplePixelCountGroup = new Group(parent, SWT.NONE);
        samplePixelCountGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        samplePixelCountGroup.setLayout(new GridLayout(2, false));
        
        Label pixelCountLabel = new Label(samplePixelCountGroup, SWT.NONE);
        pixelCountLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        pixelCountLabel.setText("Total pixels sampled : ");
        
        this.samplePixelCount = new Text(samplePixelCountGroup, SWT.READ_ONLY);
        this.samplePixelCount.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.samplePixelCount.setText("0");
    }
    
    @Override
    public void setFocus() {
    }
    
    /**
     * Disposes every child and runs createPartControl again, which rescans the page for an image
     * view; layout is needed so the new children get sized and shown.
     */
    public void rebuildPartControl() {
        disposeControls(this.parentComposite);
        createPartControl(this.parentComposite);
        this.parentComposite.layout();
    }
    
    /**
     * Disposes each direct child; grandchildren go with their parent.
     */
    private void disposeControls(Composite parent) {
        Control[] controls = parent.getChildren();
        for(int i = 0; i < controls.length; i++) {
            controls[i].dispose();
        }
    }
    
    /**
     * Discards whatever controls are present and replaces them with a single read-only line in a
     * row layout.
     */
    private void displayNotAvailableMessage(Composite parent) {
        disposeControls(parent);
        parent.setLayout(new RowLayout());
        Text msg = new Text(parent, SWT.READ_ONLY);
        msg.setText("BandMathView is not available");
    }
    
    /**
     * Methods used by IPartListener2
     */
    public void partActivated(IWorkbenchPartReference partRef) {
        // Rebuild only when an image view other than the one being edited becomes active;
        // reactivating the same view keeps the current controls and selection.
        if(ImageViewRGB.ID.equals(partRef.getId())) {
            if(partRef.getPart(false) != this.imageViewRGB) {
                rebuildPartControl();
            }
        }
    }
    public void partBroughtToTop(IWorkbenchPartReference partRef) { }
    public void partClosed(IWorkbenchPartReference partRef) {
        if(ImageViewRGB.ID.equals(partRef.getId())) {
            // Shows the placeholder only when the closed view is the one this view edits; other
            // closed parts leave the controls as they are, though layout runs for every closed
            // part.
            if(partRef.getPart(false) == this.imageViewRGB) {
                displayNotAvailableMessage(this.parentComposite);
            }
        }
        this.parentComposite.layout();
    }
    public void partDeactivated(IWorkbenchPartReference partRef) { }
    public void partHidden(IWorkbenchPartReference partRef) { }
    public void partInputChanged(IWorkbenchPartReference partRef) { }
    public void partOpened(IWorkbenchPartReference partRef) { }
    public void partVisible(IWorkbenchPartReference partRef) { }
    
    /**
     * Removes samples of the current class by display label: for each label the first sample with
     * that label is dropped from the map's list and from the image view, then the matching list
     * item is removed, and the pixel count is recomputed once at the end.
     */
    private void deleteSamples(String[] sampleLabels) {
        String sampleClass = this.sampleClassCombo.getText();
        ArrayList<GliderSample> sList = this.sampleMap.get(sampleClass);
        for(String sampleLabel : sampleLabels) {
            for(GliderSample gs : sList) {
                if(sampleLabel.equals(gs.getDisplayLabel())){
                    // Breaking right after the removal means the for-each iterator is never
                    // advanced over the changed list.
                    sList.remove(gs);
                    this.imageViewRGB.removeSample(gs);
                    break;
                }
            }
            // List.remove(String) removes the first item with this label; the labels come from the
            // list itself, so each one is present.
            this.sampleList.remove(sampleLabel);
        }
        updateSamplePixelCount();
    }
    
    /**
     * Refills the sample list, class index and pixel count for the combo's current text, and
     * clears the highlight of every sample in every class, so switching classes never leaves
     * samples of another class marked on the canvas.
     */
    private void updateSampleListForClassSelection() {
        this.sampleList.removeAll();
        ArrayList<GliderSample> sList = this.sampleMap.get(this.sampleClassCombo.getText());
        if(sList != null) {
            for(GliderSample s : sList) {
                this.sampleList.add(s.getDisplayLabel());
            }
            // All samples of a class share one index, so the first sample's index stands for the
            // class; an empty list shows a blank field.
            this.sampleClassIndexText.setText(sList.isEmpty() ? "" : Integer.toString(sList.get(0).getClassIndex()));
        }
        else {
            this.sampleClassIndexText.setText("");
        }
        
        // Deactivate all activated samples in all samples
        if(!this.sampleMap.isEmpty()) {
            for(ArrayList<GliderSample> classSamples : this.sampleMap.values()) {
                for(GliderSample s : classSamples) {
                    s.activatePart(false);
                }
            }
        }
        // Redraws so the cleared highlights disappear from the canvas.
        this.imageViewRGB.refreshCanvas();
        
        // Update sample pixel count
        updateSamplePixelCount();
    }
    
    /**
     * Removes one class completely: its samples leave the image view, its list is emptied and
     * dropped from the map, and its name leaves the combo. Selecting index 0 then picks the next
     * class; on an empty combo the select has no effect and the combo text is empty, so the
     * refresh finds no list and shows a blank index and a count of 0.
     */
    private void deleteSampleClass(String sampleClass) {
        ArrayList<GliderSample> sList = this.sampleMap.get(sampleClass);
        if(sList != null) {
            for(GliderSample s : sList) {
                this.imageViewRGB.removeSample(s);
            }
            sList.clear();
        }
        this.sampleMap.remove(sampleClass);
        this.sampleList.removeAll();
        this.sampleClassCombo.remove(sampleClass);
        this.sampleClassCombo.select(0);
        
        updateSampleListForClassSelection();
    }
    
    /**
     * Counts pixels of the current class only; for example samples of 10 by 20 and 5 by 5 give 200
     * + 25 = 225. A class with no map entry shows 0.
     */
    private void updateSamplePixelCount() {
        String sampleClass = this.sampleClassCombo.getText();
        ArrayList<GliderSample> sList = this.sampleMap.get(sampleClass);
        if(sList != null) {
            int count = 0;
            for(GliderSample s : sList) {
                count += s.getWidth()*s.getHeight();
            }
            this.samplePixelCount.setText(Integer.toString(count));
        }
        else {
            this.samplePixelCount.setText("0");
        }
    }

    /**
     * Changing the selected class refills the list and clears every highlight.
     */
    private class SampleClassComboSelectionListener implements SelectionListener {
        @Override
        public void widgetSelected(SelectionEvent e) {
            updateSampleListForClassSelection();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        
    }
    
    private class NewClassButtonListener implements SelectionListener {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // Validator rejects an empty name and any name already in the combo, so combo entries
            // stay unique.
            InputDialog dlg = new InputDialog(parentComposite.getShell(), "Sample Class", 
                    "Enter a new sample class name : ", null, new IInputValidator () {
                        public String isValid(String newText) {
                            if(newText == null || newText.isEmpty()) {
                                return "The sample class name cannot be empty";
                            }
                            for(String item : sampleClassCombo.getItems()) {
                                if(item.equals(newText)) {
                                    return "This class name already exists";
                                }
                            }
                            return null;
                        }
            });
            
            dlg.setBlockOnOpen(true);
            // Pressing Cancel leaves the combo and the map unchanged.
            if(dlg.open() == InputDialog.CANCEL) {
                return;
            }
            
            String sampleClassName = dlg.getValue();
            // The new class is inserted at the top and selected; it has no map entry yet, so the
            // refresh shows an empty list, a blank index and a count of 0.
            sampleClassCombo.add(sampleClassName, 0);
            sampleClassCombo.select(0);
            updateSampleListForClassSelection();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
    }

    /**
     * Deletes the selected class after confirmation; an empty selection only shows an error.
     */
    private class DeleteClassButtonListener implements SelectionListener {

        @Override
        public void widgetSelected(SelectionEvent e) {
            if(sampleClassCombo.getSelectionIndex() == -1) {
                MessageDialog mDlg = new MessageDialog(curActiveShell, "No sample class selected", null, 
                        "No sample class was selected for deletion", MessageDialog.ERROR, 
                        new String[] {"OK"}, 0);
                mDlg.open();
                return;
            }
            MessageDialog mDlg = new MessageDialog(curActiveShell, "Confirm Delete", null, 
                    "Do you want to remove the selected class and all its samples ?", MessageDialog.WARNING, 
                    new String[] {"OK", "Cancel"}, 1);
            // open returns the index of the pressed button; only OK, at index 0, proceeds, and
            // Cancel or closing the dialog returns.
            if(mDlg.open() != MessageDialog.OK) {
                return;
            }
            
            deleteSampleClass(sampleClassCombo.getText());
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        
    }

    /**
     * Deletes every class after confirmation, including classes that only exist in the combo.
     */
    private class ClearClassButtonListener implements SelectionListener {

        @Override
        public void widgetSelected(SelectionEvent e) {
            if(sampleClassCombo.getItemCount() == 0) {
                MessageDialog mDlg = new MessageDialog(curActiveShell, "Empty Sample Class List", null, 
                        "The sample slass list is empty", MessageDialog.ERROR, 
                        new String[] {"OK"}, 0);
                mDlg.open();
                return;
            }
            MessageDialog mDlg = new MessageDialog(curActiveShell, "Confirm Delete All", null, 
                    "Do you want to remove all sample classes and their samples ?", MessageDialog.WARNING, 
                    new String[] {"OK", "Cancel"}, 1);
            if(mDlg.open() != MessageDialog.OK) {
                return;
            }
            
            // getItems returns a copy of the items, so removing classes inside deleteSampleClass
            // does not disturb this loop; each call reselects index 0 and refreshes the list.
            for(String sampleClass : sampleClassCombo.getItems()) {
                deleteSampleClass(sampleClass);
            }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        
    }
    
    /**
     * Highlights exactly the selected samples of the current class: all of its samples are turned
     * off first, then the selected indices are turned on.
     */
    private class SampleListSelectionListener implements SelectionListener {

        @Override
        public void widgetSelected(SelectionEvent e) {
            int[] selections = sampleList.getSelectionIndices();
            // Deactivate all samples
            ArrayList<GliderSample> sList = sampleMap.get(sampleClassCombo.getText());
            for(GliderSample s : sList) {
                s.activatePart(false);
            }
            // Activate selected samples
            for(int index : selections) {
                // List index i is taken as position i in the class's list, which holds because
                // labels are added in the same order as the samples.
                sList.get(index).activatePart(true);
            }
            imageViewRGB.refreshCanvas();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        
    }
    
    private class AutoAddSampleButtonListener implements SelectionListener {

        @Override
        public void widgetSelected(SelectionEvent e) {
            if(autoAddSampleButton.getSelection()) {
                if(sampleClassCombo.getSelectionIndex() == -1) {
                    MessageDialog mDlg = new MessageDialog(curActiveShell, "Select Sample Class", null, 
                            "Please select a valid sample class before adding samples", MessageDialog.ERROR, 
                            new String[] {"OK"}, 0);
                    mDlg.open();
                    autoAddSampleButton.setSelection(false);
                    return;
                }
                addSampleButton.setEnabled(false);
            }
            else {
                addSampleButton.setEnabled(true);
            }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        
    }
    
    /**
     * Turns the image view's current region of interest into a new sample of the selected class;
     * with no region the click does nothing.
     */
    private class AddSampleButtonListener implements SelectionListener {

        @Override
        public void widgetSelected(SelectionEvent e) {
            if(sampleClassCombo.getSelectionIndex() == -1) {
                MessageDialog mDlg = new MessageDialog(curActiveShell, "Select Sample Class", null, 
                        "Please select a valid sample class before adding samples", MessageDialog.ERROR, 
                        new String[] {"OK"}, 0);
                mDlg.open();
                return;
            }
            RegionOfInterest roi = imageViewRGB.getCurrentRegionOfInterest();
            if(roi == null) {
                return;
            }
            // Create a new sample with the roi
            Rectangle bounds = roi.getBounds();
            
            String sampleClass = sampleClassCombo.getText();
            ArrayList<GliderSample> sList = sampleMap.get(sampleClass);
            int classIndex = 0;
            // A class reuses the index of its existing samples. When it has no map entry, or its
            // list was emptied by deleting samples, a new empty list is stored and the image
            // generates a new index, so a class emptied and refilled can end up with a different
            // index.
            if(sList != null && !sList.isEmpty()) {
                classIndex = sList.get(0).getClassIndex();
            }
            else {
                sList = new ArrayList<GliderSample>();
                sampleMap.put(sampleClass, sList);
                classIndex = ((ImageGlider)imageRGB).generateClassIndex();
            }
            // Constructor arguments are given row first: y, x, height, width, then the class name
            // and index.
            GliderSample newSample = new GliderSample(bounds.y, bounds.x, bounds.height, bounds.width, sampleClass, classIndex);
            
            // Duplicate check uses GliderSample.equals; a sample equal to one already in the class
            // is not added, and the list, index and count stay as they are.
            if(sList.contains(newSample)) {
                return;
            }
            sList.add(newSample);
            // Map list, image view and sample list are all appended in the same order, which keeps
            // list indices aligned with the map's list.
            imageViewRGB.addSample(newSample);
            
            // Update sample list
            sampleList.add(newSample.getDisplayLabel());
            
            // Update class index
            sampleClassIndexText.setText(Integer.toString(classIndex));
            
            // Update sample pixel count
            updateSamplePixelCount();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        
    }

    /**
     * Deletes the samples whose labels are selected in the list; with nothing selected it only
     * shows an error.
     */
    private class DeleteSampleButtonListener implements SelectionListener {

        @Override
        public void widgetSelected(SelectionEvent e) {
            // getSelectionIndex returns -1 when no item is selected.
            if(sampleList.getSelectionIndex() == -1) {
                MessageDialog mDlg = new MessageDialog(curActiveShell, "No sample selected", null, 
                        "No sample was selected for deletion", MessageDialog.ERROR, 
                        new String[] {"OK"}, 0);
                mDlg.open();
                return;
            }
            
            deleteSamples(sampleList.getSelection());
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        
    }

    /**
     * Deletes every sample shown for the current class; the class keeps its map entry with an
     * empty list, so its next added sample gets a newly generated index.
     */
    private class ClearSampleButtonListener implements SelectionListener {

        @Override
        public void widgetSelected(SelectionEvent e) {
            if(sampleList.getItemCount() == 0) {
                MessageDialog mDlg = new MessageDialog(curActiveShell, "Empty Sample List", null, 
                        "The sample list is empty", MessageDialog.ERROR, 
                        new String[] {"OK"}, 0);
                mDlg.open();
                return;
            }
            
            deleteSamples(sampleList.getItems());
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        
    }
}
