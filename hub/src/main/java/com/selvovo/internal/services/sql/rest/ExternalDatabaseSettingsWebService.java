/*
 * Serves REST endpoints that read and change the external database settings and control the data
 * transfer that a settings change may start. Payloads become ExternalDatabaseSettings in one of
 * two ways. For store and the transfer check, the payload is marshalled onto a copy of the current
 * settings. For connection validation, settings are built from the payload alone, and the stored
 * password is reused when the payload carries none. Both store and validateConnection ask
 * ExternalDatabaseTransferService.canTransfer whether old and new settings would cause a transfer,
 * and pass that flag to the diagnostic service. The status, abort and acknowledge endpoints call
 * the transfer service directly.
 */
package com.selvovo.internal.services.sql.rest;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettings;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsBuilder;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsDiagnosticService;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsFields;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsService;
import com.selvovo.hub.sql.configuration.ExternalDatabaseTransferService;
import com.selvovo.services.rest.EntityMarshaller;
import com.selvovo.services.rest.RestConnectionValidationResultFactory;
import com.selvovo.services.rest.model.RestConnectionValidationResult;
import com.selvovo.services.rest.model.RestDatabaseTransferStatus;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.RestSecretString;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(ExternalDatabaseSettingsWebService.BASE_PATH)
public class ExternalDatabaseSettingsWebService {
    public static final String BASE_PATH = "/api/external-database-settings";

    /**
     * These are sub-paths of BASE_PATH. The check, status, abort and acknowledge paths are built
     * on the transfer path, so for example the status endpoint is BASE_PATH followed by
     * /database-transfer/status.
     */
    static final String DATABASE_TRANSFER_PATH = "/database-transfer";
    static final String VALIDATE_CONNECTION_PATH = "/validate-connection";
    static final String DATABASE_TRANSFER_CHECK_PATH = DATABASE_TRANSFER_PATH + "/check";
    static final String DATABASE_TRANSFER_STATUS_PATH = DATABASE_TRANSFER_PATH + "/status";
    static final String DATABASE_TRANSFER_ABORT_PATH = DATABASE_TRANSFER_PATH + "/abort";
    static final String DATABASE_TRANSFER_ACKNOWLEDGE_PATH = DATABASE_TRANSFER_PATH + "/acknowledge";

    private final ExternalDatabaseSettingsService settingsService;
    private final EntityMarshaller marshaller;
    private final ExternalDatabaseSettingsDiagnosticService diagnosticService;
    private final ExternalDatabaseTransferService databaseTransferService;
    private final RestConnectionValidationResultFactory restConnectionValidationResultFactory;

    @Inject
    public ExternalDatabaseSettingsWebService(ExternalDatabaseSettingsService settingsService,
            EntityMarshaller marshaller, ExternalDatabaseSettingsDiagnosticService diagnosticService,
            ExternalDatabaseTransferService databaseTransferService,
            RestConnectionValidationResultFactory restConnectionValidationResultFactory) {
        this.settingsService = settingsService;
        this.marshaller = marshaller;
        this.diagnosticService = diagnosticService;
        this.databaseTransferService = databaseTransferService;
        this.restConnectionValidationResultFactory = restConnectionValidationResultFactory;
    }

    @GetMapping
    public RestEntity retrieve() {
        // The entity is marshalled without options, so the response carries only the settings
        // values.
        return marshaller.toRestEntity(settingsService.retrieve(), OptionsStrategy.withoutOptions());
    }

    @PutMapping
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void store(@RequestBody RestEntity restSettings) {
        WebServicePreconditions.validateNotNull(restSettings, "Must provide restSettings.");

        // The current settings are read once. They serve as the base the payload is applied to and
        // as the old side of the transfer comparison.
        ExternalDatabaseSettings currentSettings = settingsService.retrieve();
        ExternalDatabaseSettings settings = applyPayloadToSettings(restSettings, currentSettings);
        boolean validateForTransfer = databaseTransferService.canTransfer(currentSettings, settings);

        // When new settings would cause a transfer, validation is told to check them for that
        // transfer as well.
        ValidationStatus status = diagnosticService.validateExternalDatabaseSettings(settings, validateForTransfer);
        // An error status throws ValidationException before store is reached, so rejected settings
        // never replace the current ones.
        if (status.isError()) {
            throw new ValidationException(status);
        }
        settingsService.store(settings, () -> {});
    }

    @PostMapping(VALIDATE_CONNECTION_PATH)
    public RestConnectionValidationResult validateConnection(@RequestBody RestEntity restSettings) {
        WebServicePreconditions.validateNotNull(restSettings, "Must provide restSettings.");

        ExternalDatabaseSettings currentSettings = settingsService.retrieve();
        // Unlike store, the payload is not applied to the current settings. Fields the payload
        // leaves out are therefore not taken from the stored settings, except for the password.
        ExternalDatabaseSettings settings = convertToExternalDatabaseSettings(restSettings);
        boolean validateForTransfer = databaseTransferService.canTransfer(currentSettings, settings);
        ValidationStatus status = diagnosticService.validateExternalDatabaseSettings(settings, validateForTransfer);
        // Problems come back inside the result instead of being thrown, and nothing is stored, so
        // a client can test settings without saving them.
        return restConnectionValidationResultFactory.createFor(status);
    }

    @PostMapping(DATABASE_TRANSFER_CHECK_PATH)
    public boolean willCauseTransfer(@RequestBody RestEntity restSettings) {
        WebServicePreconditions.validateNotNull(restSettings, "Must provide restSettings.");

        ExternalDatabaseSettings currentSettings = settingsService.retrieve();
        // The new settings are built the same way as in store, so the answer matches the
        // comparison a PUT with the same payload would make.
        ExternalDatabaseSettings newSettings = applyPayloadToSettings(restSettings, currentSettings);
        return databaseTransferService.canTransfer(currentSettings, newSettings);
    }

    @GetMapping(DATABASE_TRANSFER_STATUS_PATH)
    public RestDatabaseTransferStatus getDatabaseTransferStatus() {
        return RestDatabaseTransferStatus.createFrom(databaseTransferService.getTransferStatus());
    }

    @PostMapping(DATABASE_TRANSFER_ABORT_PATH)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void abortDatabaseTransfer() {
        databaseTransferService.abortTransfer();
    }

    @PostMapping(DATABASE_TRANSFER_ACKNOWLEDGE_PATH)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void acknowledgeDatabaseTransferResult() {
        databaseTransferService.acknowledgeManualTransferResult();
    }

    /**
     * Starts from an empty builder. The options callback given to the marshaller always returns an
     * empty Options set.
     */
    private ExternalDatabaseSettings convertToExternalDatabaseSettings(RestEntity entity) {
        ExternalDatabaseSettingsBuilder builder = new ExternalDatabaseSettingsBuilder();
        marshaller.marshalToMutableEntity(entity, builder, (e, f) -> Options.create(new ValueWithLabel[] {}));

        // When the payload carries no password value, the stored password is copied in, so an
        // unchanged form can still be checked with the saved credentials. If no password is
        // stored, the field stays as the payload left it.
        if (passwordIsUnchanged(entity)) {
            Optional<String> passwordFromSettings = settingsService.retrieve().getPassword();
            passwordFromSettings.ifPresent(p -> builder.setAttribute(ExternalDatabaseSettingsFields.PASSWORD, p));
        }
        return builder.create();
    }

    private boolean passwordIsUnchanged(RestEntity entity) {
        RestSecretString password = RestSecretString
                .fromPayload(entity.getAttribute(ExternalDatabaseSettingsFields.PASSWORD.getIdentity()));
        // The password counts as unchanged only when the payload attribute yields no available
        // value. Any value that is present counts as a change, even one equal to the stored
        // password.
        return !password.valueIsAvailable();
    }

    private ExternalDatabaseSettings applyPayloadToSettings(RestEntity restSettings,
            ExternalDatabaseSettings currentSettings) {
        // copy seeds the builder from the current settings, so the payload is applied on top of
        // them rather than to an empty builder.
        ExternalDatabaseSettingsBuilder builder = currentSettings.copy();
        marshaller.marshalToMutableEntity(restSettings, builder, (e, f) -> Options.create(new ValueWithLabel[] {}));
        return builder.create();
    }
}
