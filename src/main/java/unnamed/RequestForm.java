/*
 * Target URL plus form fields. pairs starts as an empty list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class RequestForm {

    public String url;
    public List<NameValuePair> pairs = new ArrayList<>(1);


}
