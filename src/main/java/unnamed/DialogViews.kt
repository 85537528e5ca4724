/*
 * Thin named wrappers over anko's dialog and layout helpers. ShowDialogN passes anko's alert
 * builder to init, setContentAppearance installs a custom view built by dsl, and the factories
 * make a vertical _LinearLayout, a TextView or a Button for a given Context.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.addTo
import org.jetbrains.anko.alert
import org.jetbrains.anko.contextOf
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip

/**
 * The names the book list's detail dialog is built with (anko's dialog and layout DSL written out),
 * handed on to anko.
 */
object Croutons {
    fun ShowDialogN(ctx: Context, init: (AlertBuilder<DialogInterface>) -> Unit) = ctx.alert { init(this) }
}

fun AlertBuilder<*>.setContentAppearance(dsl: (ViewManager) -> Unit) = customView { dsl(this) }

typealias LayoutHolder = _LinearLayout

object LayoutFactory {
    val verticalLayoutFactory: (Context) -> View = { _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }
}

object ViewFactory {
    val textViewFactory: (Context) -> View = { TextView(it) }
    val buttonFactory: (Context) -> View = { Button(it) }
}

object ViewHelper {
    fun getContext(manager: ViewManager): Context = contextOf(manager)
    /**
     * A theme of 0 means no theme, so the context is returned unwrapped; any other value wraps it.
     */
    fun wrapContext(ctx: Context, theme: Int): Context = if (theme == 0) ctx else ContextThemeWrapper(ctx, theme)
    fun addView(manager: ViewManager, view: View) = addTo(manager, view)
}

object DimensionUtil {
    fun dip(ctx: Context, value: Int) = ctx.dip(value)
}
