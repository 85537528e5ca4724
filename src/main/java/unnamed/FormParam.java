/*
 * Sets a name and a value in one constructor call and exposes them as getKey and getValue.
 */
package unnamed;

/**
 * One form field of a request: a NameValuePair that is built in one step.
 */
public class FormParam extends NameValuePair {

    public FormParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getKey() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
