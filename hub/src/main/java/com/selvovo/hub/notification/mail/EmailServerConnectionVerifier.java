package com.selvovo.hub.notification.mail;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.notification.settings.EmailSettings;

/**
 * Interface for email server connection verification.
 * 
 */
public interface EmailServerConnectionVerifier {

    /**
     * Test if a connection can be made with the supplied {@link EmailSettings}.
     * 
     * @param settings
     *            the settings to connect with
     * @return a status indicating the success or failure of the connection with verbose possible causes of failure
     */
    public ValidationStatus testConnection(EmailSettings settings);

}
