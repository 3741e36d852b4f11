/*
 * Wraps another license serializer so that its output travels inside a signed, Base64-encoded
 * properties text, and is parsed back only after the signature checks out. Serializing asks the
 * delegate for the inner text, puts it with two timestamp entries into a Properties set, signs
 * that set with the private key and writes it through a line-wrapped Base64 stream. Deserializing
 * reverses this: it decodes and loads the properties, verifies them with the configured public key
 * or else the internal-only key, then hands the stored inner text to the delegate. An instance
 * without a private key can read licenses but not write them.
 */
package com.selvovo.internal.hub.license;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.license.License;
import com.selvovo.hub.license.LicenseSerializer;
import com.selvovo.hub.license.NonVerifying;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * A LicenseSerializer that enforces validity of serialized licenses according to the following scheme:
 * <ul>
 * <li>See the documentation for {@link LicenseSignature}.</li>
 * </ul>
 * 
 * An encoded rendition of the default (public) DSA key is in {@link #DEFAULT_PUBLIC_KEY}.
 */
@Component
@Primary
public class VerifyingLicenseSerializer extends LicenseSerializer {

    /**
     * Algorithm name passed to KeyFactory when turning the hex key strings into public keys.
     */
    private static final String KEY_ALGORITHM = "DSA";

    /**
     * The license is stored in a property called property_platform-license.
     */
    static final String PROPERTY_LICENSE = "property_platform-license";

    /**
     * Hex text decoded by createPublicKey into an X.509 key spec; the injected constructor uses it
     * when the KeyPairProvider yields no key pair.
     */
    private static final String DEFAULT_PUBLIC_KEY = 
        "308201b83082012c06072a8648ce3804013082011f02818100fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c70215009760508f15230bccb292b982a2eb840bf0581cf502818100f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a0381850002818100c00b04bbdd255c84e6e995834a4b588f4756e88617456bd822c7a25e6f47236d109710cc7c16700047a6b501f28412454ff7c10d52dae8f6ab695fe7a6cb9d58a650483eaf7a3f6e6fa8780f6792264dac4c5ab857674b527dfddaaa3e401e959f57dadc4aa38cb3404d09c11ee4bdc97dd181bd2a5aba1aa727f70a8be8e989";

    /**
     * A version of the public key string, as above, for the internal-only license.
     */
    private static final String INTERNAL_ONLY_PUBLIC_KEY =
        "308201b83082012c06072a8648ce3804013082011f02818100fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c70215009760508f15230bccb292b982a2eb840bf0581cf502818100f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a038185000281810082d1815077445b0cfb0d223c59443e3dc2a90878f7d71a3b0b3b4b12ec74a83156774dd23ec1f4209e16ddb45b857262f3fa98d2397c29f957177dee780e7ebcf8378771579465042bb593cc46ce3b23d1f391588779ee10263e22f418f4488b67575808c0ec88f0416d171a09e2cd3d2dede591c86d9e8637271022e1aa2d09";

    /**
     * Produces and parses the inner license text that this class stores under PROPERTY_LICENSE.
     */
    private final LicenseSerializer delegate;

    /**
     * First key tried by verify; it is never null, since the constructors fall back to
     * DEFAULT_PUBLIC_KEY or reject null.
     */
    private final PublicKey publicKey;

    /**
     * When null, serialize fails in sign with a NullPointerException, while deserialize still
     * works.
     */
    private final @Nullable
    PrivateKey privateKey;

    @Inject
    public VerifyingLicenseSerializer(@NonVerifying LicenseSerializer delegate, KeyPairProvider keyPairProvider) {
        // If the provider returns null, the public key becomes the decoded default key and the
        // private key stays null. The provider's get() is called twice, once by each helper.
        this(delegate, getPublicKey(keyPairProvider).orElseGet(() -> (PublicKey)createPublicKey(DEFAULT_PUBLIC_KEY)), getPrivateKey(keyPairProvider).orElse(null));
    }

    private static Optional<PrivateKey> getPrivateKey(KeyPairProvider keyPairProvider) {
        return Optional.ofNullable(Preconditions.checkNotNull(keyPairProvider).get()).map(KeyPair::getPrivate);
    }

    private static Optional<PublicKey> getPublicKey(KeyPairProvider keyPairProvider) {
        return Optional.ofNullable(Preconditions.checkNotNull(keyPairProvider).get()).map(KeyPair::getPublic);
    }

    /**
     * The public half must be non-null; the private half may be null, which gives a verify-only
     * instance.
     */
    public VerifyingLicenseSerializer(LicenseSerializer delegate, KeyPair keyPair) {
        this(delegate, keyPair.getPublic(), keyPair.getPrivate());
    }

    private VerifyingLicenseSerializer(LicenseSerializer delegate, PublicKey publicKey, @Nullable PrivateKey privateKey){
        this.delegate = Preconditions.checkNotNull(delegate);
        this.publicKey = Preconditions.checkNotNull(publicKey);
        this.privateKey = privateKey;
    }

    @Override
    public License deserialize(String serializedLicense) {
        // Verification runs before PROPERTY_LICENSE is read, so the delegate only ever sees text
        // from a set of properties that passed a signature check.
        Preconditions.checkNotNull(serializedLicense);
        Properties licenseProperties = loadProperties(new StringReader(serializedLicense));
        verify(licenseProperties);
        // A correctly signed set that lacks the license entry still fails here with a
        // NullPointerException naming the property.
        String licenseProperty =
            Preconditions.checkNotNull(licenseProperties.getProperty(PROPERTY_LICENSE),
                "License must contain %s", PROPERTY_LICENSE);
        return delegate.deserialize(licenseProperty);
    }

    Properties loadProperties(final Reader reader) {
        final Properties licenseProperties = new Properties();
        CheckedExecutor.run(() -> {
            // The reader is decoded lazily while Properties.load reads from it, so malformed
            // Base64 shows up as a DecodingException during loading.
            try (InputStream decodingStream = base64().decodingStream(reader)) {
                licenseProperties.load(decodingStream);
            } catch (BaseEncoding.DecodingException e) {
                // Only decoding failures become a ValidationException; other I/O exceptions from
                // the block are left to CheckedExecutor.
                throw createInvalidSerializedLicenseException(e);
            }
        });
        return licenseProperties;
    }

    @Override
    public String serialize(License license) {
        Preconditions.checkNotNull(license);
        StringWriter outWriter = new StringWriter();
        Properties properties = createLicenseProperties(license);
        // Signing works on the finished property set before it is encoded, so the stored text
        // shows that set as it stands after signing.
        sign(properties);
        storeProperties(outWriter, properties);
        return outWriter.toString();
    }

    void storeProperties(final Writer outWriter, final Properties properties) {
        CheckedExecutor.run(() -> {
            // Closing the encoding stream is what flushes the last partial Base64 group, so the
            // try-with-resources must end before the writer is read.
            try (OutputStream encodingStream = base64().encodingStream(outWriter)) {
                properties.store(encodingStream, null);
            }
        });
    }

    private void sign(Properties properties) {
        new LicenseSignature().apply(Preconditions.checkNotNull(privateKey, "Cannot sign license: no private key"), properties);
    }

    private Properties createLicenseProperties(License license) {
        String serializedLicense = delegate.serialize(license);
        Properties properties = new Properties();
        properties.setProperty(PROPERTY_LICENSE, serializedLicense);
        // Both timestamps are the decimal string of getCreated().getTime(), for example "1000"
        // when that value is 1000.
        properties.setProperty("creationDate", Long.toString(license.getCreated().getTime()));
        properties.setProperty("startDate", Long.toString(license.getCreated().getTime()));
        return properties;
    }

    BaseEncoding base64() {
        // Encoding inserts "\n" after every 64 characters; the same encoding is used to decode,
        // which skips those separators when reading them back.
        return BaseEncoding.base64().withSeparator("\n", 64);
    }

    private void verify(Properties licenseProperties) {
        try {
            new LicenseSignature().verify(publicKey, licenseProperties);
        } catch (ValidationException e) {
            // Fall back to the internal-only key; if that fails too, report the original failure.
            try {
                // This key is decoded again on every fallback rather than cached.
                new LicenseSignature().verify(createPublicKey(INTERNAL_ONLY_PUBLIC_KEY), licenseProperties);
            } catch (ValidationException e2) {
                throw e;
            }
        }
    }

    private static DSAPublicKey createPublicKey(String encodedKey) {
        return CheckedExecutor.call(() -> {
            // The input is lower-cased first because the lower-case base16 decoder does not accept
            // upper-case digits; Locale.ENGLISH keeps that mapping from depending on the system
            // locale.
            byte[] publicKeyAsBytes = BaseEncoding.base16().lowerCase().decode(encodedKey.toLowerCase(Locale.ENGLISH));
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyAsBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            // The cast holds because a DSA KeyFactory produces DSA public keys.
            return (DSAPublicKey) keyFactory.generatePublic(x509KeySpec);
        });
    }

    /**
     * Wraps the decoding failure as the cause of a single error in a fresh ValidationStatus, so
     * malformed input is reported as an invalid license rather than as an I/O error.
     */
    private ValidationException createInvalidSerializedLicenseException(BaseEncoding.DecodingException e) {
        ValidationStatus status = new ValidationStatus();
        status.addError("License data is invalid.", e);
        return new ValidationException(status);
    }

}
