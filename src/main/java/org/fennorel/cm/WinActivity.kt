/*
 * Hosts one view or fragment per launch, chosen by an Action stored in the companion before the
 * activity starts. onCreate reads that Action to set the theme, orientation, title and content,
 * then shows the action bars. Menu creation and item clicks are passed to the shown object when it
 * is a SiteTabView or a BookKindView. Because the Action is static, setAction, startView or
 * startFragment must run before the activity is created. Nothing here clears it, so a later launch
 * without a new Action shows the same object again.
 */
package org.fennorel.cm

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.v3reader.book.R
import unnamed.BookKindView
import unnamed.MenuItemFactory
import unnamed.SiteTabView

class WinActivity : AppCompatActivity() {

    companion object Launcher {
        private var action : Action? = null
        private var customView : View? = null
        private var pendingFragment : Fragment? =null

        fun setAction(a : Action) { action = a }

        /**
         * FLAG_ACTIVITY_NEW_TASK is required when ctx is not an Activity; startView and
         * startFragment pass false, so their ctx should be an Activity.
         */
        fun createIntent(ctx : Context, new_task : Boolean) : Intent {

            val _intent = Intent(ctx, WinActivity::class.java)

            if (new_task) {
                _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            return _intent
        }

        fun startView(ctx : Context, titl : String, v : View) {
            setAction( Action(1, titl, v) )
            ctx.startActivity( createIntent(ctx, false) )
        }

        fun startFragment(ctx : Context, titl : String, fgm : Fragment) {
            setAction( Action(2, titl, fgm) )
            ctx.startActivity( createIntent(ctx, false) )
        }
    }

    // act: 1 = view, 2 = support fragment, 3 = platform fragment; orientation: 1 = portrait, 2 = landscape, else sensor
    data class Action(val act : Int, val title : String, val obj : Any, private val nTask : Boolean = false, val theme : Resources.Theme? = null, val orientation : Int = 1)

    /**
     * Set only for act 2; onBackPressed and the posted visibility runnable read it.
     */
    private var fragment : Fragment? = null
    fun getFragment() : Fragment? { return fragment }
    /**
     * The Action's obj, kept so menu calls can be routed to it.
     */
    private var shown : Any? = null

    override fun onCreate(savedInstanceState : Bundle?) {

        super.onCreate(savedInstanceState)

        // With no Action set, theme, orientation, title and content are all left as they are.
        if (action != null) {
            shown = action!!.obj

            // Only a null theme is acted on, and setTheme runs before any setContentView below,
            // which it must do to take effect.
            if (action!!.theme == null) { setTheme(R.style.Theme_AppCompat_Light) }

            // SCREEN_ORIENTATION_PORTRAIT has the value 1, so the default orientation 1 gives
            // portrait, 2 gives landscape, and 0 or 3 fall through to sensor.
            if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == action!!.orientation) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else if (2 == action!!.orientation) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }

            when (action!!.act)  {
                1 -> {
                    title = action!!.title
                    // A view still attached to an earlier parent is detached first, because adding
                    // a child that already has a parent throws.
                    val v = action!!.obj as View
                    (v.parent as? ViewGroup)?.removeView(v)
                    setContentView(v)
                }
                2 -> {
                    title = action!!.title

                    // The dialog layout must be set first, because it supplies R.id.dialogframe,
                    // the container that the replace below needs.
                    setContentView(R.layout.dialog)

                    fragment = action!!.obj as Fragment

                    val fr = supportFragmentManager.beginTransaction()
                    fr.replace(R.id.dialogframe, fragment!!)
                    fr.commit()

                    // Posted so it runs on a later turn of the main looper instead of during
                    // onCreate; getFragment() makes it a no-op if fragment is null.
                    Handler().post { getFragment()?.userVisibleHint = true }
                }
                3 -> {
                    title = action!!.title

                    setContentView(R.layout.dialog)

                    val appFragment = action!!.obj as android.app.Fragment

                    val transaction = fragmentManager.beginTransaction()
                    transaction.replace(R.id.dialogframe, appFragment)
                    transaction.commit()

                    // FragmentVisibleTask calls setUserVisibleHint, which was added in API 15,
                    // matching its @TargetApi.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        Handler().post(FragmentVisibleTask(appFragment))
                    }
                }
            }
        }

        customView?.let{ setContentView(it) }

        val ab = supportActionBar
        if (ab != null) {

            // The platform action bar is shown as well, if one exists.
            val getbar = actionBar
            getbar?.show()

            // Up navigation arrives as android.R.id.home in onOptionsItemSelected, which finishes
            // the activity.
            ab.setHomeButtonEnabled(true)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.show()
        }

        pendingFragment?.let {
            val fgmg = supportFragmentManager.beginTransaction()
            fgmg.add(it, "win")
            fgmg.commit()
        }
    }

    // hands the menu to the shown view, as Searcher hands its menu to NovelSearchView
    override fun onCreateOptionsMenu(menu : Menu) : Boolean {
        (shown as? SiteTabView)?.onCreateOptionsMenu(menu, menuInflater)
        (shown as? BookKindView)?.onCreateOptionsMenu(menu, menuInflater)
        // Returns the default result of the superclass, so the shown object only adds items.
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The shown object sees every item first, but its result is ignored; only home is consumed
     * here.
     */
    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        (shown as? SiteTabView)?.handleSearchClick(item)
        (shown as? BookKindView)?.onSearchItemSelected(item)
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // let the fragment handle back as menu item 10001 first
        if (fragment == null || !fragment!!.onOptionsItemSelected(MenuItemFactory.create(10001))) {
            super.onBackPressed()
        }
    }

    /**
     * Both the home item and the normal back path end here, so the decor view's children are
     * removed before the activity closes.
     */
    override fun finish() {
        val root = window.decorView
        (root as ViewGroup).removeAllViews()
        super.finish()
    }
}
