/*
 * Binds MainActivity to BasePresenter without adding any members of its own.
 */
package unnamed;

import com.fenbetec.reader.MainActivity;

public class MainPresenter extends BasePresenter<MainActivity> {
}
