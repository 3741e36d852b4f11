package com.selvovo.hub.notification.settings;

/**
 * A service for mail integration settings.
 * 
 */
public interface EmailSettingsService {

    /**
     * Update email integration settings.
     * 
     * @param emailSettings
     *            the new <code>EmailSettings</code>
     */
    public void update(EmailSettings emailSettings);

    /**
     * Retrieve the current email integration settings.
     * 
     * @return the current <code>EmailSettings</code>
     */
    public EmailSettings retrieve();

    /**
     * Delete the current email integration settings.
     */
    public void delete();

}
