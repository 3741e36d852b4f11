package com.selvovo.internal.hub.security;

import com.selvovo.hub.security.settings.SecuritySettings;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.stereotype.Component;

/**
 * Default PasswordEncryptor, active only when no WindowsDataProtectionEncryptor bean exists, that
 * hands each call to a SpringStringEncryptor built from a fixed secret and the caller's salt.
 */
@Component
@ConditionalOnMissingBean(WindowsDataProtectionEncryptor.class)
class DefaultPasswordEncryptor implements PasswordEncryptor {

    //Fixed secret: this only obscures stored passwords, it does not protect them
    private static final String ENCRYPTION_SECRET = "ENCRYPTION_SECRET_PLACEHOLDER";

    @Override
    public String decrypt(String cipherText,
            byte[] salt) {
        SpringStringEncryptor springEncryptor = getEncryptor(salt);
        return springEncryptor.decrypt(cipherText);
    }

    @Override
    public String encrypt(String plainText,
            byte[] salt) {
        SpringStringEncryptor springEncryptor = getEncryptor(salt);
        return springEncryptor.encrypt(plainText);
    }

    /**
     * A fresh encryptor is built per call because each stored value has its own salt; the settings
     * carry only that salt and no verification state.
     */
    private SpringStringEncryptor getEncryptor(byte[] salt) {
        SecuritySettings securitySettings = new SecuritySettings(null, salt);
        return new SpringStringEncryptor(securitySettings, ENCRYPTION_SECRET);
    }
}
