/*
 * Adds the headers that Innovator needs on every REST call. It also sets up a Gson serializer for
 * JSON bodies that writes null fields and handles dynamic attributes.
 */
package com.selvovo.connector.aras.innovator.rest;

import com.google.common.base.Preconditions;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.connector.aras.innovator.InnovatorRepositorySchema;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorRequestProcessor extends RequestProcessor {

    private final ArtifactRepository repository;

    public InnovatorRequestProcessor(ArtifactRepository repository) {
        super(new GsonSerializer(new GsonBuilder()
            .registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory())
            .serializeNulls()));
        this.repository = repository;
    }

    /**
     * To authenticate with Innovator Web API a "Database", "AuthUser", and "AuthPassword" HTTP header must be set to
     * identify the user.
     */
    @Override
    public void process(RestRequest restRequest, @Nullable Object requestPayload) {
        restRequest.httpHeader("DATABASE", repository.getAttributeChecked(InnovatorRepositorySchema.DATABASE));
        // checkNotNull throws NullPointerException when the repository has no username or
        // password, so no request goes out with a missing credential header.
        restRequest.httpHeader("AUTHUSER", Preconditions.checkNotNull(repository.getUsername()));
        // The password is sent as its MD5 hash, not as the plain value.
        restRequest.httpHeader("AUTHPASSWORD", getMD5Hash(Preconditions.checkNotNull(repository.getPassword())));
    }

    /**
     * Hashes the UTF-8 bytes of the password and returns the 16-byte digest as 32 uppercase hex
     * characters.
     */
    public static String getMD5Hash(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(password.getBytes(StandardCharsets.UTF_8));
            return DatatypeConverter.printHexBinary(md.digest());
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard MessageDigest algorithm on Java platforms, so this path is not
            // expected; the checked exception is rethrown as AuthenticationFailedException.
            throw new AuthenticationFailedException("Failed to hash password using MD5", e);
        }
    }
}
