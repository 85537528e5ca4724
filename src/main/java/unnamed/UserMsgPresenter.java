/*
 * Declares a presenter for the user-message activity that has only an empty constructor and makes
 * no requests of its own.
 */
package unnamed;

import com.fenbetec.reader.activity.login.UserMsgActivity;

public class UserMsgPresenter extends BasePresenter<UserMsgActivity> {

    public UserMsgPresenter() {
    }
}
