/*
 * Tests band math from end to end: the parser's validation codes and its conversion to postfix,
 * the evaluator over every pixel, a dialog run that writes a new .gld file, and cancelling a run
 * from its progress shell. Variables a and b are bound to channels 0 and 1 of a file from
 * GliderTestFiles. A dialog run works on a thread that is listed in SchedulerView.tasks, so the
 * tests pump the SWT display while they wait for it to finish or stop.
 */
package edu.gallalin.itsc.ivics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import edu.gallalin.itsc.gliderobject.GliderChannel;
import edu.gallalin.itsc.gliderobject.GliderObject;
import edu.gallalin.itsc.gliderobject.GliderTestFiles;
import edu.gallalin.itsc.ivics.bandmath.BandMathDialog;
import edu.gallalin.itsc.ivics.bandmath.BandMathEvaluator;
import edu.gallalin.itsc.ivics.bandmath.BandMathParser;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucar.nc2.NetcdfFileWriteable;

public class BandMathTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Display display = Display.getDefault();

	@After
	public void close() {
		ViewTestSupport.closeAll();
	}

	/**
	 * The target array has one slot per character, which is enough because each token takes at
	 * least one character; parser.top is the number of tokens written, so the copy drops the
	 * unused slots.
	 */
	private String[] postfix(String expression) {
		BandMathParser parser = new BandMathParser();
		String[] target = new String[expression.length()];
		parser.convert(expression, target);
		return Arrays.copyOf(target, parser.top);
	}

	@Test
	public void parserRefusesInvalidExpressionsAndKeepsPrecedence() {
		BandMathParser parser = new BandMathParser();
		// 0 means valid; the other values are the codes the following assertions fix for each kind
		// of error.
		assertEquals(0, parser.validate("(a+b)/2"));
		assertEquals(3, parser.validate("a+*b"));
		assertEquals(5, parser.validate("(a+b"));
		assertEquals(7, parser.validate("a"));
		// characters convert cannot take, a ')' before its '(', and endings or functions left open
		assertEquals(7, parser.validate("a+b%c"));
		assertEquals(8, parser.validate(".5+a"));
		assertEquals(4, parser.validate("a)+(b"));
		assertEquals(10, parser.validate("a+"));
		assertEquals(10, parser.validate("a+log"));
		assertEquals(9, parser.validate("log(a)+ln3"));
		assertEquals("a+b", parser.removeBlanks(" a + b "));
		// * comes before +, parentheses override that order, and a function follows its argument.
		assertArrayEquals(new String[] { "a", "b", "2", "*", "+" }, postfix("a+b*2"));
		assertArrayEquals(new String[] { "a", "b", "+", "2", "/" }, postfix("(a+b)/2"));
		assertArrayEquals(new String[] { "a", "sin" }, postfix("sin(a)"));
	}

	private Map<String, GliderChannel> bind(GliderObject glider) {
		Map<String, GliderChannel> vars = new HashMap<String, GliderChannel>();
		vars.put("a", glider.getChannels().get(0));
		vars.put("b", glider.getChannels().get(1));
		return vars;
	}

	@Test
	public void evaluatorAppliesTheExpressionToEveryPixel() throws Exception {
		GliderObject glider = new GliderObject(GliderTestFiles.writeGlider(tmp.newFile("a.gld"), 2, 4, 5).getPath());
		BandMathDialog dialog = new BandMathDialog(new Shell(display));

		float[] result = new BandMathEvaluator().calculate(postfix("a+b*2"), bind(glider), glider, dialog);
		assertEquals(20, result.length);
		assertEquals(GliderTestFiles.value(0, 3, 4) + GliderTestFiles.value(1, 3, 4) * 2, result[19], 1e-3f);

		result = new BandMathEvaluator().calculate(postfix("sin(a)"), bind(glider), glider, dialog);
		assertEquals((float) Math.sin(GliderTestFiles.value(0, 1, 2)), result[7], 1e-6f);

		// a signed number is an operand, not an operator
		result = new BandMathEvaluator().calculate(new String[] { "a", "-2", "*" }, bind(glider), glider, dialog);
		assertEquals(GliderTestFiles.value(0, 3, 4) * -2, result[19], 1e-3f);

		// pixel (0, 0) of channel 0 is 0: one zero divisor stops the whole evaluation
		try {
			// value(0, 0, 0) is 0, so a is zero at the first pixel.
			new BandMathEvaluator().calculate(postfix("b/a"), bind(glider), glider, dialog);
			fail("division by zero was evaluated");
		} catch (IllegalArgumentException e) {
			assertEquals("Divide by zero error", e.getMessage());
		}
	}

	private SchedulerView.TASK_STATE state(String name) {
		// The task list is read under the SchedulerView class lock, since band math workers run on
		// other threads.
		synchronized (SchedulerView.class) {
			for (SchedulerView.Task task : SchedulerView.tasks) {
				if (task.name.equals(name)) {
					return task.state;
				}
			}
		}
		// null when no task has that name.
		return null;
	}

	@Test
	public void bandMathWritesANewGliderImage() throws Exception {
		GliderObject glider = new GliderObject(GliderTestFiles.writeGlider(tmp.newFile("a.gld"), 2, 4, 5).getPath());
		File out = new File(tmp.getRoot(), "out.gld");
		final Shell shell = new Shell(display);
		BandMathDialog dialog = new BandMathDialog(shell);
		// The tokens and a newly created output file are given to startBandMathEvaluation first,
		// and open then shows the dialog; both dialog tests use this order.
		dialog.startBandMathEvaluation("(a+b)/2", postfix("(a+b)/2"), bind(glider), glider,
				NetcdfFileWriteable.createNew(out.getPath()));
		dialog.open("(a+b)/2", bind(glider), out.getPath(), true);
		// the "completed" message opens in a nested event loop: a timer closes it
		final boolean[] closed = { false };
		// Every 100 ms the timer closes any visible shell other than the test's own, and it sets
		// itself again until one has been closed.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s != shell && s.isVisible()) {
						s.close();
						closed[0] = true;
					}
				}
				if (!closed[0]) {
					display.timerExec(100, this);
				}
			}
		});
		// A 20-second limit ends the loop even if no message appears.
		long end = System.currentTimeMillis() + 20000;
		while (!closed[0] && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		ViewTestSupport.flush();
		GliderObject result = new GliderObject(out.getPath());
		// The result channel plus latitude and longitude, which the lat check below shows carried
		// over from the input.
		assertEquals(3, result.getChannels().size());
		assertEquals("(a+b)/2", result.getChannels().get(0).getChannelLabel());
		float[] values = result.getChannels().get(0).readScaledImage(result.getNcfile());
		assertEquals((GliderTestFiles.value(0, 2, 3) + GliderTestFiles.value(1, 2, 3)) / 2, values[2 * 5 + 3], 1e-3f);
		assertEquals(GliderTestFiles.lat(3, 4), result.getLat(0, 0, 4, 5)[19], 1e-6f);

		// an expression without variables has no bindings to list
		new BandMathDialog(shell).open("1+2", new HashMap<String, GliderChannel>(), out.getPath(), true);
	}

	@Test
	public void cancelStopsARunningEvaluation() throws Exception {
		// 200 × 300 = 60000 pixels, enough that the run is still going after the flushes below.
		GliderObject glider = new GliderObject(GliderTestFiles.writeGlider(tmp.newFile("a.gld"), 2, 200, 300).getPath());
		Shell shell = new Shell(display);
		BandMathDialog dialog = new BandMathDialog(shell);
		dialog.startBandMathEvaluation("a-b", postfix("a-b"), bind(glider), glider,
				NetcdfFileWriteable.createNew(new File(tmp.getRoot(), "out.gld").getPath()));
		dialog.open("a-b", bind(glider), "out.gld", true);
		// These flushes let the worker start and be listed as RUNNING.
		for (int ind1 = 0; ind1 < 50; ind1++) {
			ViewTestSupport.flush();
		}
		assertEquals(SchedulerView.TASK_STATE.RUNNING, state("Band Math [a-b]"));
		// The newest task is the one just started; its thread is kept so the test can wait for it
		// to end.
		Thread worker = SchedulerView.tasks.get(SchedulerView.tasks.size() - 1).thread;
		// The Cancel button is pressed on each shell other than the test's own, the progress
		// dialog among them.
		for (Shell s : display.getShells()) {
			if (s != shell) {
				Button cancel = ViewTestSupport.button(s, "Cancel");
				ViewTestSupport.select(cancel);
			}
		}
		// The state is already CANCELLED after the press while the thread may still be running, so
		// the loop waits up to 20 seconds for it to stop.
		assertEquals(SchedulerView.TASK_STATE.CANCELLED, state("Band Math [a-b]"));
		long end = System.currentTimeMillis() + 20000;
		while (worker.isAlive() && System.currentTimeMillis() < end) {
			ViewTestSupport.flush();
		}
		assertFalse(worker.isAlive());
	}
}
