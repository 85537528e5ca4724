/*
 * Hosts a NovelSearchView in a fragment and starts a search with the query and source stored
 * earlier by search(). A caller gets the fragment from newInstance, which starts it in
 * WinActivity, and then calls search. onCreateView passes the stored values straight to
 * startSearch. Because of this, search must run before the view is created, or the search starts
 * with empty strings.
 */
package org.fennorel.atomic.h

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import org.fennorel.cm.WinActivity
import unnamed.NovelSearchView
import unnamed.AppConfig as config
import unnamed.AppDialogs as dialogs

class Searcher : Fragment() {
    private var searchView: NovelSearchView? = null
    private var searchStr: String = ""
    private var searchSource: String = ""

    /**
     * When searchSource is null, the earlier value is kept, which starts as an empty string.
     */
    fun search(searchStr: String, searchSource: String? = null) {
        this.searchStr = searchStr
        if(searchSource != null) {
            this.searchSource = searchSource
        }
    }

    companion object {
        fun newInstance(ctx: Context): Searcher {
            val ff = Searcher()
            WinActivity.startFragment(ctx, "搜尋", ff)
            return ff
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        val context = this.activity!!
        searchView = NovelSearchView(context)
        // The search starts as soon as the view is built, using whatever search() stored before
        // this point.
        searchView?.startSearch(searchStr, searchSource)
        return searchView
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        searchView?.onCreateOptionsMenu(menu, inflater)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            // While config.flv is below 1, only the file picker is shown, and the view is neither
            // set up nor passed to super.
            if(config.flv < 1) {
                dialogs.pickFile(context!!)
                return
            }
            // Retry once the view has been created
            if(searchView == null) {
                // This keeps retrying every 300 ms until onCreateView has made searchView;
                // initView only runs on a call where it exists.
                Handler().postDelayed({
                    setUserVisibleHint(isVisibleToUser)
                }, 300)
            }
            searchView?.initView()
        }
        super.setUserVisibleHint(isVisibleToUser)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
