/*
 * Event carrying a content string in a package-private field, read through getContent.
 */
package unnamed;

public class ContentEvent implements EventBus.EventCallback{

    String content;

    public String getContent() {
        return content;
    }
}
