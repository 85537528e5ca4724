/*
 * Ties MyReadHistoryActivity to BasePresenter without adding any requests or state.
 */
package unnamed;

import com.fenbetec.reader.activity.Mine.MyReadHistoryActivity;

public class MyReadHistoryPresenter extends BasePresenter<MyReadHistoryActivity> {

    public MyReadHistoryPresenter() {
    }
}
