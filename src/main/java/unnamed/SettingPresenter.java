/*
 * Presenter for SettingActivity that adds nothing to BasePresenter.
 */
package unnamed;

import com.fenbetec.reader.activity.setting.SettingActivity;

public class SettingPresenter extends BasePresenter<SettingActivity> {
}
