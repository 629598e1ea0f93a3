/*
 * Working replacement for Room's CoroutinesRoom: runs a DAO's Callable off the calling thread for
 * a suspending DAO method; cancelling the caller cancels the query's signal.
 */
package androidx.room

import android.os.CancellationSignal
import java.util.concurrent.Callable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class CoroutinesRoom private constructor() {
    companion object {
        /** inTransaction: the callable opens its own transaction when it writes. */
        @JvmStatic
        suspend fun <R> execute(db: RoomDatabase, inTransaction: Boolean, callable: Callable<R>): R =
            withContext(Dispatchers.IO) { callable.call() }

        @JvmStatic
        suspend fun <R> execute(
            db: RoomDatabase, inTransaction: Boolean, cancellationSignal: CancellationSignal?, callable: Callable<R>
        ): R = suspendCancellableCoroutine { continuation ->
            val job = CoroutineScope(Dispatchers.IO).launch { continuation.resumeWith(runCatching { callable.call() }) }
            continuation.invokeOnCancellation {
                cancellationSignal?.cancel()
                job.cancel()
            }
        }
    }
}
