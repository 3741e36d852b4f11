/*
 * Holds the fixed subject and HTML body of a sample email; both are required, and a null for
 * either makes the constructor throw NullPointerException.
 */
package com.selvovo.hub.notification.mail;

import com.google.common.base.Preconditions;

/**
 * The subject and body of a sample email.
 * 
 */
public class SampleEmail {
    private final String subject;
    private final String htmlText;

    public SampleEmail(String subject, String htmlText) {
        Preconditions.checkNotNull(subject);
        Preconditions.checkNotNull(htmlText);

        this.subject = subject;
        this.htmlText = htmlText;
    }

    public String getSubject() {
        return subject;
    }

    public String getHtmlText() {
        return htmlText;
    }
}
