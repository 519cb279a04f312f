/*
 * Runs a callback on the main thread's Handler after a delay, once or repeatedly, starting as soon
 * as the timer is constructed. The posted runnable shares the mRunning flag with stop, resume and
 * reset, and the flag marks whether a run is pending.
 */
package com.draratia.etours.utils

import android.os.Handler
import android.os.Looper

class AppTimer (private val mPassedInRunnable: Runnable,
                private val firstTimeoutMS: Int = 0,
                private val timeoutMS: Int,
                private val isPeriodic: Boolean = false
) {
    private var mRunning = false

    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * A periodic timer re-arms with timeoutMS after each run, so firstTimeoutMS 500 and timeoutMS
     * 2000 fire at 500, 2500 and 4500 ms.
     */
    private val myRunnable = Runnable {
            if (mRunning) {
                mRunning = false
                mPassedInRunnable.run()
                if (isPeriodic) {
                    startTimer(false)
                }
            }
        }

    private fun startTimer(useFirstTimeout:Boolean){
        mRunning = true
        mHandler.postDelayed(myRunnable, if (useFirstTimeout)
            firstTimeoutMS.toLong()
        else
            timeoutMS.toLong())
    }
    init {
        startTimer(true)
    }

    /**
     * This form uses the same timeout for the first run and for later runs.
     */
    constructor(callback: () -> Unit, timeout: Int, periodic: Boolean = false):this(Runnable({callback()}), timeout, timeout, periodic)

    constructor(callback: () -> Unit, firstTimeout: Int = 0, timeout: Int,
                periodic: Boolean = false
    ):this(Runnable({callback()}),
            firstTimeout,
            timeout,
            periodic
    ){
    }

    fun stop(): AppTimer {
        if (mRunning) {
            mRunning = false
            mHandler.removeCallbacks(myRunnable)
        }
        return this
    }

    /**
     * Does nothing while a run is pending, so resume cannot post the runnable twice.
     */
    fun resume(useFirstTimeout:Boolean = true) {
        if(!mRunning)
            startTimer(useFirstTimeout)
    }

    fun reset(useFirstTimeout:Boolean = true){
        stop()
        resume(useFirstTimeout)
    }

    val isRunning get() = mRunning

}
