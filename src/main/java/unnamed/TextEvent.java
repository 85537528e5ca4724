/*
 * Event carrying a text string, set at construction and read through getText.
 */
package unnamed;

public class TextEvent implements EventBus.EventCallback {
	String text;

	public String getText() {
		return text;
	}

	public TextEvent(String text) {
		this.text = text;
	}
}
