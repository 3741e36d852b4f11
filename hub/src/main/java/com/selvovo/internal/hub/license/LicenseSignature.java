/*
 * Signs and verifies license properties with DSA over SHA-1. Both sides build the same input: each
 * key followed by its value, with keys sorted and the signature property skipped, encoded as
 * UTF-8. The signature is stored and read as a base16 string under the signature property. apply
 * adds or replaces that property, and verify recomputes the input and throws a ValidationException
 * when the property is missing or does not match.
 */
package com.selvovo.internal.hub.license;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.io.BaseEncoding;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.executor.CheckedExecutor;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

class LicenseSignature {

    private static final String PROPERTY_SIGNATURE = "signature";

    private static final String SIGNATURE_ALGORITHM = "SHA1withDSA";

    public void apply(PrivateKey privateKey, Properties properties) {
        Preconditions.checkNotNull(privateKey);
        Preconditions.checkNotNull(properties);

        // The signature key is excluded from the input, so re-signing properties that already
        // carry a signature signs the same input as the first time.
        String data = signatureInputData(properties);
        String encodedBytes = createSignature(privateKey, data);

        properties.setProperty(PROPERTY_SIGNATURE, encodedBytes);
    }

    public void verify(PublicKey publicKey, Properties properties) {
        Preconditions.checkNotNull(publicKey);
        Preconditions.checkNotNull(properties);

        String data = signatureInputData(properties);

        CheckedExecutor.run(() -> {
            Signature signature = createSignature();
            signature.initVerify(publicKey);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            // The stored signature is read only inside this check, so a missing property raises
            // the no-signature error, and a value that is not valid hex fails in the decoder.
            if (!signature.verify(getSignatureDataChecked(properties))) {
                throw createSignatureVerificationFailureException();
            }
        });
    }

    private byte[] getSignatureDataChecked(Properties properties) {
        String signature = properties.getProperty(PROPERTY_SIGNATURE);
        if (signature == null) {
            throw createNoSignatureException();
        }
        // Guava's base16 uses upper-case hex digits, matching what createSignature writes.
        return BaseEncoding.base16().decode(signature);
    }

    private String signatureInputData(Properties properties) {
        StringBuilder builder = new StringBuilder();
        // Example: properties {b=2, a=1, signature=FF} give keys a, b, signature in that order and
        // the input a1b2.
        for (String key : sortedKeys(properties)) {
            String property = properties.getProperty(key);
            if (!key.equals(PROPERTY_SIGNATURE)) {
                builder.append(key).append(property);
            }
        }
        return builder.toString();
    }

    private String createSignature(PrivateKey privateKey, String data) {
        Preconditions.checkNotNull(privateKey);
        Preconditions.checkNotNull(data);

        return CheckedExecutor.call(() -> {
            Signature signature = createSignature();
            signature.initSign(privateKey);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            byte[] bytes = signature.sign();
            return BaseEncoding.base16().encode(bytes);
        });
    }

    private Signature createSignature() {
        return CheckedExecutor.call(() -> Signature.getInstance(SIGNATURE_ALGORITHM));
    }

    private List<String> sortedKeys(Properties properties) {
        // Going through Maps.fromProperties limits keys to string property names, and sorting
        // gives a fixed order regardless of how the hash table iterates.
        return Maps.fromProperties(properties).keySet().stream().sorted().collect(Collectors.toList());
    }

    private ValidationException createSignatureVerificationFailureException() {
        return ValidationStatus.builder().add("License could not be verified: license does not match digital "
                + "signature or digital signature is not verified.").toException();
    }

    private ValidationException createNoSignatureException() {
        return ValidationStatus.builder().add("License could not be verified: missing digital signature.").toException();
    }
}
