package unnamed

import android.content.Context
import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.AndroidAlertBuilder

/** The alert that AppBootstrap builds: Anko's alert builder with setter-style title and message. */
object AlertBuilder2 {
    fun alert(ctx: Context, init: Builder.() -> Unit) = Builder(AndroidAlertBuilder(ctx)).apply(init)

    class Builder(builder: AndroidAlertBuilder) : AlertBuilder<DialogInterface> by builder {
        @JvmName("titleText") fun setTitle(text: CharSequence) { title = text }
        @JvmName("messageText") fun setMessage(text: CharSequence) { message = text }
    }
}
