/*
 * Tests drive the sample selection view against an image view that holds a glider file and has
 * been handed a SampleCommandHandler. Drags on the canvas define boxes, and the view's buttons
 * add, delete and clear them. The tests check the class combo, the sample list, the pixel count
 * text and the image's sample map. The New and Clear prompts block in their own event loops.
 * answerDialog therefore queues its answer before the button is pressed, and it records in a
 * shared field whether an empty name was refused.
 */
package edu.gallalin.itsc.ivics;

import static edu.gallalin.itsc.ivics.ViewTestSupport.button;
import static edu.gallalin.itsc.ivics.ViewTestSupport.drag;
import static edu.gallalin.itsc.ivics.ViewTestSupport.find;
import static edu.gallalin.itsc.ivics.ViewTestSupport.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.gallalin.itsc.gliderobject.GliderTestFiles;
import edu.gallalin.itsc.ivics.handlers.SampleCommandHandler;
import edu.gallalin.itsc.ivics.sample.SampleSelectView;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SampleSelectViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Display display = Display.getDefault();
	/**
	 * Set by answerDialog while it answers a name prompt and read after New returns.
	 */
	private boolean emptyNameRefused;

	@After
	public void close() {
		ViewTestSupport.closeAll();
	}

	/**
	 * Answers the next dialog: types the text (or presses OK when text is null).
	 */
	private void answerDialog(final Shell[] known, final String text) {
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					// Any shell other than the two known ones is taken to be the prompt.
					if (s != known[0] && s != known[1]) {
						if (text != null) {
							Text input = find(s, Text.class).get(0);
							// Empties the field first so the OK button's state for an empty name
							// can be recorded.
							input.setText("");
							emptyNameRefused = !button(s, "OK").getEnabled();
							input.setText(text);
						}
						select(button(s, "OK"));
					}
				}
			}
		});
	}

	@Test
	public void withoutAGliderImageTheViewClosesQuietly() throws Exception {
		Shell shell = new Shell(display);
		ImageViewRGB imageView = ViewTestSupport.openImageView(shell);
		SampleSelectView samples = new SampleSelectView();
		samples.init(ViewTestSupport.site(imageView, shell));
		Shell tools = new Shell(display);
		samples.createPartControl(tools);
		samples.partClosed(samples.getSite().getWorkbenchWindow().getActivePage().getViewReferences()[0]);
		samples.dispose();
	}

	@Test
	public void samplesAreAddedCountedDeletedAndCleared() throws Exception {
		Shell shell = new Shell(display);
		shell.setSize(600, 500);
		ImageViewRGB imageView = ViewTestSupport.openImageView(shell);
		imageView.setImage(GliderTestFiles.writeGlider(tmp.newFile("a.gld"), 2, 20, 30).getPath());
		ImageGlider image = (ImageGlider) imageView.getImage();
		imageView.processCommand(new SampleCommandHandler());

		SampleSelectView samples = new SampleSelectView();
		samples.init(ViewTestSupport.site(imageView, shell));
		Shell tools = new Shell(display);
		tools.setLayout(new FillLayout());
		samples.createPartControl(tools);
		tools.open();
		// The two shells answerDialog must leave alone.
		Shell[] known = { shell, tools };

		answerDialog(known, "water");
		select(button(tools, "New"));
		assertTrue(emptyNameRefused);
		assertEquals("water", find(tools, Combo.class).get(0).getText());

		drag(imageView, 3, 4, 12, 8);
		select(button(tools, "Add"));
		List list = find(tools, List.class).get(0);
		assertEquals("water (3:4 - 10x5)", list.getItem(0));
		assertEquals("50", find(tools, Text.class).get(1).getText());
		assertEquals(1, image.getGliderSampleMap().getMapReference().get("water").size());

		// A 2 x 2 box adds 4 pixels, so the count becomes 50 + 4 = 54.
		drag(imageView, 20, 10, 21, 11);
		select(button(tools, "Add"));
		assertEquals("54", find(tools, Text.class).get(1).getText());

		list.select(0);
		for (Button b : find(tools, Button.class)) {
			// Only the Delete button sharing the list's parent removes the selected sample;
			// deleting the 10x5 box leaves 4 pixels.
			if ("Delete".equals(b.getText()) && b.getParent() == list.getParent()) {
				select(b);
			}
		}
		assertEquals(1, list.getItemCount());
		assertEquals("4", find(tools, Text.class).get(1).getText());

		// With null text the answer only presses OK, confirming the clear.
		answerDialog(known, null);
		Button clearClasses = null;
		for (Button b : find(tools, Button.class)) {
			// The Clear button outside the list's composite clears the classes rather than the
			// listed samples.
			if ("Clear".equals(b.getText()) && b.getParent() != list.getParent()) {
				clearClasses = b;
			}
		}
		select(clearClasses);
		assertFalse(image.getGliderSampleMap().getMapReference().containsKey("water"));
		assertEquals(0, find(tools, Combo.class).get(0).getItemCount());
	}
}
