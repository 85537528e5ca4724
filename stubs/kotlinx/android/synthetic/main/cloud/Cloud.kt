/*
 * Stands in for the Kotlin Android Extensions' synthetic views of layout cloud
 * (kotlinx.android.synthetic.main.cloud), which no build here generates: each property finds its
 * view by id in the view it is read from (null while that layout is not inside).
 */
package kotlinx.android.synthetic.main.cloud

import android.view.View
import android.view.ViewGroup
import com.v3reader.book.R
import com.view.verticaltablayout.VerticalTabLayout

val View.right_items get() = findViewById<ViewGroup>(R.id.right_items)

val View.site_tag get() = findViewById<ViewGroup>(R.id.site_tag)

val View.tab_left get() = findViewById<VerticalTabLayout>(R.id.tab_left)
