package edu.gallalin.itsc.ivics;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Runs the views on plain shells, without the workbench: an image view, and a view site whose page
 * holds that image view.
 */
public class ViewTestSupport {

	/**
	 * An image view on the shell. Its scroll and resize listeners, which move the outline on World
	 * Wind views found in the workbench, are left out.
	 */
	public static ImageViewRGB openImageView(Shell shell) {
		ImageViewRGB view = new ImageViewRGB();
		view.createPartControl(shell);
		removeViewListeners(view.canvas, SWT.Resize);
		removeViewListeners(view.canvas.getHorizontalBar(), SWT.Selection);
		removeViewListeners(view.canvas.getVerticalBar(), SWT.Selection);
		shell.open();
		shell.forceActive();
		shell.layout();
		flush();
		return view;
	}

	private static void removeViewListeners(Widget widget, int type) {
		for (Listener listener : widget.getListeners(type)) {
			if (listener.getClass().getName().startsWith(ImageViewRGB.class.getName() + "$")) {
				widget.removeListener(type, listener);
			}
		}
	}

	/**
	 * Makes the shell the active one, which the program's dialogs take as their parent.
	 */
	public static void forceActive(Shell shell) {
		shell.forceActive();
		flush();
	}

	/**
	 * Disposes every shell once the pending events have run.
	 */
	public static void closeAll() {
		flush();
		for (Shell s : Display.getDefault().getShells()) {
			s.dispose();
		}
	}

	/**
	 * A left-button mouse event on the image view's canvas, in canvas coordinates.
	 */
	public static void mouse(ImageViewRGB view, int type, int x, int y) {
		Event e = new Event();
		e.button = 1;
		e.x = x;
		e.y = y;
		view.canvas.notifyListeners(type, e);
	}

	public static void drag(ImageViewRGB view, int x1, int y1, int x2, int y2) {
		mouse(view, SWT.MouseDown, x1, y1);
		mouse(view, SWT.MouseMove, x2, y2);
		mouse(view, SWT.MouseUp, x2, y2);
	}

	public static void flush() {
		while (Display.getDefault().readAndDispatch()) {
		}
	}

	/**
	 * A view site whose active page has the image view, answers findView for it and ignores the
	 * rest.
	 */
	public static IViewSite site(final ImageViewRGB imageView, final Shell shell) {
		final IViewReference ref = proxy(IViewReference.class, new Answer() {
			public Object answer(String method, Object[] args) {
				return method.equals("getId") ? ImageViewRGB.ID : method.equals("getPart") ? imageView : null;
			}
		});
		final IWorkbenchPage page = proxy(IWorkbenchPage.class, new Answer() {
			public Object answer(String method, Object[] args) {
				if (method.equals("getViewReferences")) {
					return new IViewReference[] { ref };
				}
				return method.equals("findView") && ImageViewRGB.ID.equals(args[0]) ? imageView : null;
			}
		});
		final IWorkbenchWindow window = proxy(IWorkbenchWindow.class, new Answer() {
			public Object answer(String method, Object[] args) {
				return method.equals("getActivePage") ? page : method.equals("getShell") ? shell : null;
			}
		});
		return proxy(IViewSite.class, new Answer() {
			public Object answer(String method, Object[] args) {
				return method.equals("getWorkbenchWindow") ? window : method.equals("getShell") ? shell : null;
			}
		});
	}

	interface Answer {
		Object answer(String method, Object[] args);
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, final Answer answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object self, Method method, Object[] args) {
				Object result = answer.answer(method.getName(), args);
				if (result == null && method.getReturnType() == boolean.class) {
					return false;
				}
				if (result == null && method.getReturnType() == int.class) {
					return 0;
				}
				return result;
			}
		});
	}

	/**
	 * The controls of a type below a composite, in creation order.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control control : parent.getChildren()) {
			if (type.isInstance(control)) {
				found.add((T) control);
			}
			if (control instanceof Composite) {
				found.addAll(find((Composite) control, type));
			}
		}
		return found;
	}

	public static Button button(Composite parent, String text) {
		for (Button button : find(parent, Button.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	public static void select(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}
}
