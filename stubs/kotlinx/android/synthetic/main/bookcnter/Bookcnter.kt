/*
 * Stands in for the Kotlin Android Extensions' synthetic views of layout bookcnter
 * (kotlinx.android.synthetic.main.bookcnter), which no build here generates: each property finds
 * its view by id in the view it is read from (null while that layout is not inside).
 */
package kotlinx.android.synthetic.main.bookcnter

import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.v3reader.book.R
import kotlinx.android.synthetic.ViewFinder

val View.bookItemsCnter get() = ViewFinder.find<TwinklingRefreshLayout>(this, R.id.bookItemsCnter)

val View.bookItems get() = ViewFinder.find<RecyclerView>(this, R.id.bookItems)

val View.fab get() = ViewFinder.find<FloatingActionButton>(this, R.id.fab)
