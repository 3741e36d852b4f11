/*
 * Spring component that builds lifecycles for the SCM create integration style. It passes the
 * style straight to the injected synchronization lifecycle factory, so create integrations run
 * whatever lifecycle that factory produces for the given style.
 */
package com.selvovo.internal.hub.scm;

import com.selvovo.hub.integration.IntegrationServiceLifecycle;
import com.selvovo.hub.integration.IntegrationServiceLifecycleFactory;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.sync.services.SynchronizationLifecycleFactory;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ScmCreateLifecycleFactory implements IntegrationServiceLifecycleFactory {

    private final SynchronizationLifecycleFactory synchronizationLifecycleFactory;

    @Inject
    ScmCreateLifecycleFactory(SynchronizationLifecycleFactory synchronizationLifecycleFactory) {
        this.synchronizationLifecycleFactory = synchronizationLifecycleFactory;
    }

    @Override
    public IntegrationServiceLifecycle createLifecycle(IntegrationStyle style) {
        return synchronizationLifecycleFactory.createLifecycle(style);
    }

}
