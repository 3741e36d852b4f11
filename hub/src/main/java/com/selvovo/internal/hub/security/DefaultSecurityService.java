/*
 * Manages the lifecycle of the shared string encryptor held by DefaultStringEncryptorProvider:
 * first-time configuration, unlocking with a master password, changing the security mode and
 * clearing it. Persisted SecuritySettings carry a salt and an encrypted known value, and a master
 * password is accepted only if it decrypts that value back. The five lifecycle methods run under
 * one lock, and every swap of the shared encryptor goes through setEncryptorSafely, which restores
 * the previous one if a follow-up step throws. The callWith methods instead install a per-thread
 * override for the duration of a callable.
 */
package com.selvovo.internal.hub.security;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.security.SecurityInitializationListener;
import com.selvovo.hub.security.SecurityMode;
import com.selvovo.hub.security.SecurityService;
import com.selvovo.hub.security.SecurityStorageService;
import com.selvovo.hub.security.StringEncryptor;
import com.selvovo.hub.security.StringEncryptorChangeListener;
import com.selvovo.hub.security.StringEncryptorExecutor;
import com.selvovo.hub.security.exceptions.EncryptorException;
import com.selvovo.hub.security.settings.SecuritySettings;
import com.selvovo.hub.security.settings.SecuritySettingsService;

import java.util.Optional;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultSecurityService implements SecurityService, StringEncryptorExecutor {
    /**
     * Plain text encrypted with the master password and stored as the verification state;
     * decrypting it back to exactly this value proves the password is right.
     */
    final static String KNOWN_VALUE = "197b4c34-e976-4a46-ad96-1d5456f89f8e";

    private final DefaultStringEncryptorProvider encryptorState;
    private final StringEncryptorChangeListener changeListener;
    private final SecurityInitializationListener securityListener;
    private final SecuritySettingsService securitySettingsService;
    /**
     * Serializes the lifecycle methods so two threads cannot both pass the configured or
     * initialized checks and install encryptors at the same time.
     */
    private final Object initializationLifecycleLock = new Object();
    private final ApplicationErrorService errorService;
    private final SecurityStorageService securityStorageService;

    @Inject
    public DefaultSecurityService(DefaultStringEncryptorProvider encryptorState,
            SecurityInitializationListener securityListener,
            SecuritySettingsService securitySettingsService,
            StringEncryptorChangeListener changeListener,
            ApplicationErrorService errorService,
            SecurityStorageService securityStorageService) {
        this.encryptorState = Preconditions.checkNotNull(encryptorState);
        this.securityListener = Preconditions.checkNotNull(securityListener);
        this.securitySettingsService = Preconditions.checkNotNull(securitySettingsService);
        this.changeListener = Preconditions.checkNotNull(changeListener);
        this.errorService = Preconditions.checkNotNull(errorService);
        this.securityStorageService = Preconditions.checkNotNull(securityStorageService);
    }

    @Override
    public boolean isInitialized() {
        return encryptorState.isInitialized();
    }

    @Override
    public boolean isSecure() {
        // Stored settings alone are not enough; they must also carry a master password
        // verification value.
        return isConfigured() && (retrieveSecuritySettings().getMasterPasswordVerificationState() != null);
    }

    @Override
    public boolean isConfigured() {
        return securitySettingsService.hasSecuritySettings();
    }

    @Override
    public void configure(SecurityMode securityMode) {
        Preconditions.checkNotNull(securityMode,
                                   "Must provide securityMode");

        synchronized (initializationLifecycleLock) {
            Preconditions.checkState(!isConfigured(),
                                     "Cannot configure security more than once");

            // Settings are built first so the new encryptor uses the same fresh salt that is then
            // saved.
            SecuritySettings securitySettings = newSecuritySettings(securityMode);

            // Listeners are notified and settings saved only after the encryptor is swapped in; if
            // either step throws, the prior encryptor, or none, is restored and the exception
            // propagates.
            setEncryptorSafely(createEncryptor(securityMode,
                                               securitySettings),
                               () -> {
                                   notifyEncryptorChanged();

                                   securitySettingsService.createSecuritySettings(securitySettings);
                               });

            // Secure modes persist the master password, while a clear-text mode clears the stored
            // preferences.
            persistSecurity(securityMode);

            securityListener.securityInitialized();
        }
    }

    @Override
    public void reconfigure(SecurityMode originalSecurityMode,
            SecurityMode newSecurityMode) {
        Preconditions.checkNotNull(originalSecurityMode,
                                   "Must provide originalSecurityMode");
        Preconditions.checkNotNull(newSecurityMode,
                                   "Must provide newSecurityMode");

        synchronized (initializationLifecycleLock) {
            Preconditions.checkState(isConfigured(),
                                     "Cannot reconfigure security unless it's already been configured");

            // The original mode must unlock the current settings before anything changes, so a
            // wrong original password throws ValidationException with state untouched.
            verifySecurity(originalSecurityMode);

            // When no encryptor is active yet, initialize installs and persists one for the
            // original mode before the new mode replaces it.
            if (!isInitialized()) {
                initialize(originalSecurityMode);
            }

            // The new mode is not verified: fresh settings are generated for it and replace both
            // the encryptor and the stored settings.
            reconfigureWithoutVerification(newSecurityMode);
        }
    }

    @Override
    public void uninitialize() throws IllegalStateException {
        synchronized (initializationLifecycleLock) {
            Preconditions.checkState(isInitialized(),
                                     "Security must be initialized in order to uninitialize");

            // Only the shared encryptor is cleared; a thread override stays, so isInitialized can
            // still be true on a thread inside a callWith call.
            encryptorState.clearEncryptor();
            notifyEncryptorChanged();
        }
    }

    @Override
    public void initialize(SecurityMode securityMode) throws ValidationException, IllegalStateException {
        synchronized (initializationLifecycleLock) {
            Preconditions.checkNotNull(securityMode,
                                       "Must provide securityMode");
            Preconditions.checkState(!isInitialized(),
                                     "SecurityService may be initialized only once");

            // Throws ValidationException when the mode does not match the stored verification
            // value, before any encryptor is installed.
            verifySecurity(securityMode);

            // The one-argument createEncryptor reuses the stored settings, so the encryptor uses
            // the salt recorded at configuration.
            setEncryptorSafely(createEncryptor(securityMode),
                               () -> notifyEncryptorChanged());

            persistSecurity(securityMode);

            securityListener.securityInitialized();
        }
    }

    @Override
    public void initializeWithSecurityModeReset(SecurityMode securityMode) {
        synchronized (initializationLifecycleLock) {
            Preconditions.checkNotNull(securityMode,
                                       "Must provide securityMode");
            Preconditions.checkState(!isInitialized(),
                                     "SecurityService may be initialized only once");

            // ErasingEncryptor becomes the shared encryptor, and is the one restored if the reset
            // below throws; no verification happens, so no master password is needed.
            setEncryptorSafely(new ErasingEncryptor(),
                               () -> notifyEncryptorChanged());

            reconfigureWithoutVerification(securityMode);

            securityListener.securityInitialized();

        }
    }

    @Override
    public <T> T callWithErasingStringEncryptor(Callable<T> callable) {
        return callWithOverrideSafely(new ErasingEncryptor(),
                                      callable);
    }

    @Override
    public <T> T callWithClearTextStringEncryptor(Callable<T> callable) {
        // getEncryptor returns the thread override if present, else the shared encryptor, and
        // throws when neither is set; under an ErasingEncryptor the callable runs without a
        // clear-text override, so decryption keeps yielding empty strings.
        if (encryptorState.getEncryptor() instanceof ErasingEncryptor) {
            return CheckedExecutor.call(callable);
        } else {
            return callWithOverrideSafely(new ClearTextStringEncryptor(),
                                          callable);
        }
    }

    @Override
    public <T> T callWithStableStringEncryptor(Callable<T> callable) {
        // Wraps the current effective encryptor, so this throws when security is not initialized.
        return callWithOverrideSafely(new StableStringEncryptor(encryptorState.getEncryptor()),
                                      callable);
    }

    /**
     * Unlike configure, the change listener is not notified here; only the settings are updated
     * after the swap.
     */
    private void reconfigureWithoutVerification(SecurityMode securityMode) {
        SecuritySettings newSecuritySettings = newSecuritySettings(securityMode);

        setEncryptorSafely(createEncryptor(securityMode,
                                           newSecuritySettings),
                           () -> securitySettingsService.updateSecuritySettings(newSecuritySettings));
        persistSecurity(securityMode);
    }

    /**
     * Passes only for a clear-text mode over settings without a verification value, or for a
     * secure mode whose password decrypts that value to KNOWN_VALUE; every other case, such as
     * clear text over secure settings, throws ValidationException.
     */
    private void verifySecurity(SecurityMode securityMode) {
        Preconditions.checkState(isConfigured(),
                                 "Cannot verify security settings since security is not configured");

        SecuritySettings securitySettings = retrieveSecuritySettings();
        String masterPasswordVerificationState = securitySettings.getMasterPasswordVerificationState();

        if (masterPasswordVerificationState == null && !securityMode.isSecure()) {
            return;
        }

        if (securityMode.isSecure() && masterPasswordVerificationState != null) {

            StringEncryptor encryptor = createEncryptor(securityMode);

            try {
                String decryptedVerificationState = encryptor.decrypt(masterPasswordVerificationState);

                if (KNOWN_VALUE.equals(decryptedVerificationState)) {
                    return;
                }
            } catch (EncryptorException e) {
                // Decryption errors are reported as invalid credentials, keeping the cause
                // attached.
                throw createInvalidCredentialsException(e);
            }
        }

        throw createInvalidCredentialsException();
    }

    /**
     * Clear-text modes get default settings; secure modes get a new salt and KNOWN_VALUE encrypted
     * with the master password under that salt, which verifySecurity later checks.
     */
    SecuritySettings newSecuritySettings(SecurityMode securityMode) {
        if (!securityMode.isSecure()) {
            return new SecuritySettings();
        } else {
            // Temporary settings holding only the salt, needed to build the encryptor that
            // produces the verification value.
            SecuritySettings settings = new SecuritySettings(null, SecuritySettingsSalt.generateSalt());
            String masterPasswordVerification = createEncryptor(securityMode, settings).encrypt(KNOWN_VALUE);
            return new SecuritySettings(masterPasswordVerification, settings.getSecretKeySalt());
        }
    }

    StringEncryptor createEncryptor(SecurityMode securityMode) {
        return createEncryptor(securityMode,
                               retrieveSecuritySettings());
    }

    StringEncryptor createEncryptor(SecurityMode securityMode, SecuritySettings securitySettings) {
        if (!securityMode.isSecure()) {
            return new ClearTextStringEncryptor();
        } else {
            // Any mode reporting isSecure must be an EncryptedSecurityMode, otherwise this cast
            // throws ClassCastException.
            String masterPassword = EncryptedSecurityMode.class.cast(securityMode).getMasterPassword();
            try {
                return createSecureEncryptor(securitySettings,
                                             masterPassword);
            } catch (IllegalStateException e) {
                // Construction failures are recorded as a CRYPTOGRAPHY_ERROR application error,
                // which PasswordEncyptionHealthCheck watches, and then rethrown to the caller.
                errorService.createApplicationError(ApplicationError.builder(SecurityErrorType.CRYPTOGRAPHY_ERROR)
                        .detailMessage(e.getMessage())
                        .exception(e)
                        .create());
                throw e;
            }

        }
    }

    StringEncryptor createSecureEncryptor(SecuritySettings settings, String masterPassword) {
        return new SpringStringEncryptor(settings, masterPassword);
    }

    private SecuritySettings retrieveSecuritySettings() {
        return securitySettingsService.retrieveSecuritySettings();
    }

    private ValidationException createInvalidCredentialsException() {
        return ValidationStatus.builder().add("Invalid credentials.").toException();
    }

    private ValidationException createInvalidCredentialsException(Exception e) {
        return ValidationStatus.builder().add("Invalid credentials.", e).toException();
    }

    private void notifyEncryptorChanged() {
        changeListener.encryptorChanged();
    }

    private void persistSecurity(SecurityMode securityMode) {
        if (securityMode.isSecure()) {
            securityStorageService.store(securityMode);
        } else {
            securityStorageService.clear();
        }
    }

    /**
     * Swaps the shared encryptor and runs the follow-up task; on any exception it puts back the
     * previous encryptor, or clears the slot if there was none, and rethrows through
     * CheckedExecutor.propagate.
     */
    private void setEncryptorSafely(StringEncryptor newEncryptor, Runnable task) {
        // Reads only the shared value, not a thread override, because that is what setEncryptor
        // replaces.
        Optional<StringEncryptor> original = encryptorState.encryptor();

        try {
            encryptorState.setEncryptor(newEncryptor);
            task.run();
        } catch (Exception e) {
            if (original.isPresent()) {
                encryptorState.setEncryptor(original.get());
            } else {
                encryptorState.clearEncryptor();
            }
            throw CheckedExecutor.propagate(e);
        }
    }

    /**
     * Nested calls work: the thread's previous override is restored afterwards, or cleared if
     * there was none, even when the callable throws; for example, a stable call inside a
     * clear-text call returns to the clear-text override.
     */
    private <T> T callWithOverrideSafely(StringEncryptor override, Callable<T> callable) {
        Optional<StringEncryptor> original = encryptorState.getOverridenEncryptor();
        try {
            encryptorState.overrideForCurrentThread(override);
            return CheckedExecutor.call(callable);
        } finally {
            if (original.isPresent()) {
                encryptorState.overrideForCurrentThread(original.get());
            } else {
                encryptorState.clearThreadOverride();
            }
        }
    }

}
