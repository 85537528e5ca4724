/*
 * Name and value pair for a request form. The copy constructor copies both references, and other
 * must be non-null.
 */
package unnamed;

public class NameValuePair {

    public NameValuePair() {
    }

    public NameValuePair(NameValuePair other) {
        this.name = other.name;
        this.value = other.value;
    }

    public String name;
    public String value;
}
