/*
 * Builds a preview notification email from the current settings: the subject comes from
 * NotificationEmailSubjectProvider, and the HTML body from HtmlNotificationEmailMessageBuilder
 * rendering a SampleNotificationMessageModel. Where the settings lack a URL or a subject prefix,
 * fixed placeholder text stands in, so the sample still shows where each would appear.
 */
package com.selvovo.internal.hub.notification.mail;

import com.selvovo.hub.notification.mail.SampleEmail;
import com.selvovo.hub.notification.mail.SampleEmailProvider;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettingsService;

import java.net.URI;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultSampleEmailProvider implements SampleEmailProvider {

    private final HtmlNotificationEmailMessageBuilder notificationEmailMessageBuilder;

    private final EmailSettingsService emailSettingsService;

    private final NotificationEmailSubjectProvider notificationEmailSubjectProvider;

    /**
     * Placeholder used as the base URL for sample links when the settings hold none.
     */
    static final URI UNSET_TASKTOP_URI = URI.create("insert-tasktop-url");

    /**
     * Placeholder prefix passed to the subject provider when the configured prefix is empty.
     */
    static final String DEFAULT_SAMPLE_SUBJECT_PREFIX = "[insert subject prefix]";

    @Inject
    DefaultSampleEmailProvider(HtmlNotificationEmailMessageBuilder notificationEmailMessageBuilder,
            EmailSettingsService emailSettingsService, NotificationEmailSubjectProvider notificationEmailSubjectProvider) {
        this.notificationEmailMessageBuilder = notificationEmailMessageBuilder;
        this.emailSettingsService = emailSettingsService;
        this.notificationEmailSubjectProvider = notificationEmailSubjectProvider;
    }

    @Override
    public SampleEmail getSampleEmail() {
        EmailSettings settings = emailSettingsService.retrieve();
        return new SampleEmail(notificationEmailSubjectProvider.buildSubject(getSampleSubjectPrefix(settings)),
                getHtmlText(settings));
    }

    String getHtmlText(EmailSettings settings) {
        SampleNotificationMessageModel sampleModel = new SampleNotificationMessageModel(getSampleTasktopUrl(settings));
        return notificationEmailMessageBuilder.buildEmailMessage(sampleModel);
    }

    String getSampleTasktopUrl(EmailSettings settings) {
        // An absent URL yields the placeholder text, which getHtmlText then passes to the sample
        // model as its base URL.
        return settings.getTasktopUrl().orElse(UNSET_TASKTOP_URI).toString();
    }

    String getSampleSubjectPrefix(EmailSettings settings) {
        // Only an empty prefix is replaced; a prefix made of spaces is kept as configured.
        return settings.getSubjectPrefix().isEmpty() ? DEFAULT_SAMPLE_SUBJECT_PREFIX : settings.getSubjectPrefix();
    }

}
