/*
 * Stands in for Anko's coroutine listeners (org.jetbrains.anko.sdk25.coroutines.onClick), not
 * served by any registry here: a click runs the handler as a coroutine, started at once on the
 * clicking (main) thread.
 */
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handlers may resume off main after suspending, unlike Anko's default.
 */
fun View.onClick(context: CoroutineContext = Dispatchers.Unconfined,
                 handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v -> CoroutineScope(context).launch { handler(v) } }
}
