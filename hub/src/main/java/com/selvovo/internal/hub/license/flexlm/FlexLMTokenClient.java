/*
 * Manages one lazily created FlexLMTokenLicense for checking tokens out of the license server and
 * back in. acquireTokens and releaseTokens both run through runWithErrorHandling. That method gets
 * or builds the license under a lock and maps library and settings failures to the unchecked
 * TokenServerConnectionException or TokenServerLicenseException. A successful acquire sets the
 * acquired flag and removes application errors with the FlexLM token error codes. Release clears
 * the flag and drops the cached license even when it fails, so the next acquire builds a new
 * license from the current settings.
 */
package com.selvovo.internal.hub.license.flexlm;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.ibm.rcl.ibmratl.LicenseException;
import com.ibm.rcl.ibmratl.LicenseServerUnreachableException;
import com.selvovo.hub.error.ApplicationErrorService;

import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class FlexLMTokenClient {

    private static final String LAST_ERROR_PREFIX = "Last error: ";

    /**
     * Guards the lazy creation in getOrCreateNewTokenLicense.
     */
    private final Object lock = new Object[0];

    /**
     * Codes of the application errors that a successful acquire removes.
     */
    private static final List<String> FLEX_LM_ERROR_CODES = ImmutableList.of(
            TokenErrorType.TOKEN_SERVER_ERROR.getCode(),
            TokenErrorType.TOKENS_NOT_AVAILABLE.getCode());
    private final Logger logger = LoggerFactory.getLogger(FlexLMTokenClient.class);
    private final FlexLMTokenLicenseFactory flexLMTokenLicenseFactory;
    private final LicenseExceptionMessageProvider licenseExceptionMessageProvider;
    private final ApplicationErrorService applicationErrorService;

    /**
     * Set only after checkout returns normally; every release clears it, whether the release
     * succeeded or not.
     */
    private final AtomicBoolean hasAcquiredTokens = new AtomicBoolean(false);

    /**
     * Null before the first acquire or release and again after each release, and filled on demand
     * by the factory.
     */
    @Nullable
    private FlexLMTokenLicense tokenLicense = null;

    public void acquireTokens() throws TokenServerConnectionException {
        // If checkout throws, the flag and the application errors stay as they were.
        runWithErrorHandling(FlexLMTokenLicense::checkout, "Unable to acquire tokens from token server");
        hasAcquiredTokens.set(true);
        applicationErrorService
                .removeApplicationErrors(applicationError -> FLEX_LM_ERROR_CODES.contains(applicationError.getCode()));
    }

    public void releaseTokens() throws TokenServerConnectionException {
        try {
            // When no license is cached, this first builds one through the factory and then checks
            // it in.
            runWithErrorHandling(FlexLMTokenLicense::release, "Unable to release tokens");
        } finally {
            hasAcquiredTokens.set(false);
            tokenLicense = null;
        }
    }

    public boolean hasAcquiredTokens() {
        return hasAcquiredTokens.get();
    }

    /**
     * Both thrown types are unchecked, which is why this method declares no throws clause. A
     * missing-settings failure gets its own message, and every other exception becomes a
     * connection error.
     */
    private void runWithErrorHandling(ThrowingConsumer<FlexLMTokenLicense> callable, String errorMessage) {
        try {
            callable.accept(getOrCreateNewTokenLicense());
        } catch (LicenseServerUnreachableException e) {
            logger.debug(errorMessage, e);
            // Reads the cached field, which is still null when creating the license failed, so no
            // last error is logged in that case.
            tryToLogLastError(tokenLicense);
            throw new TokenServerConnectionException(
                    MessageFormat.format("Error connecting to token server: {0}",
                            licenseExceptionMessageProvider.getErrorMessageFromPossibleLicenseException(e)),
                    e);
        } catch (LicenseException e) {
            logger.debug(errorMessage, e);
            tryToLogLastError(tokenLicense);
            throw new TokenServerLicenseException(
                    MessageFormat.format("{0}: {1}",
                            errorMessage, licenseExceptionMessageProvider.getErrorMessageFromPossibleLicenseException(e)),
                    e);
        } catch (NoSuchElementException e) {
            logger.debug(errorMessage, e);
            throw new TokenServerConnectionException("License server settings are not configured.", e);
        } catch (Exception e) {
            logger.debug(errorMessage, e);
            tryToLogLastError(tokenLicense);
            throw new TokenServerConnectionException(
                    MessageFormat.format("Error connecting to token server: {0}", e.getMessage()), e);
        }
    }

    private FlexLMTokenLicense getOrCreateNewTokenLicense()
            throws IllegalAccessException, LicenseException, UnknownHostException {
        synchronized (lock) {
            if (tokenLicense == null) {
                tokenLicense = flexLMTokenLicenseFactory.createFlexLMTokenLicense();
            }
            // checkNotNull turns the @Nullable field into a non-null return for the null analysis.
            return Preconditions.checkNotNull(tokenLicense);
        }
    }

    private void tryToLogLastError(@Nullable FlexLMTokenLicense tokenLicense) {
        if (tokenLicense != null) {
            logger.debug(LAST_ERROR_PREFIX + tokenLicense.getLastError());
        }
    }

    /**
     * Like Consumer but allowed to throw checked exceptions, so the references to checkout and
     * release fit.
     */
    @FunctionalInterface
    private interface ThrowingConsumer<T> {
        void accept(T t) throws Exception;
    }

    /**
     * Package-private view of the cached license, null when none exists.
     */
    @Nullable
    FlexLMTokenLicense getTokenLicense() {
        return tokenLicense;
    }

    public FlexLMTokenClient(FlexLMTokenLicenseFactory flexLMTokenLicenseFactory,
            LicenseExceptionMessageProvider licenseExceptionMessageProvider,
            ApplicationErrorService applicationErrorService) {
        this.flexLMTokenLicenseFactory = flexLMTokenLicenseFactory;
        this.licenseExceptionMessageProvider = licenseExceptionMessageProvider;
        this.applicationErrorService = applicationErrorService;
    }
}
