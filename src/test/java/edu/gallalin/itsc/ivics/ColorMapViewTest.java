/*
 * Opens an image view on a 2-channel Glider image, loads a FixedRange table split at 1020, and
 * drives a ColorMapView through its widgets: it chooses channel 1 and that table, then presses
 * Apply Color Map. The image must then be in LUT mode on channel 1, with pixels on either side of
 * 1020 shown red and blue. The table goes into the static ImageGlider.mLUTMap, so it stays for
 * later code in the same run.
 */
package edu.gallalin.itsc.ivics;

import static edu.gallalin.itsc.ivics.ViewTestSupport.button;
import static edu.gallalin.itsc.ivics.ViewTestSupport.find;
import static edu.gallalin.itsc.ivics.ViewTestSupport.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.gallalin.itsc.gliderobject.GliderTestFiles;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ColorMapViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void close() {
		ViewTestSupport.closeAll();
	}

	@Test
	public void applyShowsTheChannelThroughTheLoadedTable() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		shell.setSize(600, 500);
		ImageViewRGB imageView = ViewTestSupport.openImageView(shell);
		imageView.setImage(GliderTestFiles.writeGlider(tmp.newFile("a.gld"), 2, 10, 20).getPath());
		ImageGlider image = (ImageGlider) imageView.getImage();

		File lut = tmp.newFile("split.txt");
		Files.write(lut.toPath(), String.join("\n", "LUT Split at 1020", "TYPE FixedRange", "COLORRANGE 0 255",
				"1000 1020 255 0 0", "1020 2000 0 0 255", "END").getBytes("UTF-8"));
		ImageGlider.mLUTMap.readLUTfile(lut.getPath());

		ColorMapView colorMap = new ColorMapView();
		colorMap.init(ViewTestSupport.site(imageView, shell));
		Shell tools = new Shell(Display.getDefault());
		tools.setLayout(new FillLayout());
		colorMap.createPartControl(tools);

		// The first List holds the channels and the second holds the tables.
		List channels = find(tools, List.class).get(0);
		List tables = find(tools, List.class).get(1);
		channels.select(1);
		select(channels);
		tables.select(tables.indexOf("Split at 1020"));
		select(tables);
		// The entry table lists the chosen table's two entries.
		assertEquals(2, find(tools, Table.class).get(0).getItemCount());
		select(button(tools, "Apply Color Map"));

		assertTrue(image.isLUTDisplay());
		assertEquals(1, image.getLUTChannelIndex());
		// channel 1 = 1000 + 2 line + 3 pixel
		assertEquals(0xff0000, image.getBufferedImage().getRGB(3, 2) & 0xffffff);
		assertEquals(0x0000ff, image.getBufferedImage().getRGB(4, 4) & 0xffffff);
	}
}
