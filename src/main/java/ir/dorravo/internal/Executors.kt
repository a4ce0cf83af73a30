package ir.dorravo.internal

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import ir.dorravo.internal.utils.common.Time
import java.util.concurrent.Executor

/**
 * The SDK's own work runs in order on one background thread; listeners are called on the main thread.
 */
private val cpuHandler by lazy { Handler(HandlerThread("metrix-cpu").apply { start() }.looper) }

private val uiHandler by lazy { Handler(Looper.getMainLooper()) }

fun cpuExecutor(): Executor = Executor { cpuHandler.post(it) }

fun cpuExecutor(block: () -> Unit) {
    cpuHandler.post(block)
}

fun cpuExecutor(delay: Time, block: () -> Unit) {
    cpuHandler.postDelayed(block, delay.toMillis())
}

fun uiExecutor(block: () -> Unit) {
    uiHandler.post(block)
}
