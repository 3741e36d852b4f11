/*
 * Secure security mode carrying a master password that the constructor requires to be non-null,
 * non-empty and free of leading or trailing whitespace, so " secret" is rejected with
 * IllegalArgumentException.
 */
package com.selvovo.internal.hub.security;

import com.google.common.base.Preconditions;
import com.selvovo.hub.security.SecurityMode;

public class EncryptedSecurityMode extends SecurityMode {
    private final String masterPassword;

    public EncryptedSecurityMode(String masterPassword) {
        this.masterPassword = Preconditions.checkNotNull(masterPassword,
                                                         "Must provide a masterPassword");
        Preconditions.checkArgument(!masterPassword.isEmpty(),
                                    "masterPassword must not be empty");
        Preconditions.checkArgument(masterPassword.equals(masterPassword.trim()),
                                    "masterPassword must not have leading or trailing whitespace");
    }

    public String getMasterPassword() {
        return masterPassword;
    }

    /**
     * Always true, which lets DefaultSecurityService cast any secure mode to this class.
     */
    @Override
    public boolean isSecure() {
        return true;
    }

}
