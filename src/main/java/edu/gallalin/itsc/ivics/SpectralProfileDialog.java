/*
 * Opens a chart dialog with one chart canvas per channel group, kept by group, plus a Clear
 * button; updateCharts later puts new charts into the canvases of those same groups. It also holds
 * the list of clicked point parts, so that when the shell is disposed every point is taken off the
 * image.
 */
package edu.gallalin.itsc.ivics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.jfree.chart.JFreeChart;

/**
 * Shows the spectral profile of the clicked points, one chart per group of channels with the same
 * units. Further clicks update the charts while it is open; Clear empties them.
 */
public class SpectralProfileDialog extends ChartDialog {

	private Map<String, ChartCanvas> chartCanvases = new HashMap<String, ChartCanvas>();
	private List<ImagePart> imagePoints;

	public SpectralProfileDialog(Shell parent, int style) {
		super(parent, style);
	}

	public void open(Map<String, String> channelGroupLabels, Map<String, JFreeChart> charts, List<ImagePart> points) {
		imagePoints = points;
		createShell("Spectral Profile", charts.size());
		for (String group : charts.keySet()) {
			chartCanvases.put(group, new ChartCanvas(shell, charts.get(group)));
		}
		Button clearButton = new Button(shell, SWT.PUSH);
		clearButton.setText("Clear");
		// The button spans as many columns as there are charts, the count given to createShell, so
		// it sits centred under all of them.
		clearButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, charts.size(), 1));
		clearButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((ImageViewRGB) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.findView(ImageViewRGB.ID)).clearSpectralProfileCharts();
			}
		});
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Loops over an array copy, so the loop is unaffected if removing a part changes
				// the list.
				for (ImagePart point : imagePoints.toArray(new ImagePart[0])) {
					point.removePart();
				}
			}
		});
		run();
	}

	public void updateCharts(Map<String, JFreeChart> charts, List<ImagePart> points) {
		imagePoints = points;
		for (String group : charts.keySet()) {
			// Every key must be a group given to open, as only those have a canvas in
			// chartCanvases.
			chartCanvases.get(group).setChart(charts.get(group));
		}
	}
}
