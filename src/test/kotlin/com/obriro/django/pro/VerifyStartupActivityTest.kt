/*
 * Runs VerifyStartupActivityMain in a separate JVM, because the refused-licence path ends the
 * whole process. The test then checks the exit status, the warning and dialog text, that the
 * virtual-time wait ran, and that the activity never returned.
 */
package com.obriro.django.pro

import java.nio.file.Path
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class VerifyStartupActivityTest {
    @Test
    fun `a refused licence shows the dialog and ends the process with status 1`() {
        // Under Maven, surefire can start the test JVM from a booter jar, so its property holds
        // the real test classpath. The plain java.class.path is used when surefire's property is
        // absent.
        val classpath = System.getProperty("surefire.test.class.path") ?: System.getProperty("java.class.path")
        val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
        val started = System.nanoTime()
        // Headless mode lets the dialog code run without a display. Merging stderr into stdout
        // lets one read capture both streams in order.
        val process = ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", classpath, VerifyStartupActivityMain::class.java.name)
            .redirectErrorStream(true).start()
        // Reading to the end blocks until the child closes its output, and draining it also keeps
        // the child from stalling on a full pipe. The timed waitFor then only confirms the exit.
        val output = process.inputStream.bufferedReader().readText()
        assertTrue(process.waitFor(2, TimeUnit.MINUTES), output)

        assertEquals(1, process.exitValue(), output)
        assertTrue(output.contains("still waiting"), output)
        assertTrue(output.contains("WARN: Plugin com.obriro.tools.rfa unverified"), output)
        assertTrue(output.contains("Plugin Not Verified: com.obriro.tools.rfa plugin has not been verified"), output)
        // The missing "activity returned" line shows that execute never came back normally.
        assertFalse(output.contains("activity returned"), output)
        // Under 60 real seconds shows that the 10-minute wait ran on the virtual clock.
        assertTrue(TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - started) < 60, "the 10 minutes passed in virtual time")
    }
}
