/*
 * runAsync wraps the receiver in a Task and runs the lambda on a shared cached thread pool. Inside
 * it, uiThread posts a callback with that same receiver to the main looper; runOnUi posts one
 * without going through the pool.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/** Runs work off the UI thread and hands back to it, for the views that load sites and books. */
object AsyncHelper {
    private val ui = Handler(Looper.getMainLooper())
    private val pool = Executors.newCachedThreadPool()

    class Task<T>(val receiver: T)

    fun <T> runAsync(receiver: T, task: (Task<T>) -> Unit) = pool.submit { task(Task(receiver)) }

    fun <T> uiThread(task: Task<T>, f: (T) -> Unit) = ui.post { f(task.receiver) }

    fun <T> runOnUi(receiver: T, f: (T) -> Unit) = ui.post { f(receiver) }
}
