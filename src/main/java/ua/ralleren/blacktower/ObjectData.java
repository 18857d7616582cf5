/*
 * Serializable sentence content that constructs its own EmbededObject panel.
 */
package ua.ralleren.blacktower;

import java.io.Serializable;

public abstract class ObjectData  implements Sentence,Serializable {
	public static final String COMPONENT_STYLE = "component";
	public abstract EmbededObject constructObject();
}
