/*
 * Swing helpers shared by the GUI: wrapping components in layouts, turning mixed objects into
 * buttons, menu items or labels, choosing a look and feel, picking files, loading icons and
 * placing popups. addObjectArray is the central path: it picks a placement rule from the container
 * type and turns each entry into a component through createMenuItem or createObject. Those in turn
 * use createMenuButton or createButton for Button entries. The last directory used in a file
 * chooser is kept in static state and shared by all file dialogs.
 */
package ua.ralleren.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.security.AccessControlException;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import ua.ralleren.util.gui.Button;

public class GuiUtils {

	private GuiUtils() {
	}

	/**
	 * Wraps the component in a BorderLayout panel at its north edge, so it keeps its preferred
	 * height instead of stretching.
	 */
	public static JComponent alignToTop(JComponent component) {
		return alignTo(BorderLayout.NORTH, component);
	}

	public static JComponent alignTo(String to, JComponent component) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(to, component);
		return p;
	}

	/**
	 * Slot order for BorderLayout containers: the entry at index 0 goes north, 1 center, 2 south,
	 * 3 west and 4 east.
	 */
	private static String[] marks = { BorderLayout.NORTH, BorderLayout.CENTER, BorderLayout.SOUTH, BorderLayout.WEST, BorderLayout.EAST };

	/**
	 * Menus take null entries as separators and others as menu items; split panes take up to two
	 * sides; BorderLayout containers fill the slots in marks order; any other container adds the
	 * entries one after another.
	 */
	public static JComponent addObjectArray(JComponent c, Object... objects) {
		if (c instanceof JPopupMenu || c instanceof JMenu) {
			for (Object b : objects) {
				if (null == b) if (c instanceof JPopupMenu) {
					((JPopupMenu) c).addSeparator();
				} else {
					((JMenu) c).addSeparator();
				} else c.add(createMenuItem(b));
			}
		} else if (c instanceof JSplitPane) {
			if (objects.length > 0) {
				((JSplitPane) c).setLeftComponent(createObject(objects[0]));
			}
			if (objects.length > 1) {
				((JSplitPane) c).setRightComponent(createObject(objects[1]));
			}
			// The left and right components are already set when this throws for a third entry.
			if (objects.length > 2) {
				throw new IllegalArgumentException("JSplitPane has only 2 slots");
			}
		} else if (c.getLayout().getClass().isAssignableFrom(BorderLayout.class)) {
			// Checked before anything is added, so an oversized array leaves the container
			// unchanged.
			if (objects.length > 5) {
				throw new IllegalArgumentException("BorderLayout has only 5 slots");
			}
			// A null entry leaves its slot empty, e.g. {null, x} puts x in the center and nothing
			// at the north.
			for (int i = 0; i < objects.length; i++)
				if (objects[i] != null)
					c.add(marks[i], createObject(objects[i]));
		} else for (Object b : objects) {
			// In a toolbar, null becomes a 5-pixel gap; in other containers it becomes a
			// JSeparator through createObject.
			if (b == null && c instanceof JToolBar) {
				((JToolBar) c).addSeparator(new Dimension(5, 0));
			} else {
				c.add(createObject(b));
			}
		}
		return c;
	}

	/**
	 * Adds buttons array to container.
	 * 
	 * @param container
	 *            - parent component
	 * @param buttons
	 *            - buttons to be added
	 * @return container has been passed
	 * @deprecated - use of addObjectArray() is prefered here
	 */
	@Deprecated
	public static JComponent addButtonArray(JComponent container, Button... buttons) {
		return addObjectArray(container, (Object[]) buttons);
	}

	/**
	 * Objects that are neither menu items nor Buttons become disabled items that only show their
	 * text.
	 */
	public static JMenuItem createMenuItem(Object object) {
		if (object instanceof JMenuItem)
			return (JMenuItem) object;
		if (object instanceof Button)
			return createMenuButton((Button) object);
		JMenuItem item = new JMenuItem(object.toString());
		item.setEnabled(false);
		return item;
	}

	public static JComponent createObject(Object object) {
		if (object instanceof JComponent)
			return (JComponent) object;
		// A null entry goes to createButton, which returns a JSeparator for null.
		if (object instanceof Button || object == null)
			return createButton((Button) object);
		if (object instanceof ImageIcon)
			return new JLabel((ImageIcon) object);
		return new JLabel(object.toString());
	}

	/**
	 * Any failure to load or install the look and feel is reported only by the false result.
	 */
	private static boolean tryUI(String clazz) {
		try {
			UIManager.setLookAndFeel(clazz);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Tries the class names in order and stops at the first that installs; if all fail, the
	 * current look and feel stays.
	 */
	public static void setPlatformLookAndFeel() {
		String uis[] = { "com.nilo.plaf.nimrod.NimRODLookAndFeel", "javax.swing.plaf.nimbus.NimbusLookAndFeel",
				"com.sun.java.swing.plaf.windows.WindowsLookAndFeel" };
		int i = 0;
		boolean set;
		do {
			set = tryUI(uis[i++]);
		} while (!set && i < uis.length);
	}

	public static void enableAntiAliasing() {
		try {
			// Throws AccessControlException when a security manager forbids setting system
			// properties; that case is reported and ignored.
			System.setProperty("swing.aatext", "true");
			System.setProperty("awt.useSystemAAFontSettings", "on");
		} catch (AccessControlException e) {
			System.out.println("Cannot enable AntiAliasing");
		}
	}

	/**
	 * The label wins over the icon; an item without a label is built from the icon and shows it
	 * alone.
	 */
	public static JMenuItem createMenuButton(Button button) {
		JMenuItem jbutton = button.getLabel() == null ? new JMenuItem(button.getIcon())
				: new JMenuItem(button.getLabel());
		jbutton.addActionListener(button.getListener());
		if (null != button.getIcon() && null == button.getLabel()) {
			jbutton.setIcon(button.getIcon());
		}
		if (button.getTooltip() != null) {
			jbutton.setToolTipText(button.getTooltip());
		}
		return jbutton;
	}

	/**
	 * null yields a separator, so button lists can mark groups with null entries.
	 */
	public static JComponent createButton(Button button) {
		if (null == button)
			return new JSeparator();
		JButton jbutton = button.getLabel() == null ? new JButton(button.getIcon()) : new JButton(button.getLabel());
		jbutton.addActionListener(button.getListener());
		if (null != button.getIcon() && null == button.getLabel()) {
			jbutton.setIcon(button.getIcon());
		}
		if (button.getTooltip() != null) {
			jbutton.setToolTipText(button.getTooltip());
		}
		return jbutton;
	}

	/**
	 * Start directory for every chooser; updated only when a selection is approved.
	 */
	private static File lastPath = new File(".");

	public static File[] selectExistingFiles(String type, String... masks) {
		JFileChooser chooser = new JFileChooser(lastPath);
		chooser.setFileFilter(new FileNameExtensionFilter(type, masks));
		chooser.setMultiSelectionEnabled(true);
		// Cancelling or closing the dialog returns null and keeps the remembered directory.
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		lastPath = chooser.getCurrentDirectory();
		return chooser.getSelectedFiles();
	}

	public static File selectExistingFile(String type, String... masks) {
		File[] f = selectExistingFiles(type, masks);
		// Returns the first selected file, or null when nothing was chosen.
		return f != null && f.length >= 1 ? f[0] : null;
	}

	public static AbstractButton withAction(AbstractButton button,ActionListener l) {
		button.addActionListener(l);
		return button;
	}
	
	public static ImageIcon getImage(String file) {
		URL i;
		// Looks the name up under "/res/" on the classpath; a missing resource is printed and
		// gives null.
		if (null != (i = GuiUtils.class.getResource("/res/" + file))) {
			return new ImageIcon(i);
		} else {
			System.out.println("Image " + file + " not found!");
		}
		return null;
	}

	public static JFrame createWindow(String titile) {
		return createWindow(titile, 640, 460);
	}

	public static JFrame createWindow(String titile, int width, int height) {
		JFrame frame = new JFrame(titile);
		// Closing the window ends the whole application.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLayout(new BorderLayout());
		((JComponent) frame.getContentPane()).putClientProperty(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		frame.setSize(width, height);
		return frame;
	}

	/**
	 * Invalidates this component, invalidates and validates each descendant recursively, and
	 * validates this component only after all its children.
	 */
	public static void revalidate(Component m) {
		m.invalidate();
		if(m instanceof Container) {
			for (Component child: ((Container) m).getComponents()) {
				revalidate(child);
			}
		}
		m.validate();			
	}

	public static Point getMousePosition() {
		return MouseInfo.getPointerInfo().getLocation();
	}

	public static void showMenuUnderMouse(JPopupMenu menu) {
		showMenuUnderMouse(menu, null);
	}

	/**
	 * Converts the pointer's screen position to coordinates relative to comp and centers the menu
	 * horizontally on it; e.g. pointer (500, 300), comp at (100, 50), menu width 120 gives (340,
	 * 250). With null comp the screen position is used directly.
	 */
	public static void showMenuUnderMouse(JPopupMenu menu, Component comp) {
		Point p = getMousePosition();
		Point f = null == comp ? new Point(0, 0) : comp.getLocationOnScreen();
		menu.show(comp, (int)(p.getX() - f.getX()) - menu.getPreferredSize().width/2, (int)(p.getY() - f.getY())); 
		menu.requestFocusInWindow();
	}	

}
