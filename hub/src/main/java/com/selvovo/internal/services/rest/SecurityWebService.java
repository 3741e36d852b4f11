/*
 * Manages hub security over REST under /api/security-states. A GET on /current reports whether
 * security is initialized and whether it is secure. A POST on the base path configures or
 * reconfigures the security mode, while POST, PUT and DELETE on /current initialize, reset and
 * initialize, and uninitialize. Every mutating call except DELETE answers with a fresh
 * RestSecurityState read back from SecurityService after the change.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Strings;
import com.selvovo.hub.security.SecurityMode;
import com.selvovo.hub.security.SecurityService;
import com.selvovo.internal.services.rest.converters.SecurityModeConverter;
import com.selvovo.services.rest.model.RestSecurityMode;
import com.selvovo.services.rest.model.RestSecurityState;
import com.selvovo.services.rest.model.WebServicePreconditions;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Service to manage security configuration.
 */
@RestController
@RequestMapping(SecurityWebService.BASE_PATH)
public class SecurityWebService {
    public static final String BASE_PATH = "/api/security-states";

    /**
     * Sub-path shared by the four state endpoints below.
     */
    static final String CURRENT = "/current";

    private final SecurityService securityService;
    private final SecurityModeConverter securityConverter;

    @Inject
    public SecurityWebService(SecurityService securityModeService) {
        this.securityService = securityModeService;
        // The converter is built here, not injected; only SecurityService comes from the
        // container.
        securityConverter = new SecurityModeConverter();
    }

    @GetMapping(CURRENT)
    public RestSecurityState currentState() {
        return retrieveCurrentState();
    }

    private RestSecurityState retrieveCurrentState() {
        return new RestSecurityState(securityService.isInitialized(), securityService.isSecure());
    }

    @PostMapping
    public RestSecurityState configure(@RequestBody RestSecurityMode restSecurityMode) {
        SecurityMode securityMode = securityConverter.toSecurityMode(restSecurityMode);
        // Reconfiguring needs the mode in force before the change, rebuilt from the supplied
        // original master password. On a first configuration, no original password may be sent at
        // all.
        if (securityService.isConfigured()) {
            SecurityMode originalSecurityMode = createOriginalSecurityMode(restSecurityMode);
            securityService.reconfigure(originalSecurityMode, securityMode);
        } else {
            WebServicePreconditions.validateEquals(restSecurityMode.getOriginalMasterPassword(), null,
                    "Original master password must not be supplied when hub security is not configured.");
            securityService.configure(securityMode);
        }

        return retrieveCurrentState();
    }

    private SecurityMode createOriginalSecurityMode(RestSecurityMode restSecurityMode) {
        String originalMasterPassword = restSecurityMode.getOriginalMasterPassword();
        // A null original password is read as the hub having been insecure before. Any other
        // value, even an empty one, is treated as the previous master password.
        if (originalMasterPassword == null) {
            return SecurityMode.createInsecure();
        }
        return SecurityMode.createWithMasterPassword(originalMasterPassword);
    }

    @PostMapping(CURRENT)
    public RestSecurityState initialize(@RequestBody RestSecurityMode restSecurityMode) {
        // Initialization requires isSecure to be true and a master password. Strings.isNullOrEmpty
        // treats both null and an empty string as missing.
        WebServicePreconditions.validate(
                restSecurityMode.isSecure() && !Strings.isNullOrEmpty(restSecurityMode.getMasterPassword()),
                "Must initialize with isSecure=true and a master password");

        SecurityMode securityMode = securityConverter.toSecurityMode(restSecurityMode);
        securityService.initialize(securityMode);
        return retrieveCurrentState();
    }

    @PutMapping(CURRENT)
    public RestSecurityState initializeWithSecurityReset(@RequestBody RestSecurityMode restSecurityMode) {
        SecurityMode securityMode = securityConverter.toSecurityMode(restSecurityMode);
        // Uninitializing first only when already initialized lets this PUT succeed from either
        // state, whereas the DELETE endpoint rejects a hub that is not initialized.
        if (securityService.isInitialized()) {
            securityService.uninitialize();
        }
        securityService.initializeWithSecurityModeReset(securityMode);
        return retrieveCurrentState();
    }

    /**
     * Answers 204 with no body. The precondition fails when security is not yet initialized.
     */
    @DeleteMapping(CURRENT)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void uninitialize() {
        WebServicePreconditions.validate(securityService.isInitialized(),
                "Hub security must be initialized in order to uninitialize");
        securityService.uninitialize();
    }
}
