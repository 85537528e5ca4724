/*
 * Stands in for Anko's layout DSL (org.jetbrains.anko: verticalLayout, linearLayout, scrollView,
 * textView, button, lparams, dip, padding, textColor, backgroundColor, wrapContent), not served by
 * any registry here: each builder makes the view, runs its block on it and adds it to the view
 * group (or dialog) whose block it is called in.
 */
package org.jetbrains.anko

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT
const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT

/** Catches the one view that a dialog's customView block makes. */
@PublishedApi
internal class ViewCatcher(val ctx: Context) : ViewManager {
    var view: View? = null

    /**
     * A second view silently replaces the first, unlike Anko, whose customView context throws once
     * a second view is added.
     */
    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        this.view = view
    }

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams?) {
    }

    override fun removeView(view: View) {
        if (this.view == view) this.view = null
    }
}

@PublishedApi
internal fun contextOf(manager: ViewManager): Context = when (manager) {
    is ViewGroup -> manager.context
    is ViewCatcher -> manager.ctx
    else -> throw IllegalArgumentException("no context in $manager")
}

@PublishedApi
internal fun <T : View> addTo(manager: ViewManager, view: T): T {
    when (manager) {
        is ViewGroup -> manager.addView(view)
        else -> manager.addView(view, null)
    }
    return view
}

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                             init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        val params = LinearLayout.LayoutParams(width, height)
        params.init()
        layoutParams = params
        return this
    }
}

open class _ScrollView(ctx: Context) : ScrollView(ctx) {
    fun <T : View> T.lparams(source: ViewGroup.MarginLayoutParams): T {
        layoutParams = FrameLayout.LayoutParams(source)
        return this
    }
}

inline fun Context.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout {
    val layout = _LinearLayout(this)
    layout.orientation = LinearLayout.VERTICAL
    layout.init()
    return layout
}

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout {
    val layout = _LinearLayout(contextOf(this))
    layout.init()
    return addTo(this, layout)
}

inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit): ScrollView {
    val view = _ScrollView(contextOf(this))
    view.init()
    return addTo(this, view)
}

inline fun ViewManager.textView(init: TextView.() -> Unit = {}): TextView {
    val view = TextView(contextOf(this))
    view.init()
    return addTo(this, view)
}

inline fun ViewManager.button(text: CharSequence? = null, init: Button.() -> Unit = {}): Button {
    val view = Button(contextOf(this))
    if (text != null) view.text = text
    view.init()
    return addTo(this, view)
}

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

/**
 * These getters return paddingLeft, the current text colour, or a ColorDrawable's colour (0 for
 * any other background); Anko's padding, textColor and backgroundColor have no getter and throw.
 */
var View.padding: Int
    get() = paddingLeft
    set(value) = setPadding(value, value, value, value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)
