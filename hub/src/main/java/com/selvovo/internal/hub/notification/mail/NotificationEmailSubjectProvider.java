package com.selvovo.internal.hub.notification.mail;

import java.text.MessageFormat;

import org.springframework.stereotype.Component;

@Component
public class NotificationEmailSubjectProvider {

	private static final String SUBJECT_TEXT = "Issues and errors";

	/**
	 * Builds the subject for an email notification for new errors. The subject supports an optional, custom prefix
	 * string, it may be empty.
	 * 
	 * @param subjectPrefix
	 *            an string as a prefix to the subject line.
	 * @return the subject
	 */
	public String buildSubject(String subjectPrefix) {
		// A null prefix throws NullPointerException. An empty prefix gives just the subject text,
		// and "[Hub]" gives "[Hub] Issues and errors".
		if (!subjectPrefix.isEmpty()) {
			return MessageFormat.format("{0} {1}", subjectPrefix, SUBJECT_TEXT);
		}
		return SUBJECT_TEXT;
	}
}
