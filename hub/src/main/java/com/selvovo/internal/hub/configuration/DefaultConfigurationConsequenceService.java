/*
 * Computes the consequences of changing configuration elements. A delete query hands the element
 * to TransitiveDeleteConsequencesComputer, and an update query gathers results from every
 * integrity constraint; both run through the transaction-aware operation context. A composite
 * query runs on the scheduled executor inside a transaction marked rollback-only, with a
 * configuration transaction that is always rolled back. Each step's consequences are computed
 * before that step's change is applied, so later steps are evaluated against the earlier changes,
 * and none of the changes persist.
 */
package com.selvovo.internal.hub.configuration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.ConfigurationConsequenceService;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraints;
import com.selvovo.hub.configuration.transaction.ConfigurationTransaction;
import com.selvovo.hub.configuration.transaction.ConfigurationTransactionService;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.transaction.TransactionService;
import com.selvovo.hub.transaction.TransactionalExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultConfigurationConsequenceService implements ConfigurationConsequenceService {

    private final ConfigurationTypeService configurationTypes;
    private final ConfigurationManagementService configurationManagementService;
    /**
     * Injected as the transaction-aware implementation but used only through the read method of
     * the interface.
     */
    private final ConfigurationServiceOperationContext operationContext;
    private final ConfigurationIntegrityConstraints integrityConstraints;
    private final ScheduledExecutorService scheduledExecutorService;
    private final ConfigurationTransactionService configurationTransactionService;
    private final TransactionalExecutor transactionalExecutor;
    private final TransactionService transactionService;

    @Inject
    DefaultConfigurationConsequenceService(ConfigurationTypeService configurationTypes,
            ConfigurationManagementService configurationManagementService,
            TransactionAwareConfigurationServiceOperationContext operationContext,
            ConfigurationIntegrityConstraints integrityConstraints,
            ScheduledExecutorService scheduledExecutorService,
            ConfigurationTransactionService configurationTransactionService,
            TransactionalExecutor transactionalExecutor,
            TransactionService transactionService) {
        this.configurationTypes = configurationTypes;
        this.configurationManagementService = configurationManagementService;
        this.operationContext = operationContext;
        this.integrityConstraints = integrityConstraints;
        this.scheduledExecutorService = scheduledExecutorService;
        this.configurationTransactionService = configurationTransactionService;
        this.transactionalExecutor = transactionalExecutor;
        this.transactionService = transactionService;
    }

    @Override
    public List<ConfigurationChangeConsequence> getDeleteElementConsequences(Object configurationElement) {
        checkConfigurationElement(configurationElement);
        // The lambda ignores the configuration it receives; the computer queries through
        // configurationManagementService instead.
        return operationContext
                .read(configuration -> new TransitiveDeleteConsequencesComputer(configurationManagementService,
                        configurationElement, integrityConstraints).getConsequences());
    }

    @Override
    public List<ConfigurationChangeConsequence> getUpdateElementConsequences(Object configurationElement) {
        checkConfigurationElement(configurationElement);
        return operationContext.read(configuration -> {
            List<ConfigurationChangeConsequence> updateConsequences = new ArrayList<>();
            // Results keep the order of the constraints and are not de-duplicated.
            for (ConfigurationIntegrityConstraint constraint : integrityConstraints.getIntegrityConstraints()) {
                updateConsequences.addAll(constraint
                        .getUpdateElementConsequences(configurationManagementService, configurationElement));
            }
            return updateConsequences;
        });
    }

    @Override
    public List<ConfigurationChangeConsequence> getCompositeConsequences(List<ConfigurationConsequenceStep> steps) {
        // The computation runs on an executor thread, and the calling thread blocks in future.get
        // until the result or an exception arrives.
        Future<List<ConfigurationChangeConsequence>> future = scheduledExecutorService
                .submit(() -> computeCompositeConsequencesInRollbackOnlyTransaction(steps));
        return CheckedExecutor.call(future::get);
    }

    private List<ConfigurationChangeConsequence> computeCompositeConsequencesInRollbackOnlyTransaction(
            List<ConfigurationConsequenceStep> steps) {
        return transactionalExecutor.invokeInTransaction(() -> {
            // Marking the surrounding transaction rollback-only means the changes made by the
            // steps below can never commit.
            transactionService.setRollbackOnly();
            ConfigurationTransaction transaction = configurationTransactionService.beginTransaction();
            try {
                ImmutableList.Builder<ConfigurationChangeConsequence> builder = ImmutableList.builder();
                // Step n sees the state left by steps 1 to n-1. For example, if step 1 deletes A
                // and step 2 asks for B's update consequences, the second query runs with A
                // already deleted.
                for (ConfigurationConsequenceStep step : steps) {
                    builder.addAll(getConsequencesForStep(step));
                    step.getExecuteChangeRunnable().run();
                }
                return builder.build();
            } finally {
                // The rollback also runs when a step or a consequence query throws, so no step's
                // change outlives this call.
                transaction.rollback();
            }
        });
    }

    private List<ConfigurationChangeConsequence> getConsequencesForStep(ConfigurationConsequenceStep step) {
        // A step with no element contributes an empty list, but its change runnable still runs in
        // the loop.
        return step.getConfigurationElement().map(getComputeConsequenceFunction(step)).orElseGet(ImmutableList::of);
    }

    private Function<Object, List<ConfigurationChangeConsequence>> getComputeConsequenceFunction(
            ConfigurationConsequenceStep step) {
        // Any action other than DELETE or UPDATE yields no consequences, yet its change is still
        // executed so that later steps see it.
        switch (step.getAction()) {
        case DELETE:
            return this::getDeleteElementConsequences;
        case UPDATE:
            return this::getUpdateElementConsequences;
        default:
            return element -> ImmutableList.of();
        }
    }

    private void checkConfigurationElement(Object configurationElement) {
        Preconditions.checkNotNull(configurationElement, "Must provide a configurationElement");
        // The returned type is discarded; after the null check, getClass() cannot fail, and only
        // the lookup call on the element's class is made.
        configurationTypes.getLeastSpecificConfigurationType(configurationElement.getClass());
    }

}
