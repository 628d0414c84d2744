/*
 * Shows the chosen algorithm and its category as label pairs in a two-column grid, with the
 * algorithm as the window title.
 */
package edu.gallalin.itsc.ivics;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Shows the algorithm chosen from the Algorithm menu and its category. The project holds no
 * algorithm code, so the dialog runs nothing.
 */
public class AlgorithmDialog extends Dialog {

	private String algorithmName;
	private String categoryName;

	public AlgorithmDialog(IWorkbenchWindow window) {
		super(window.getShell());
	}

	public int open(String algorithm, String category) {
		// Both fields must be set before open(), because open() builds the shell and calls
		// configureShell and createDialogArea, which read them.
		algorithmName = algorithm;
		categoryName = category;
		return open();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(algorithmName);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText("Algorithm:");
		// String.valueOf shows a null name as the text "null" instead of failing.
		new Label(area, SWT.NONE).setText(String.valueOf(algorithmName));
		new Label(area, SWT.NONE).setText("Category:");
		new Label(area, SWT.NONE).setText(String.valueOf(categoryName));
		return area;
	}
}
