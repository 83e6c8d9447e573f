/*
 * Checks, ten minutes after a project opens, that the plugin is verified. A fresh random token
 * goes to the verification service, and the returned Base64 signature is checked against the
 * embedded EC public key with SHA-256 ECDSA. Success is only logged. A wrong or unreadable
 * signature logs a warning, shows a modal warning dialog on the EDT and then ends the whole IDE
 * process with status 1.
 */
package com.obriro.django.pro

import com.obriro.pro.api.PluginVerificationService
import com.intellij.CommonBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.util.ui.UIUtil
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import kotlin.system.exitProcess
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class VerifyStartupActivity : ProjectActivity {
    override suspend fun execute(project: Project) {
        // This suspending wait runs once per project opening, so nothing is checked during the
        // first ten minutes.
        delay(10.minutes)
        // Each run makes a new random UUID, 36 characters as text, so a signature from an earlier
        // run does not match a later token.
        val token = generateToken()
        val signedToken = PluginVerificationService.getInstance().check(token)!!
        val verifiedToken = verifyToken(signedToken, token)

        // verifyToken returns the token itself only for a valid signature and null otherwise, so
        // this comparison holds just in that case.
        if (token == verifiedToken) {
            log.info("Plugin $PLUGIN_ID verified")
        } else {
            log.warn("Plugin $PLUGIN_ID unverified")
            withContext(Dispatchers.EDT) {
                MessageDialogBuilder.Message(
                    "Plugin Not Verified",
                    "$PLUGIN_ID plugin has not been verified, the GIGA IDE will be exit"
                ).buttons(CommonBundle.getContinueButtonText())
                .asWarning()
                .icon(UIUtil.getErrorIcon())
                .show(project)
            }
            // This runs after the dialog closes, since show waits on the EDT for the single
            // button. Status 1 stops the JVM and every open project with it.
            exitProcess(1)
        }
    }
    
    private fun generateToken(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * Any exception, such as bad Base64 in the signed token, is caught, logged and turned into
     * null, so a malformed reply counts as a wrong signature.
     */
    private fun verifyToken(signedToken: String, token: String) : String? {
        return try {
            val publicKey = KeyFactory.getInstance(KEY_PAIR_ALGORITHM)
                .generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY_BASE64)))
            val signature = Signature.getInstance(SIGNATURE_ALGORITHM)
            signature.initVerify(publicKey)
            // The signed bytes are the token in the default charset; a UUID string is plain ASCII,
            // so they are the same on any platform.
            signature.update(token.toByteArray())
            
            val signatureBytes = Base64.getDecoder().decode(signedToken.toByteArray())
            if (signature.verify(signatureBytes)) {
                token
            } else {
                null
            }
        } catch (error: Exception) {
            log.warn("Error verify token", error)
            null
        }
    }
}

private val log = Logger.getInstance(VerifyStartupActivity::class.java)

private const val PLUGIN_ID = "com.obriro.tools.rfa"

private const val SIGNATURE_ALGORITHM = "SHA256withECDSA"

private const val KEY_PAIR_ALGORITHM = "EC"

private const val PUBLIC_KEY_BASE64 = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEcXShGysGGCbeOJar86CglXWxhqSv2Pa+X89LEaTMZOcyio06pXl2JGywThfPzZpf2btwNgrcfLpriWldPI26Fg=="
