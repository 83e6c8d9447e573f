package com.obriro.django.projectWizard

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

// Resumes the waiting coroutine once the refresh has finished.
internal class DjangoProjectCreationServiceOperationsRefreshFilesClosure1x2x1(
  private val continuation: CancellableContinuation<in Unit>,
) : Runnable {
  override fun run() {
    continuation.resume(Unit)
  }
}
