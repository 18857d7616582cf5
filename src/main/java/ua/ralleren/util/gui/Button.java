package ua.ralleren.util.gui;

import java.awt.event.ActionListener;

import javax.swing.Icon;

/**
 * Description of a button or menu item that GuiUtils turns into a Swing component. Without a
 * listener it does nothing when pressed.
 */
public class Button {
	/**
	 * Neither constructor sets icon or tooltip, so getIcon and getTooltip always return null.
	 */
	private String label;
	private Icon icon;
	private ActionListener listener;
	private String tooltip;

	public Button(String label) {
		this(label, null);
	}

	public Button(String label, ActionListener listener) {
		this.label = label;
		this.listener = listener;
	}

	public String getLabel() {
		return label;
	}

	public Icon getIcon() {
		return icon;
	}

	public ActionListener getListener() {
		return listener;
	}

	public String getTooltip() {
		return tooltip;
	}
}
