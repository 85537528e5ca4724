/*
 * Loads one page of tag or search results on a background thread and hands them to
 * SearchTagsActivity on the UI thread. The url value selects the mode, and failures still deliver
 * whatever books were collected.
 */
package unnamed

import com.fenbetec.reader.App
import com.fenbetec.reader.activity.SearchTagsActivity
import com.fenbetec.reader.bean.rank.TagsListBean

class SearchTagsPresenter : BasePresenter<SearchTagsActivity>() {

    fun loadTagsPage(category: String?, value: String?, page: Int, url: String?) {
        // A null url returns before the loading indicator is shown.
        if (url == null) return
        getView()?.showLoading()
        // The source is asked for page + 1, but the view gets back the original page; for example,
        // page 0 fetches 1 and calls onTagsLoaded(data, 0).
        val nextPage = page + 1
        val ctx = App.getInstance().baseContext

        val bmu = NovelSource.create(1, ctx)
        AsyncHelper.runAsync(this) {
            val data = TagsListBean()
            data.books = ArrayList()
            try {
                // "1" and "2" search by value, anything else is loaded from url as a list
                val list = when(url){
                    "1"-> {
                        // A null value makes value!! throw, and the catch below turns that into an
                        // empty result.
                        bmu.searchByAuthor(value!!, null, nextPage)
                    }
                    "2"-> {
                        bmu.searchByAuthor("", value!!, nextPage)
                    }
                    else->{
                        val categoryItem = bmu.getBooksItem(url, nextPage)
                        categoryItem?.novels
                    }
                }
                list?.forEach {
                    val tagBook = TagsListBean.TagBook()
                    tagBook.formNetNovel(it)
                    data.books.add(tagBook)
                }
            } catch (e: Exception) {
                // Books added before the failure are kept and still delivered.
                e.printStackTrace()
            }
            AsyncHelper.runOnUi(this) {
                // Exceptions from the view callbacks, for example after the view is gone, are
                // swallowed.
                try {
                    getView()?.hideLoading()
                    getView()?.onTagsLoaded(data, page)
                } catch (e: Exception) {
                }
            }
        }
    }

}
