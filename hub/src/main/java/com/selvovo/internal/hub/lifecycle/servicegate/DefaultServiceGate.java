/*
 * Combines the injected set of ServiceGate delegates into the primary gate, so a context may be
 * processed only if every delegate allows it. Before asking the delegates, canProcess widens the
 * given context with a context created from each license the LicenseService lists. Each refusal is
 * logged at trace level with the refusing gate's class.
 */
package com.selvovo.internal.hub.lifecycle.servicegate;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.license.License;
import com.selvovo.hub.license.LicenseService;
import com.selvovo.hub.lifecycle.ServiceGate;

import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Component that consolidates all other {@link ServiceGate} implementations into a "primary service gate"!
 */
@Primary
@Component
public class DefaultServiceGate implements ServiceGate {

    private final Set<ServiceGate> delegates;
    private final LicenseService licenseService;
    private final HubContextService contextService;
    private final Logger logger;

    @Inject
    DefaultServiceGate(Set<ServiceGate> delegates, HubContextService contextService, LicenseService licenseService) {
        this(delegates, contextService, licenseService, LoggerFactory.getLogger(DefaultServiceGate.class));
    }

    /**
     * The delegate set is copied into an immutable set. An empty set fails with
     * IllegalStateException, since allMatch on an empty stream returns true and would allow every
     * context.
     */
    DefaultServiceGate(Set<ServiceGate> delegates, HubContextService contextService, LicenseService licenseService,
            Logger logger) {
        this.delegates = ImmutableSet.copyOf(delegates);
        this.contextService = checkNotNull(contextService);
        this.licenseService = checkNotNull(licenseService);
        this.logger = checkNotNull(logger);
        checkState(!delegates.isEmpty());
    }

    @Override
    public boolean canProcess(HubContext context) {
        checkNotNull(context, "Must provide a context");
        HubContext contextWithLicenses = context;
        // With no licenses, the loop does nothing and the delegates see the given context
        // unchanged.
        for (License license : licenseService.list()) {
            contextWithLicenses = contextWithLicenses.union(contextService.create(license));
        }
        // The accumulated context is copied into a final local so the lambda can capture it.
        final HubContext effectiveContext = contextWithLicenses;
        // allMatch stops at the first delegate that refuses, so later gates are not asked and only
        // that refusal is logged.
        return delegates.stream().allMatch((g) -> canProcess(g, effectiveContext));
    }

    private boolean canProcess(ServiceGate serviceGate, HubContext effectiveContext) {
        boolean canProcess = serviceGate.canProcess(effectiveContext);
        if (!canProcess) {
            logger.trace("{} prevents processing of context: {}", serviceGate.getClass(), effectiveContext);
        }
        return canProcess;
    }
}
