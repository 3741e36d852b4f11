package com.selvovo.connector.clarizen.crud;

import java.util.function.BooleanSupplier;

/**
 * A {@link BooleanSupplier} that also supplies a failure message.
 */
public interface ClarizenSuspendCondition extends BooleanSupplier {

    /**
     * Message to report when the suspend condition is given up on.
     */
    String failureMessage();
}
