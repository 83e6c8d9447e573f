// Stand-in for the IntelliJ platform's activity tracking (the host is not available here): coroutines started with
// launchTracked inside trackActivityBlocking (or inside another tracked coroutine) are registered with the project,
// and Observation.awaitConfiguration waits until all of them have ended.
@file:JvmName("TrackingUtil")

package com.intellij.platform.backend.observation

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private class ActivityTracker {
    val jobs: MutableSet<Job> = ConcurrentHashMap.newKeySet()
}

private val TRACKER_KEY = Key.create<ActivityTracker>("observation.activity.tracker")

private fun Project.tracker(): ActivityTracker = synchronized(this) {
    getUserData(TRACKER_KEY) ?: ActivityTracker().also { putUserData(TRACKER_KEY, it) }
}

/** Which project and activity the current code is working for. */
private class TrackingElement(val project: Project, val activity: ActivityKey) : AbstractCoroutineContextElement(TrackingElement) {
    companion object : CoroutineContext.Key<TrackingElement>
}

private val currentTracking = ThreadLocal<TrackingElement?>()

/** Runs [action] as part of the [key] activity of this project: what it launches with launchTracked is awaited. */
fun <T> Project.trackActivityBlocking(key: ActivityKey, action: () -> T): T {
    val previous = currentTracking.get()
    currentTracking.set(TrackingElement(this, key))
    try {
        return action()
    } finally {
        currentTracking.set(previous)
    }
}

/** Launches [block] in this scope, tracked by the activity the caller belongs to (if any). */
fun CoroutineScope.launchTracked(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job {
    val tracking = currentTracking.get() ?: coroutineContext[TrackingElement] ?: context[TrackingElement]
        ?: return launch(context, block = block)
    val tracker = tracking.project.tracker()
    val job = launch(context + tracking, block = block)
    tracker.jobs += job
    job.invokeOnCompletion { tracker.jobs -= job }
    return job
}

object Observation {
    /** Waits until every tracked activity of [project] (including those they start meanwhile) has ended. */
    suspend fun awaitConfiguration(project: Project): Boolean {
        val tracker = project.tracker()
        var waited = false
        while (true) {
            val pending = tracker.jobs.toList()
            if (pending.isEmpty()) return waited
            pending.forEach { it.join() }
            waited = true
        }
    }
}
