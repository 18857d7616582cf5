/*
 * Abstract Swing panel built by ObjectData; subclasses supply data, UI setup and reload.
 */
package ua.ralleren.blacktower;

import javax.swing.JPanel;

public abstract class EmbededObject extends JPanel {
	public abstract ObjectData getData();

	public abstract void setupUI();

	public abstract void reload();
}
