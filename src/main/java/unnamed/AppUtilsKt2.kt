@file:JvmName("AppUtilsKt2")
package unnamed

import android.app.Activity
import android.content.Context
import android.net.Uri

/** The query of a url as a name -> value map. */
fun String.parseQueryParams(): Map<String, String> = Uri.parse(this).let { u -> u.queryParameterNames.associate { it to (u.getQueryParameter(it) ?: "") } }

/** The loading dialog the site views show while they fetch. */
fun createDialog(ctx: Context, message: String) = ProgressDialogHelper(ctx as Activity, message)
