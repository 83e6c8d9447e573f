package com.obriro.django.pro

import com.intellij.mock.MockProject
import com.intellij.openapi.util.Disposer
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.runTest

/**
 * Runs the licence activity with the stand-in licence service on a test dispatcher, so its 10-minute wait
 * passes in virtual time. Its not-verified branch ends this JVM with status 1 (see VerifyStartupActivityTest).
 */
object VerifyStartupActivityMain {
    /**
     * JvmStatic gives a plain static main, so the test can launch this object as the main class of
     * a child JVM.
     */
    @JvmStatic
    fun main(args: Array<String>) = runTest(StandardTestDispatcher()) {
        // Prints one millisecond before the 10-minute mark, showing the activity was still waiting
        // at that virtual time.
        launch {
            delay(10.minutes - 1.milliseconds)
            println("virtual ${testScheduler.currentTime} ms: still waiting")
        }
        // In the not-verified branch the JVM exits with status 1 inside this call, so "activity
        // returned" is never printed.
        VerifyStartupActivity().execute(MockProject(null, Disposer.newDisposable()))
        println("activity returned")
    }
}
