/*
 * Runs the builder on a fresh CancellableResult each pass and repeats while that pass yields true;
 * anything the builder throws is handed to the scope rather than escaping.
 */
package unnamed

import kotlin.coroutines.experimental.intrinsics.suspendCoroutineOrReturn

/**
 * Runs the builder again for as long as its result is true.
 */
internal suspend fun runBuilderLoop(builder: CancellableResult<Boolean>.() -> Unit) {
    while (suspendCoroutineOrReturn<Boolean> { cont ->
            val scope = CancellableResult<Boolean>(cont)
            try {
                builder.invoke(scope)
            } catch (cause: Throwable) {
                scope.resumeWithException(cause)
            }
            scope.getResult()
        });
}
