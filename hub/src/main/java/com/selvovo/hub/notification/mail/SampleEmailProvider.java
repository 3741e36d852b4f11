package com.selvovo.hub.notification.mail;

/**
 * Supplies an example notification email, for instance for preview.
 */
public interface SampleEmailProvider {

    /**
     * Generate sample email to illustrate notifications
     * 
     * @return the <code>SampleEmail</code>
     */
    public SampleEmail getSampleEmail();

}
