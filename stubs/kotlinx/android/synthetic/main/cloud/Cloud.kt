/*
 * Stands in for the Kotlin Android Extensions' synthetic views of layout cloud
 * (kotlinx.android.synthetic.main.cloud), which no build here generates: each property finds its
 * view by id in the view it is read from (null while that layout is not inside).
 */
package kotlinx.android.synthetic.main.cloud

import android.support.design.widget.FloatingActionButton
import android.view.View
import android.view.ViewGroup
import com.v3reader.book.R
import kotlinx.android.synthetic.ViewFinder
import com.view.verticaltablayout.VerticalTabLayout

val View.fab get() = ViewFinder.find<FloatingActionButton>(this, R.id.fab)

val View.right_items get() = ViewFinder.find<ViewGroup>(this, R.id.right_items)

val View.site_tag get() = ViewFinder.find<ViewGroup>(this, R.id.site_tag)

val View.tab_left get() = ViewFinder.find<VerticalTabLayout>(this, R.id.tab_left)
