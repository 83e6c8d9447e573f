// Stand-in for the vendor's licence service (com.obriro.pro.api; the vendor's licence server and its
// private key are not available here). It ALWAYS refuses: it has no licence to grant and no access to the
// vendor's signing key, so its answer is never a valid signature of the token. It answers as the server
// does (Base64 DER SHA256withECDSA over the token's UTF-8 bytes) but signed with a throw-away P-256 key of
// its own, made per call and never kept, which the plug-in's public key does not accept.
// There is no key, setting, date, flag or test hook that makes it answer otherwise.
package com.obriro.pro.api;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;

public final class PluginVerificationService {
    private static final PluginVerificationService INSTANCE = new PluginVerificationService();

    private PluginVerificationService() {
    }

    public static PluginVerificationService getInstance() {
        return INSTANCE;
    }

    /** The server's answer for the token: a Base64 signature, here never one made with the vendor's key. */
    public String check(String token) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair notTheVendors = generator.generateKeyPair();
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(notTheVendors.getPrivate());
            signature.update(token.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("licence service unavailable", e);
        }
    }
}
