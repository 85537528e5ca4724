/*
 * Builds the tag list for the classification screen from a NovelSource's categories rather than a
 * network API. Each category's name and url are copied into a TagNameBean, which is shown in the
 * fragment. loadTags only delegates to fetchTagNames, and the whole load runs synchronously on the
 * calling thread.
 */
package unnamed;

import com.fenbetec.reader.App;
import com.fenbetec.reader.bean.rank.TagNameBean;
import com.fenbetec.reader.fragment.Classification.TagFragment;

import java.util.ArrayList;
import java.util.List;

import org.fennorel.atomic.m.SiteCat;

public final class TagPresenter extends BasePresenter<TagFragment> {

    public final void loadTags(int site) {
        // site is passed through unchanged as the site type.
        fetchTagNames(site);
    }

    /**
     * 分类所有标签
     */
    public final void fetchTagNames(int siteType) {
        // A new NovelSource is created on every call from the application's base context.
        NovelSource novelSource = NovelSource.Factory.create(1, App.getInstance().getBaseContext());
        TagNameBean tagNameBeen = new TagNameBean();
        List<TagNameBean.TNameBean> list = new ArrayList<>();

        // The category query runs directly on the calling thread, with no Rx chain or lifecycle
        // binding.
        List<SiteCat> cats = novelSource.getAllCat("", siteType);
        // A null category list leaves list empty, so the view still receives a bean whose other
        // field is an empty list.
        if (cats != null) {
            for (SiteCat item : cats) {
                TagNameBean.TNameBean bean = new TagNameBean.TNameBean();
                bean.name = item.getName();
                bean.url = item.getUrl();
                list.add(bean);
            }
        }
        // Only the other field is filled; no other field of the new TagNameBean is set here.
        tagNameBeen.other = list;
        getView().showData(tagNameBeen);
    }
}
