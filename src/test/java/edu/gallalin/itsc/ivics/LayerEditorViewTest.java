/*
 * Tests drive the layer editor on plain SWT shells against an image view that ViewTestSupport
 * opens and that holds a glider file written into a temporary folder. Each test initializes the
 * editor with a proxied site whose page answers that image view. It then builds the editor's
 * controls in a second shell and fires selection events on its list, buttons and sliders. Results
 * are checked through the image's channel indices and the colours of its BufferedImage.
 */
package edu.gallalin.itsc.ivics;

import static edu.gallalin.itsc.ivics.ViewTestSupport.button;
import static edu.gallalin.itsc.ivics.ViewTestSupport.find;
import static edu.gallalin.itsc.ivics.ViewTestSupport.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import edu.gallalin.itsc.gliderobject.GliderTestFiles;

import java.util.Locale;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LayerEditorViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Disposes every shell after each test, so a later test's find and getShells see only its own
	 * windows.
	 */
	@After
	public void close() {
		ViewTestSupport.closeAll();
	}

	/**
	 * Picks the row in the first list below the tools shell. A programmatic List.select sends no
	 * event, so the selection event is fired by hand for the editor to notice the choice.
	 */
	private void chooseChannel(Shell tools, int index) {
		List channels = find(tools, List.class).get(0);
		channels.select(index);
		select(channels);
	}

	@Test
	public void applyShowsTheChosenChannelsAndResetDropsEdits() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		shell.setSize(600, 500);
		ImageViewRGB imageView = ViewTestSupport.openImageView(shell);
		// The glider file goes into the rule's temporary folder, which is deleted after the test.
		imageView.setImage(GliderTestFiles.writeGlider(tmp.newFile("a.gld"), 4, 10, 20).getPath());
		ImageRGB image = imageView.getImage();

		LayerEditorView editor = new LayerEditorView();
		// The proxied site lets the editor reach this image view through the active page.
		editor.init(ViewTestSupport.site(imageView, shell));
		Shell tools = new Shell(Display.getDefault());
		tools.setLayout(new FillLayout());
		editor.createPartControl(tools);
		tools.open();

		// the red tab is selected: channel 3 becomes red
		chooseChannel(tools, 3);
		select(button(tools, "Apply"));
		assertEquals(3, image.getRedChan());
		// channel 3 = 3000 + 4 line + pixel over [3000, 3055]
		int red = (int) (255.0 * (4 * 5 + 7) / 55);
		assertEquals(red, (image.getBufferedImage().getRGB(7, 5) >> 16) & 0xff);

		// Reset forgets a choice that was not applied
		chooseChannel(tools, 1);
		select(button(tools, "Reset"));
		assertEquals(3, image.getRedChan());
		// After Reset, the text shows the applied channel again and Apply is disabled because
		// nothing is pending.
		assertEquals("Band 3", find(tools, Text.class).get(0).getText());
		assertFalse(button(tools, "Apply").getEnabled());
		// focusing the editor then chooses no channel
		editor.setFocus();
		// Runs any events queued by setFocus before Apply's state is read.
		ViewTestSupport.flush();
		assertFalse(button(tools, "Apply").getEnabled());

		// grayscale mode shows one channel in all three colours, here flipped; without a chosen
		// channel Apply keeps the image's channels
		Button grayscale = button(tools, "Grayscale");
		// Button.setSelection sends no event, so the radio is checked and its selection event is
		// then fired separately.
		grayscale.setSelection(true);
		select(grayscale);
		java.util.List<Slider> sliders = find(tools, Slider.class);
		select(sliders.get(sliders.size() - 1));
		select(button(tools, "Apply"));
		// No channel was chosen in grayscale mode yet, so Apply must leave red at channel 3.
		assertEquals(3, image.getRedChan());
		chooseChannel(tools, 2);
		java.util.List<Button> flips = new java.util.ArrayList<Button>();
		for (Button b : find(tools, Button.class)) {
			if ("Flip".equals(b.getText())) {
				flips.add(b);
			}
		}
		// find returns buttons in creation order, so the last "Flip" is the one taken for
		// grayscale.
		Button grayscaleFlip = flips.get(flips.size() - 1);
		grayscaleFlip.setSelection(true);
		select(grayscaleFlip);
		select(button(tools, "Apply"));
		assertEquals(2, image.getRedChan());
		assertEquals(2, image.getBlueChan());
		// The 0xffffff mask drops the alpha byte, leaving only the three colour bytes for the
		// compare.
		int rgb = image.getBufferedImage().getRGB(7, 5) & 0xffffff;
		// Flipped grayscale is 255 minus the value scaled over [2000, value(2,9,19)], then
		// repeated in red, green and blue.
		int gray = 255 - (int) (255.0 * (GliderTestFiles.value(2, 5, 7) - 2000) / (GliderTestFiles.value(2, 9, 19) - 2000));
		assertEquals((gray << 16) | (gray << 8) | gray, rgb);

		// closing the image view leaves the message, and focusing the editor then still works
		editor.partClosed(editor.getSite().getWorkbenchWindow().getActivePage().getViewReferences()[0]);
		editor.setFocus();
	}

	@Test
	public void slidersStartAtTheScaleShownInTheLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma, so the slider must still parse the
		// maximum shown in that form.
		Locale.setDefault(Locale.GERMANY);
		try {
			Shell shell = new Shell(Display.getDefault());
			ImageViewRGB imageView = ViewTestSupport.openImageView(shell);
			imageView.setImage(GliderTestFiles.writeGlider(tmp.newFile("a.gld"), 4, 10, 20).getPath());
			LayerEditorView editor = new LayerEditorView();
			editor.init(ViewTestSupport.site(imageView, shell));
			Shell tools = new Shell(Display.getDefault());
			editor.createPartControl(tools);
			// the red maximum reads "255,000"
			assertEquals(255, find(tools, Slider.class).get(1).getSelection());
		} finally {
			// Restores the default locale so that later tests do not run under German formatting.
			Locale.setDefault(locale);
		}
	}
}
