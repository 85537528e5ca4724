/*
 * Runs periodic update checks as a keep-alive work service built on AbsWorkService. startWork
 * stops early when shouldRunCheck says no. Otherwise it registers for EventBus events once and
 * starts a repeating RxJava timer whose ticks call checkUpdate. checkUpdate throttles by a stored
 * next-check time, stops the service before 8 a.m., and runs doUpdateCheck off the main thread.
 * Subclasses supply the hooks, and results come back as EventBus messages that onSubEvent turns
 * into a notification. The stop flag and the timer subscription live in the companion, so every
 * instance and the static start and stop helpers share them.
 */
package com.fenbetec.reader.service

import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.Message
import com.xdandroid.hellodaemon.AbsWorkService
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.ThreadMode
import com.xdandroid.hellodaemon.DaemonEnv as DaemonStarter
import org.greenrobot.eventbus.EventBus
import unnamed.NotificationHelper
import unnamed.Pref
import io.reactivex.functions.Action as RxAction
import io.reactivex.functions.Consumer as RxConsumer
import io.reactivex.disposables.Disposable as RxDisposable
import io.reactivex.Observable as RxObservable
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.doAsync as asyncs

/**
 * Background work service that periodically runs update checks.
 */
open class ChkService : AbsWorkService() {
    /**
     * Seconds, default 3600; checkUpdate waits half of this between checks.
     */
    var checkUpTime by Pref("cupt", 1 * 60 * 60)
    /**
     * Epoch milliseconds before which checkUpdate does nothing; the default 0 lets the first tick
     * run a check.
     */
    var nextCheckUpTime by Pref("nxchkt", 0L)

    /**
     * Returns false here, so a subclass must override it or startWork sets the stop flag at once.
     */
    open fun shouldRunCheck(applicationContext: Context): Boolean{
        return false
    }

    open fun onCheckStarted(applicationContext: Context){}

    open fun doUpdateCheck(applicationContext: Context){}

    /**
     * Reports the shared stop flag, which startWork sets when no check is wanted and stopService sets on
     * stop.
     */
    override fun shouldStopService(intent: Intent?, flags: Int, startId: Int) = stopRequested

    override fun onServiceKilled(intent: Intent?) {

    }

    override fun startWork(intent: Intent?, flags: Int, startId: Int) {
        val applicationContext = this.applicationContext
        if(!shouldRunCheck(applicationContext)){
            stopRequested = true
            return
        }
        // Guards against double registration, so onCheckStarted runs only when this instance first
        // registers.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
            onCheckStarted(this.applicationContext)
        }
        // Ticks every checkIntervalSeconds (900 by default), the first one after a full interval;
        // disposing the subscription also cancels the daemon's job alarm.
        updateSubscription = RxObservable.interval(checkIntervalSeconds, TimeUnit.SECONDS)
                .doOnDispose(RxAction { AbsWorkService.cancelJobAlarmSub() })
                .subscribe(RxConsumer { checkUpdate() })
    }

    override fun stopWork(intent: Intent?, flags: Int, startId: Int) {
        stopService()
    }

    override fun isWorkRunning(intent: Intent?, flags: Int, startId: Int): Boolean {
        // No subscription yet means the work has never started.
        val subscription = updateSubscription ?: return false
        return !subscription.isDisposed
    }

    override fun onBind(intent: Intent?, v: Void?): IBinder? {
        return null
    }

    /**
     * Runs an update check once the scheduled time is reached.
     */
    fun checkUpdate() {
        val current = System.currentTimeMillis()
        if (nextCheckUpTime > current){
            return
        }
        // no checks before 8 a.m.; stop the service instead
        if(8 > Calendar.getInstance().get(Calendar.HOUR_OF_DAY)){
            stopService()
            return
        }
        // doUpdateCheck runs on a background thread, so the next check time is stored before the
        // check finishes.
        asyncs { doUpdateCheck(applicationContext) }
        // With the default 3600 s: 3600 / 2 = 1800, times 1000 gives 1,800,000 ms, so with 900 s
        // ticks a check runs on every other tick, at most every 30 minutes.
        nextCheckUpTime = (checkUpTime / 2) * 1000 + current
    }

    /**
     * Delivered on the main thread. Only messages whose what is 1201 are handled, and obj must
     * hold an Int or the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubEvent(event: Message) {
        when(event.what){
            // number of books with new chapters
            1201 -> {
                val count = event.obj as Int
                NotificationHelper(this).showNotification("發現新章節"
                        , "更新了"+count+"本小說"
                        , "點此查看")
            }
        }
    }

    companion object {
        /**
         * Static, so all instances share the stop state, which shouldStopService reads.
         */
        private var stopRequested = false
        var checkIntervalSeconds = 15 * 60L
        var updateSubscription: RxDisposable? = null

        var isStopped: Boolean
            get() = stopRequested
            set(requested) {
                stopRequested = requested
            }

        fun startService(ctx: Context, clz: Class<out AbsWorkService?>) {
            // Initialises the daemon for the given service class, then clears the stop flag before
            // starting it.
            DaemonStarter.initialize(ctx, clz, 360000)
            isStopped = false
            DaemonStarter.startService(clz)
        }

        fun stopService() {
            // Sets the flag first so shouldStopService reports a stop. It then disposes the timer,
            // which also cancels the job alarm, and cancels the alarm again directly in case no
            // subscription exists.
            isStopped = true
            updateSubscription?.let { subscription -> subscription.dispose()}
            AbsWorkService.cancelJobAlarmSub()
        }
    }
}
