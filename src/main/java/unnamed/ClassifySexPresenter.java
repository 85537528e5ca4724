/*
 * Presenter bound to ClassifySexFragment; it declares no methods of its own.
 */
package unnamed;

import com.fenbetec.reader.fragment.Classification.ClassifySexFragment;

public class ClassifySexPresenter extends BasePresenter<ClassifySexFragment> {

}
