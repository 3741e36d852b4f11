/*
 * Serves REST endpoints under /api/email-settings to read, replace, partly update and delete this
 * instance's email settings, test a mail server connection, and fetch a sample email. Each request
 * body becomes an EmailSettings through RestApiEmailSettingsConverter, and each settings response
 * is converted back after re-reading from EmailSettingsService. A full replacement tests the
 * connection first and throws on failure, so nothing is stored or cleared in that case; the
 * partial update skips that test. Email-related errors are cleared after a successful full
 * replacement, or after a passing connection test of settings equal to the stored ones.
 */
package com.selvovo.internal.hub.notifications.rest.internalapi;

import static com.selvovo.services.rest.model.WebServicePreconditions.validateNotNull;

import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.http.error.RestErrorResponse;
import com.selvovo.hub.notification.mail.EmailServerConnectionVerifier;
import com.selvovo.hub.notification.mail.SampleEmail;
import com.selvovo.hub.notification.mail.SampleEmailProvider;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettingsBuilder;
import com.selvovo.hub.notification.settings.EmailSettingsService;
import com.selvovo.internal.hub.notifications.rest.EmailSettingsErrorService;
import com.selvovo.internal.hub.notifications.rest.model.RestApiEmailSettings;
import com.selvovo.internal.hub.notifications.rest.model.RestEmail;
import com.selvovo.services.rest.RestConnectionValidationResultFactory;
import com.selvovo.services.rest.model.RestConnectionValidationResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.util.List;
import java.util.stream.Collectors;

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
@RequestMapping(EmailSettingsWebService.BASE_PATH)
public class EmailSettingsWebService {

    /**
     * Paths combine with BASE_PATH: SETTINGS_PATH alone serves GET, DELETE and POST on
     * /api/email-settings/settings, and SETTINGS_PATH + UPDATE_PATH maps POST
     * /api/email-settings/settings/update.
     */
    static final String BASE_PATH = "/api/email-settings";
    static final String SETTINGS_PATH = "/settings";
    static final String UPDATE_PATH = "/update";
    static final String VALIDATE_CONNECTION_PATH = "/validate-connection";
    static final String SAMPLE_EMAIL_PATH = "/sample-email";

    private final EmailSettingsService emailSettingsService;
    private final EmailServerConnectionVerifier emailServerConnectionVerifier;
    private final RestConnectionValidationResultFactory restConnectionValidationResultFactory;
    private final SampleEmailProvider sampleEmailProvider;
    /**
     * Clears stored email-related errors once a connection to the mail server has been shown to
     * work.
     */
    private final EmailSettingsErrorService emailErrorService;
    /**
     * Translates between the API model and the service-level EmailSettings in both directions.
     */
    private final RestApiEmailSettingsConverter restApiEmailSettingsConverter;

    @Inject
    public EmailSettingsWebService(EmailSettingsService emailSettingsService,
            EmailServerConnectionVerifier emailServerConnectionVerifier,
            RestConnectionValidationResultFactory restConnectionValidationResultFactory,
            SampleEmailProvider sampleEmailProvider, EmailSettingsErrorService emailErrorService,
            RestApiEmailSettingsConverter restApiEmailSettingsConverter) {
        this.emailSettingsService = emailSettingsService;
        this.emailServerConnectionVerifier = emailServerConnectionVerifier;
        this.restConnectionValidationResultFactory = restConnectionValidationResultFactory;
        this.sampleEmailProvider = sampleEmailProvider;
        this.emailErrorService = emailErrorService;
        this.restApiEmailSettingsConverter = restApiEmailSettingsConverter;
    }

    @GetMapping(SETTINGS_PATH)
    @Operation(summary = "Returns the current settings for this instance.")
    @ApiResponse(responseCode = "200", content = @Content(schema = @Schema(implementation = RestApiEmailSettings.class)))
    public RestApiEmailSettings getSettings() {
        // The stored settings are read on every call, because this controller keeps no copy of
        // them.
        return convertFromEmailSettings(emailSettingsService.retrieve());
    }

    @DeleteMapping(SETTINGS_PATH)
    @Operation(summary = "Deletes the current settings for this instance.")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "There is no 200 response."),
            @ApiResponse(responseCode = "204", description = "Only a status code is the indication if the request was successful or not.") })
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteSettings() {
        // No body is returned, so the 204 status set above is the only success signal.
        emailSettingsService.delete();
    }

    @PostMapping(SETTINGS_PATH)
    @Operation(summary = "Updates the current settings for this instance, and returns the updated settings. This will replace the existing settings with the provided settings. Any email related errors will be cleared upon executing this call.")
    @ApiResponse(responseCode = "400", description = "Produced if the request is invalid.", content = @Content(schema = @Schema(implementation = RestErrorResponse.class)))
    public RestApiEmailSettings updateSettings(@RequestBody RestApiEmailSettings restSettings) {
        // The body must be checked before conversion, because the converter calls getters on it
        // directly.
        validateNotNull(restSettings, "Must provide email settings.");

        EmailSettings settings = convertToEmailSettings(restSettings);
        // The connection is tested before anything is stored. A failure throws ValidationException
        // and leaves both the stored settings and the errors unchanged.
        return validateAndUpdateSettings(settings);
    }

    @PostMapping(SETTINGS_PATH + UPDATE_PATH)
    @Operation(summary = "Updates the current settings for this instance, and returns the updated settings. This will only update the provided fields. This will not attempt to validate the email settings.")
    @ApiResponse(responseCode = "400", description = "Produced if the request is invalid.", content = @Content(schema = @Schema(implementation = RestErrorResponse.class)))
    public RestApiEmailSettings updateSettingsByField(@RequestBody RestApiEmailSettings restSettings) {
        validateNotNull(restSettings, "Must provide email settings.");
        EmailSettings settings = convertToEmailSettings(restSettings);
        // The merge starts from a builder made from the stored settings, so fields the request
        // leaves out keep their stored values.
        EmailSettingsBuilder previousSettings = emailSettingsService.retrieve().copy();
        // Only fields the request actually filled are kept. For example, a body with just smtpPort
        // set yields one field, and every other stored value survives the merge.
        List<Field<?>> fieldsToUpdate = FieldIterable.from(settings).stream().filter(
                f -> !settings.isAttributeEmpty(f)).collect(Collectors.toList());
        // Those fields are copied from the request onto the builder, overriding the stored values
        // for them only.
        EntityAttributeCopier.from(settings).to(previousSettings).sourceFields(fieldsToUpdate).copy();
        // The merged result is stored without a connection test and without clearing email errors,
        // unlike the full update.
        return updateSettings(previousSettings.create());
    }

    @PostMapping(VALIDATE_CONNECTION_PATH)
    @Operation(summary = "Attempts to validate the provided email settings. Interim errors may appear before and during validation, but will be removed upon successful validation and saving of these settings.")
    @ResponseStatus(HttpStatus.OK)
    public RestConnectionValidationResult validateEmailSettingsConnection(@RequestBody RestApiEmailSettings restSettings) {
        validateNotNull(restSettings, "Must provide email settings.");

        EmailSettings settings = convertToEmailSettings(restSettings);
        return validateEmailSettingsConnection(settings);
    }

    /**
     * This overload takes an already converted EmailSettings. A failed test is reported in the
     * returned result rather than thrown.
     */
    public RestConnectionValidationResult validateEmailSettingsConnection(EmailSettings settings) {
        ValidationStatus status = emailServerConnectionVerifier.testConnection(settings);

        // Errors are cleared only when the test passes and the tested settings equal the stored
        // ones. Testing unsaved candidate settings therefore leaves the stored configuration's
        // errors in place.
        if (!status.isError() && emailSettingsService.retrieve().valueEquals(settings)) {
            emailErrorService.removeAllEmailRelatedErrors();
        }
        return restConnectionValidationResultFactory.createFor(status);
    }

    @GetMapping(SAMPLE_EMAIL_PATH)
    @Operation(summary = "Provides a sample notifications email.")
    @ApiResponse(responseCode = "200", content = @Content(schema = @Schema(implementation = RestEmail.class)))
    public RestEmail retrieveSampleEmail() {
        SampleEmail sampleEmail = sampleEmailProvider.getSampleEmail();
        // Only the subject and the HTML text of the sample are passed to the client.
        return new RestEmail(sampleEmail.getSubject(), sampleEmail.getHtmlText());
    }

    private RestApiEmailSettings convertFromEmailSettings(EmailSettings settings) {
        return restApiEmailSettingsConverter.toRest(settings);
    }

    private EmailSettings convertToEmailSettings(RestApiEmailSettings restSettings) {
        return restApiEmailSettingsConverter.toService(restSettings);
    }

    /**
     * The order matters: validate throws first, so errors are cleared and settings stored only
     * when the connection works.
     */
    private RestApiEmailSettings validateAndUpdateSettings(EmailSettings emailSettings) {
        validate(emailSettings);
        emailErrorService.removeAllEmailRelatedErrors();
        return updateSettings(emailSettings);
    }

    private RestApiEmailSettings updateSettings(EmailSettings emailSettings) {
        emailSettingsService.update(emailSettings);
        // The response is what the service holds after the update, not an echo of the input.
        return convertFromEmailSettings(emailSettingsService.retrieve());
    }

    private void validate(EmailSettings settings) {
        // This is the same connection test as the endpoint, but here a failing status becomes a
        // ValidationException.
        ValidationStatus status = emailServerConnectionVerifier.testConnection(settings);
        if (status.isError()) {
            throw new ValidationException(status);
        }
    }

}
