package com.selvovo.internal.hub.notifications.rest.model;

/**
 * An email as shown to the user: its subject and its body as HTML.
 */
public class RestEmail {

	private final String subject;
	private final String htmlText;

	/**
	 * Neither value is checked, so either may be null.
	 */
	public RestEmail(String subject, String htmlText) {
		this.subject = subject;
		this.htmlText = htmlText;
	}
}
