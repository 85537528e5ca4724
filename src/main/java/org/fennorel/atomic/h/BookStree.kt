/*
 * Shows one site's books in a fragment. openSite builds the fragment, keeps the Site on it and
 * hands it to WinActivity under the site's title. onCreateView then builds a NovelSiteView, gives
 * it that site and loads its subcategories. The options-menu callbacks are passed on to that view.
 */
package org.fennorel.atomic.h

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import org.fennorel.cm.WinActivity
import org.fennorel.cm.m.Site
import unnamed.NovelSiteView

/** Hosts a NovelSiteView on one site, as Searcher hosts the search: browsing a site's books. */
class BookStree : Fragment() {
    private var site: Site? = null
    private var siteView: NovelSiteView? = null

    companion object {
        fun openSite(ctx: Context, site: Site): BookStree {
            val ff = BookStree()
            ff.site = site
            WinActivity.startFragment(ctx, site.title, ff)
            return ff
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this call, the fragment's onCreateOptionsMenu is never invoked, so the view
        // would add no menu items.
        setHasOptionsMenu(true)
        val view = NovelSiteView(activity!!)
        view.initViews()
        // The site is set before loadSubcats runs.
        view.site = site
        view.loadSubcats()
        siteView = view
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        siteView?.onCreateOptionsMenu(menu, inflater)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The view's handling does not change the return value; super still decides it.
        siteView?.onMenuItemSelected(item)
        return super.onOptionsItemSelected(item)
    }
}
