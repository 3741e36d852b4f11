/*
 * Service gate that refuses processing while safe mode is on and allows it otherwise; the context
 * argument is ignored, so every context gets the same answer.
 */
package com.selvovo.internal.hub.lifecycle;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.lifecycle.SafeMode;
import com.selvovo.hub.lifecycle.ServiceGate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SafeModeServiceGate implements ServiceGate {

    private final SafeMode safemode;

    @Inject
    SafeModeServiceGate(SafeMode safemode) {
        this.safemode = checkNotNull(safemode);
    }

    @Override
    public boolean canProcess(HubContext context) {
        return !safemode.get();
    }
}
