/*
 * Brings the security service up from its configured state and does nothing if the service is
 * already initialized or not yet configured. A secure setup is initialized from the stored
 * SecurityMode, if one is stored. An insecure setup gets a fresh insecure mode instead.
 */
package com.selvovo.hub.security;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.hub.security.SecurityMode.createInsecure;

import com.selvovo.artifacts.exceptions.ValidationException;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SecurityInitializationService {

	private final SecurityService securityService;
	private final SecurityStorageService securityStorageService;

	private final Logger logger;

	@Inject
	SecurityInitializationService(SecurityService securityService, SecurityStorageService securityStorageService) {
		// This is the injected constructor. The three-argument constructor takes the logger
		// explicitly.
		this(securityService, securityStorageService, LoggerFactory.getLogger(SecurityInitializationService.class));
	}

	SecurityInitializationService(SecurityService securityService, SecurityStorageService securityStorageService,
			Logger logger) {
		this.securityService = checkNotNull(securityService);
		this.securityStorageService = checkNotNull(securityStorageService);
		this.logger = checkNotNull(logger);
	}

	public void initialize() {
		if (!securityService.isInitialized() && securityService.isConfigured()) {
			if (securityService.isSecure()) {
				try {
					// With nothing stored, the service stays uninitialized. A stored mode rejected
					// with ValidationException is logged and swallowed, so the caller continues
					// normally.
					securityStorageService.retrieve().ifPresent(s -> securityService.initialize(s));
				} catch (ValidationException e) {
					logger.error(MessageFormat.format("Failed to initialize security with stored security: {0}",
							e.getMessage()), e);
				}
			} else {
				securityService.initialize(createInsecure());
			}
		}
	}

}
