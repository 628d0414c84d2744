package edu.gallalin.itsc.ivics;

import static edu.gallalin.itsc.ivics.ViewTestSupport.button;
import static edu.gallalin.itsc.ivics.ViewTestSupport.find;
import static edu.gallalin.itsc.ivics.ViewTestSupport.select;
import static org.junit.Assert.assertEquals;

import edu.gallalin.itsc.gliderobject.GliderObject;
import edu.gallalin.itsc.gliderobject.GliderTestFiles;
import edu.gallalin.itsc.ivics.handlers.SubsetCommandHandler;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SubsetTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Display display = Display.getDefault();

	@After
	public void close() {
		ViewTestSupport.closeAll();
	}

	/**
	 * Drags a box in subset mode, fills in the dialog with channels 0 and 2 and the output file,
	 * runs it, closes any error message and closes the dialog once the task reaches the state.
	 */
	private String subset(ImageViewRGB view, final Shell shell, final File out, final SchedulerView.TASK_STATE end) {
		view.processCommand(new SubsetCommandHandler());
		final String[] listed = new String[1];
		final long deadline = System.currentTimeMillis() + 20000;

		ViewTestSupport.forceActive(shell);
		// the dialog runs its own event loop: fill it in, run, and close it once the task is done
		display.asyncExec(new Runnable() {
			public void run() {
				for (final Shell s : display.getShells()) {
					if (s != shell) {
						find(s, Text.class).get(0).setText(out.getPath());
						List channels = find(s, List.class).get(0);
						channels.setSelection(new int[] { 0, 2 });
						select(channels);
						select(button(s, "Run"));
						display.timerExec(50, new Runnable() {
							public void run() {
								for (Shell message : display.getShells()) {
									if (message != shell && message != s && message.isVisible()) {
										message.close();
									}
								}
								SchedulerView.Task task = SchedulerView.tasks.get(SchedulerView.tasks.size() - 1);
								if (task.state == end || System.currentTimeMillis() > deadline) {
									listed[0] = task.name + " " + task.state;
									s.dispose();
								} else {
									display.timerExec(50, this);
								}
							}
						});
					}
				}
			}
		});
		ViewTestSupport.drag(view, 4, 5, 13, 11);
		return listed[0];
	}

	@Test
	public void subsetOfADraggedBoxIsWrittenAndListed() throws Exception {
		final Shell shell = new Shell(display);
		shell.setSize(600, 500);
		ImageViewRGB view = ViewTestSupport.openImageView(shell);
		view.setImage(GliderTestFiles.writeGlider(tmp.newFile("a.gld"), 3, 20, 30).getPath());
		File out = new File(tmp.getRoot(), "subset.gld");

		// an output that cannot be created is listed as an error
		assertEquals("Subset Image ERROR", subset(view, shell, new File(out, "subset.gld"), SchedulerView.TASK_STATE.ERROR));
		assertEquals("Subset Image COMPLETE", subset(view, shell, out, SchedulerView.TASK_STATE.COMPLETE));
		GliderObject subset = new GliderObject(out.getPath());
		assertEquals(10, subset.getHeader().getNumPix());
		assertEquals(7, subset.getHeader().getNumLines());
		// channels 0 and 2 keep their keys, lat and lon follow
		assertEquals(4, subset.getChannels().size());
		float[] band2 = subset.getChannels().get(2).readScaledImage(subset.getNcfile());
		assertEquals(GliderTestFiles.value(2, 5 + 2, 4 + 3), band2[2 * 10 + 3], 0f);
		assertEquals(GliderTestFiles.lon(5 + 6, 4 + 9), subset.getLon(0, 0, 7, 10)[69], 1e-5f);
		assertEquals(GliderTestFiles.lat(5, 4), subset.getHeader().getStartLat1(), 1e-5f);
	}
}
