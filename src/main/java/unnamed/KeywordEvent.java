/*
 * Event carrying keywords; the no-arg form gives an empty growable list, and the single-keyword
 * form gives a fixed-size list of one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeywordEvent implements EventBus.EventCallback {
    public List<String> keywords;

    public KeywordEvent() {
        keywords = new ArrayList<>();
    }

    public KeywordEvent(String keyword) {
        keywords = Arrays.asList(keyword);
    }
}
