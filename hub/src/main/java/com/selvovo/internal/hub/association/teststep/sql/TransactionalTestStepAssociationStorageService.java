/*
 * Wraps the SQL association service so that each call runs inside invokeInIndependentTransaction.
 * Because it is @Primary, injecting the storage service interface gets this wrapper rather than
 * the SQL class directly. In createAssociation, the reference lookups or creation and both row
 * inserts therefore run within one executor call.
 */
package com.selvovo.internal.hub.association.teststep.sql;

import com.selvovo.hub.association.teststep.TestStepAssociation;
import com.selvovo.hub.association.teststep.TestStepAssociationStorageService;
import com.selvovo.hub.association.teststep.TestStepHandle;
import com.selvovo.hub.transaction.TransactionalExecutor;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component
@Primary
public class TransactionalTestStepAssociationStorageService implements TestStepAssociationStorageService {

    private final TransactionalExecutor transactionalExecutor;
    private final SqlTestStepAssociationStorageService delegate;

    @Inject
    TransactionalTestStepAssociationStorageService(TransactionalExecutor transactionalExecutor,
            SqlTestStepAssociationStorageService delegate) {
        this.transactionalExecutor = transactionalExecutor;
        this.delegate = delegate;
    }

    @Override
    public void createAssociation(final TestStepHandle testStepHandle, final TestStepHandle assocTestStepHandle,
            final String integrationId) {
        // The transactional callable must return a value, so the void operations return null.
        transactionalExecutor.invokeInIndependentTransaction(() -> {
            delegate.createAssociation(testStepHandle, assocTestStepHandle, integrationId);
            return null;
        });
    }

    @Override
    public Optional<TestStepAssociation> getAssociatedTestStep(final TestStepHandle testStepHandle,
            final String integrationId) {
        return transactionalExecutor.invokeInIndependentTransaction(() -> {
            return delegate.getAssociatedTestStep(testStepHandle, integrationId);
        });
    }

    @Override
    public void deleteAssociation(final TestStepHandle testStepHandle, final String integrationId) {
        transactionalExecutor.invokeInIndependentTransaction(() -> {
            delegate.deleteAssociation(testStepHandle, integrationId);
            return null;
        });
    }

}
