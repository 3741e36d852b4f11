/*
 * Exposes REST endpoints under the notifications path for reading, saving, deleting and checking
 * the email settings, retrieving a sample email and sending a test email. Every request body is
 * turned into settings through the deployment-aware converter, and every settings response goes
 * back through it, so hosted deployments see only the user-facing fields. Saving follows a strict
 * order: convert, verify the server connection, clear email-related application errors, store,
 * then read the stored settings back for the response.
 */
package com.selvovo.internal.hub.notifications.rest;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.hub.http.error.DeploymentConfigurationException;
import com.selvovo.hub.notification.mail.EmailServerConnectionVerifier;
import com.selvovo.hub.notification.mail.TestEmailSender;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettingsService;
import com.selvovo.internal.hub.notifications.rest.internalapi.EmailSettingsWebService;
import com.selvovo.internal.hub.notifications.rest.model.RestEmail;
import com.selvovo.internal.hub.notifications.rest.model.RestEmailSettings;
import com.selvovo.services.rest.model.RestConnectionValidationResult;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.WebServicePreconditions;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(DeploymentAwareNotificationsWebService.BASE_PATH)
public class DeploymentAwareNotificationsWebService {

    /**
     * The paths below are relative to this base, so the settings live at
     * /api/notifications/email/settings.
     */
    static final String BASE_PATH = "/api/notifications";

    private static final String EMAIL_PATH = "/email";
    static final String EMAIL_SETTINGS_PATH = EMAIL_PATH + "/settings";
    static final String VALIDATE_CONNECTION_PATH = EMAIL_PATH + "/validate-connection";

    private static final String SAMPLE_EMAIL_PATH = EMAIL_PATH + "/sample-email";

    static final String TEST_EMAIL_PATH = EMAIL_PATH + "/send-test-email";

    private final EmailSettingsService emailSettingsService;
    private final EmailServerConnectionVerifier emailServerConnectionVerifier;
    private final EmailSettingsConverter emailSettingsConverter;
    private final EmailSettingsErrorService emailErrorService;
    private final DeploymentEnvironmentService deploymentEnvironmentService;
    private final EmailSettingsWebService emailSettingsWebService;
    private final TestEmailSender testEmailSender;

    @Inject
    public DeploymentAwareNotificationsWebService(EmailSettingsService emailSettingsService,
            EmailServerConnectionVerifier emailServerConnectionVerifier,
            DeploymentAwareEmailSettingsConverter emailSettingsConverter,
            EmailSettingsErrorService emailErrorService, DeploymentEnvironmentService deploymentEnvironmentService, EmailSettingsWebService emailSettingsWebService, TestEmailSender testEmailSender) {
        this.emailSettingsService = emailSettingsService;
        this.emailServerConnectionVerifier = emailServerConnectionVerifier;
        this.emailSettingsConverter = emailSettingsConverter;
        this.emailErrorService = emailErrorService;
        this.deploymentEnvironmentService = deploymentEnvironmentService;
        this.emailSettingsWebService = emailSettingsWebService;
        this.testEmailSender = testEmailSender;
    }

    @GetMapping(EMAIL_SETTINGS_PATH)
    public RestEmailSettings getSettings() {
        EmailSettings settings = emailSettingsService.retrieve();
        // Hosted deployments must come with a preconfigured SMTP server
        if (isHosted() && !settings.getSmtpServer().isPresent()) {
            // This is thrown before conversion, so a hosted client never receives settings that
            // have no server.
            throw new DeploymentConfigurationException(
                    "Hosted email server is not configured. Contact Acme Support.");
        }
        return convertFromEmailSettings(settings);
    }

    @DeleteMapping(EMAIL_SETTINGS_PATH)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteSettings() {
        // Hosted deployments keep their preconfigured server, so deleting only clears the to
        // address and subject prefix and turns notifications off; elsewhere the stored settings
        // are removed entirely.
        if (isHosted()) {
            EmailSettings settings = emailSettingsService.retrieve();
            settings = settings.copy().to(null).subjectPrefix(null).notificationsActive(false).create();
            emailSettingsService.update(settings);
        } else {
            emailSettingsService.delete();
        }
    }

    @PostMapping(EMAIL_SETTINGS_PATH)
    public RestEmailSettings updateSettings(@RequestBody RestEmailSettings restSettings) {
        // A null body is rejected before conversion, because both converters read attributes from
        // the entity.
        WebServicePreconditions.validateNotNull(restSettings, "Must provide email settings.");

        EmailSettings settings = convertToEmailSettings(restSettings);
        // A failed verification throws here, so nothing is stored and existing errors stay in
        // place when the server check fails.
        validateConnection(settings);
        // Errors are cleared before the update, while the settings service still returns the
        // previous settings, so the match is built from the old configuration's context.
        emailErrorService.removeAllEmailRelatedErrors();
        emailSettingsService.update(settings);

        // Reading back after the update returns what was actually stored rather than the request,
        // filtered again by the converter for hosted deployments.
        return convertFromEmailSettings(emailSettingsService.retrieve());
    }

    @PostMapping(VALIDATE_CONNECTION_PATH)
    public RestConnectionValidationResult validateConnection(@RequestBody RestEmailSettings restSettings) {
        // Unlike the save path, this returns the verification outcome as a result object instead
        // of throwing, and this method does not store the settings itself.
        EmailSettings settings = convertToEmailSettings(restSettings);

        return emailSettingsWebService.validateEmailSettingsConnection(settings);
    }
    
    @GetMapping(SAMPLE_EMAIL_PATH)
    public RestEmail retrieveSampleEmail() {
        return emailSettingsWebService.retrieveSampleEmail();
    }

    @PostMapping(TEST_EMAIL_PATH)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void sendTestEmail(@RequestBody RestEmailSettings restSettings) {
        // Conversion applies the same stored-password and hosted merging rules, so a test can use
        // the saved password without the client resending it.
        EmailSettings settings = convertToEmailSettings(restSettings);
        testEmailSender.sendTestEmail(settings);
    }
    
    private RestEmailSettings convertFromEmailSettings(EmailSettings settings) {
        return emailSettingsConverter.convertFromEmailSettings(settings);
    }

    private EmailSettings convertToEmailSettings(RestEntity restSettings) {
        return emailSettingsConverter.convertToEmailSettings(restSettings);
    }

    /**
     * Turns an error status into a ValidationException that aborts the caller; a status that is
     * not an error passes silently.
     */
    private void validateConnection(EmailSettings settings) {
        ValidationStatus status = emailServerConnectionVerifier.testConnection(settings);
        if (status.isError()) {
            throw new ValidationException(status);
        }
    }

    /**
     * The environment is read on each call, not cached in a field.
     */
    private boolean isHosted() {
        return deploymentEnvironmentService.get().isHosted();
    }
}
