package com.selvovo.internal.hub.configuration.validation;

import com.google.common.base.Functions;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.migration.ConfigurationElementMigrationChecker;
import com.selvovo.hub.configuration.migration.ConfigurationElementMigrationCheckerFactory;
import com.selvovo.hub.configuration.validation.ConfigurationValidationService;
import com.selvovo.hub.configuration.validation.Scheduled;
import com.selvovo.hub.configuration.validation.ValidationResult;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorBuilder;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorSource;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.executor.ExecutorShutdownService;
import com.selvovo.hub.executor.HubExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DefaultConfigurationValidationService implements
		ConfigurationValidationService {

	/**
	 * Carries, besides errors, which models were skipped per offline repository so the skip errors
	 * can be built once after all rules have run.
	 */
	private static class InternalValidationResult extends ValidationResult {
		private final Multimap<ArtifactRepositoryHandle, Object> offlineRepositoriesToSkippedModels;

		public InternalValidationResult(List<ApplicationError> newErrors, List<ApplicationError> resolvedErrors,
				Multimap<ArtifactRepositoryHandle, Object> offlineRepositoryToSkippedModel) {
			super(newErrors, resolvedErrors);
			offlineRepositoriesToSkippedModels = ImmutableMultimap.copyOf(offlineRepositoryToSkippedModel);
		}

		public Multimap<ArtifactRepositoryHandle, Object> getOfflineRepositoriesToSkippedModels() {
			return offlineRepositoriesToSkippedModels;
		}
	}

	private final Logger logger = LoggerFactory
			.getLogger(DefaultConfigurationValidationService.class);

	private final HubExecutor executor;
	private final ApplicationErrorService errorService;
	private final HubContextService contextService;
	private final ConfigurationManagementService configurationManagementService;

	private final ExecutorShutdownService executorShutdownService;

	private final ConfigurationValidationFilter configurationValidationFilter;

	private final Multimap<Class<?>, ValidationRule<?>> validationRulesByModelClass;

	private final ConfigurationValidationErrorListenerService validationErrorListenerService;
	private final ConfigurationElementMigrationCheckerFactory configurationElementMigrationCheckerFactory;

	@Inject
	DefaultConfigurationValidationService(HubExecutor executor,
			ConfigurationManagementService configurationManagementService,
			ApplicationErrorService errorService,
			HubContextService contextService,
			ConfigurationTypeService configurationTypes,
			Set<ValidationRule<?>> validationRules,
			ExecutorShutdownService executorShutdownService,
			ConfigurationValidationFilter configurationValidationFilter,
			ConfigurationValidationErrorListenerService validationErrorListenerService,
			ConfigurationElementMigrationCheckerFactory configurationElementMigrationCheckerFactory) {
		this.executor = executor;
		this.configurationManagementService = configurationManagementService;
		this.errorService = errorService;
		this.contextService = contextService;
		this.executorShutdownService = executorShutdownService;
		this.configurationValidationFilter = configurationValidationFilter;
		this.validationErrorListenerService = validationErrorListenerService;
		this.configurationElementMigrationCheckerFactory = configurationElementMigrationCheckerFactory;
		this.validationRulesByModelClass = createValidationRulesByModelClass(validationRules);
		// Fails construction if any rule names a model class the configuration type service cannot
		// resolve.
		checkValidationRuleModelClasses(Preconditions.checkNotNull(configurationTypes));
	}

	private void checkValidationRuleModelClasses(ConfigurationTypeService configurationTypes) {
		for (Class<?> modelClass : validationRulesByModelClass.keySet()) {
			// just to check that the configuration type service understands all these.
			configurationTypes.getConfigurationType(modelClass);
		}
	}

	private Multimap<Class<?>, ValidationRule<?>> createValidationRulesByModelClass(Set<ValidationRule<?>> validationRules) {
		Preconditions.checkNotNull(validationRules);
		ListMultimap<Class<?>, ValidationRule<?>> rulesByModelClass = ArrayListMultimap.create();
		for (ValidationRule<?> rule : validationRules) {
			rulesByModelClass.put(rule.getConfigurationClass(), rule);
		}
		return Multimaps.unmodifiableListMultimap(rulesByModelClass);
	}

	@Override
	public ValidationResult validate() {
		// Starts from every existing validation error so that errors disappear even when no rule
		// runs against their model any more.
		ImmutableSet.Builder<ApplicationError> resolvedErrorBuilder = ImmutableSet.builder();
		// add errors that are known to be resolved for the case of no rule checking anything
		resolvedErrorBuilder.addAll(existingValidationErrors());
		ValidationResult rulesResult = applyRules(r -> true);
		resolvedErrorBuilder.addAll(rulesResult.getResolvedErrors());
		return new ValidationResult(rulesResult.getNewErrors(), ImmutableList.copyOf(resolvedErrorBuilder.build()));
	}

	private ValidationResult applyRules(Predicate<ValidationRule<?>> rulePredicate) {
		ConfigurationElementMigrationChecker configurationElementMigrationChecker =
				configurationElementMigrationCheckerFactory.create();
		ImmutableList.Builder<ApplicationError> newErrorBuilder = ImmutableList.builder();
		ImmutableSet.Builder<ApplicationError> resolvedErrorBuilder = ImmutableSet.builder();
		Multimap<ArtifactRepositoryHandle, Object> offlineRepositoriesToSkippedModels = HashMultimap.create();
		// The pool is created per run and shut down afterwards; the map of errors to models is
		// shared by all callables of this run and must therefore be concurrent.
		executorShutdownService.executeAndShutdownNow(createExecutorService(), false, logger, executorService -> {
			// cache of errors with their associated models
			Map<ApplicationError, Object> errorsToModels = new ConcurrentHashMap<>();
			Set<Class<?>> otherModelClasses = validationRulesByModelClass.keySet()
					.stream()
					.filter(Predicates.not(ArtifactRepository.class::isAssignableFrom))
					.collect(Collectors.toSet());
			try {
				// Repositories are validated first and fully awaited, so their connection errors
				// are in the shared map before other models check whether they depend on an
				// offline repository.
				applyValidationRules(configurationElementMigrationChecker,
						rulePredicate,
						executorService,
						validationRulesByModelClass.keySet()
								.stream()
								.filter(ArtifactRepository.class::isAssignableFrom)
								.collect(Collectors.toSet()),
						newErrorBuilder,
						resolvedErrorBuilder,
						offlineRepositoriesToSkippedModels,
						errorsToModels);

				// Only classes not assignable to ArtifactRepository, so repository rules are not
				// run twice.
				applyValidationRules(configurationElementMigrationChecker,
						rulePredicate,
						executorService,
						otherModelClasses,
						newErrorBuilder,
						resolvedErrorBuilder,
						offlineRepositoriesToSkippedModels,
						errorsToModels);
			} catch (InterruptedException e) {
				// interruption is ignored here
			}
			return true;
		});
		// Added after the pool is done, giving one skip error per offline repository that lists
		// every skipped model.
		getValidationSkippedAfterConnectionFailureError(offlineRepositoriesToSkippedModels).forEach(newErrorBuilder::add);
		return new ValidationResult(newErrorBuilder.build(), ImmutableList.copyOf(resolvedErrorBuilder.build()));
	}

	private void applyValidationRules(ConfigurationElementMigrationChecker configurationElementMigrationChecker,
			Predicate<ValidationRule<?>> rulePredicate,
			ExecutorService executorService,
			Set<Class<?>> modelClasses,
			ImmutableList.Builder<ApplicationError> newErrorBuilder,
			ImmutableSet.Builder<ApplicationError> resolvedErrorBuilder,
			Multimap<ArtifactRepositoryHandle, Object> offlineRepositoriesToSkippedModels,
			Map<ApplicationError, Object> errorsToModels)
			throws InterruptedException {
		// All tasks are submitted before waiting on any, so rules run in parallel; results are
		// then collected in submission order.
		try {
			// create all callables and submit them right away to avoid blocking behaviour.
			List<Future<InternalValidationResult>> futures = new ArrayList<>();
			for (Class<?> modelClass : modelClasses) {
				Collection<ValidationRule<?>> rules = filteredRules(rulePredicate, modelClass);
				for (Callable<InternalValidationResult> callable : createValidationCallables(configurationElementMigrationChecker,
						modelClass,
						rules,
						errorsToModels)) {
					futures.add(executorService.submit(callable));
				}
			}
			for (Future<InternalValidationResult> future : futures) {
				InternalValidationResult validationResult = future.get();
				newErrorBuilder.addAll(validationResult.getNewErrors());
				resolvedErrorBuilder.addAll(validationResult.getResolvedErrors());
				offlineRepositoriesToSkippedModels
						.putAll(validationResult.getOfflineRepositoriesToSkippedModels());
			}
		} catch (ExecutionException e) {
			// transform checked exception to runtime exception.
			throw CheckedExecutor.propagate(e);
		}
	}

	ExecutorService createExecutorService() {
		return Executors.newFixedThreadPool(validationConcurrencyLevel());
	}

	/**
	 * Example: 1 processor gives 10 threads, 4 processors give 40 capped to 20; a reported count
	 * below 1 is treated as 1.
	 */
	private int validationConcurrencyLevel() {
		// use at least one thread, preferring to use 10 times the number of processors,
		// but only up to 20 threads.
		int processorCount = Math.max(1, Runtime.getRuntime().availableProcessors());
		return Math.min(20, processorCount * 10);
	}

	private List<ValidationRule<?>> filteredRules(Predicate<ValidationRule<?>> rulePredicate, Class<?> modelClass) {
		// The lookup is by exact class, so the assignability filter keeps only rules whose class
		// is the model class or a supertype.
		return validationRulesByModelClass.get(modelClass)
				.stream()
				.filter(r -> r.getConfigurationClass().isAssignableFrom(modelClass))
				.filter(rulePredicate)
				.collect(Collectors.toList());
	}

	@Override
	public ValidationResult validateScheduled() {
		// Only rules whose class carries the Scheduled annotation run; existing errors are not
		// resolved wholesale here as they are in full validation.
		return applyRules(r -> r.getClass().getAnnotation(Scheduled.class) != null);
	}

	private List<ApplicationError> existingValidationErrors() {
		return errorService.listApplicationErrors()
				.stream()
				.filter(ApplicationErrorPredicates.withSource(ErrorSource.VALIDATION_RULE))
				.collect(Collectors.toList());
	}

	private List<ApplicationError> existingValidationErrorsForModel(Object model) {
		return errorService.listApplicationErrors()
				.stream()
				.filter(ApplicationErrorPredicates.withSource(ErrorSource.VALIDATION_RULE))
				.filter(ApplicationErrorPredicates.matchesCauseContext(contextService.create(model)))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * Create callables for all {@link ValidationRule} for one model class.
	 *
	 * @return the callables.
	 */
	private List<Callable<InternalValidationResult>> createValidationCallables(ConfigurationElementMigrationChecker configurationElementMigrationChecker,
	                                                                           Class<?> modelClass, Collection<ValidationRule<?>> rules, Map<ApplicationError, Object> errorsToModels) {
		List<Callable<InternalValidationResult>> callables = new ArrayList<>();
		ConfigurationPersistenceService<?> persistenceService = configurationManagementService
				.getEffectiveConfigurationPersistenceService(modelClass);
		// The list may hold other types, so only instances of the model class are validated; one
		// callable per model and rule.
		persistenceService.list().stream().filter(modelClass::isInstance).map(Object.class::cast).forEach(model -> {
			for (ValidationRule<?> rule : rules) {
				callables.add((Callable<InternalValidationResult>) () -> {
					AtomicReference<Optional<ArtifactRepositoryHandle>> offlineRepositoryDependency = new AtomicReference<>();
					// Existing errors for the model are resolved only as far as this rule covers
					// them and replaced by whatever the rule reports now.
					List<ApplicationError> resolvedErrors = new ArrayList<>();
					// if there are no new errors, we should also reset existing errors
					List<ApplicationError> newErrors = applySource(validate(configurationElementMigrationChecker,
							rule,
							model,
							errorsToModels,
							offlineRepositoryDependency));
					if (newErrors.isEmpty()) {
						resolvedErrors.addAll(resolvedErrors(rule, model));
					} else {
						// if it happens that there are two distinct rules that have the same error code even though this is not intended, this could silently
						// replace errors from both errors.
						resolvedErrors.addAll(replacedErrors(model, newErrors));
						validationErrorListenerService.configurationValidationError(newErrors, model);
					}
					// Always set by validate before this point, unless the executor never ran the
					// task.
					Multimap<ArtifactRepositoryHandle, Object> offlineRepositoryToSkippedModel = offlineRepositoryDependency.get()
							.map(repository -> ImmutableMultimap.of(repository, model))
							.orElse(ImmutableMultimap.of());
					return new InternalValidationResult(newErrors,
							resolvedErrors,
							offlineRepositoryToSkippedModel);
				});
			}
		});
		return callables;
	}

	private List<ApplicationError> applySource(List<ApplicationError> errors) {
		return errors.stream()
				.map(e -> e.copy().source(ErrorSource.VALIDATION_RULE).create())
				.collect(Collectors.toList());
	}

	/**
	 * Apply a {@link ValidationRule} to one configuration model and return the errors found.
	 *
	 * @param errorsToModels cached list of errors with their associated model
	 */
	private <T> List<ApplicationError> validate(ConfigurationElementMigrationChecker configurationElementMigrationChecker,
			ValidationRule<T> rule, Object model, Map<ApplicationError, Object> errorsToModels,
			AtomicReference<Optional<ArtifactRepositoryHandle>> offlineRepositoryDependency) {
		List<ApplicationError> errors = new ArrayList<>();
		HubContext causeContext = contextService.create(model);
		// Exceptions from the task are turned into a returned error decorated with the model's
		// cause context, and that error is counted as a new error.
		Optional<ApplicationError> validationFailedError = executor.execute(() -> {
			offlineRepositoryDependency.set(configurationValidationFilter.dependsOnOfflineRepository(model,
					errorsToModels.keySet(),
					Functions.compose(Optional::ofNullable, errorsToModels::get)));
			// A skipped model yields no errors and so resolves its existing errors for this rule;
			// the skip error added later keeps the failure visible.
			if (offlineRepositoryDependency.get().isPresent()) {
				// Skip validation if the model depends on some offline repository.
				// We will add an error in the end that the validation has been skipped.
				return;
			}
			if (!configurationElementMigrationChecker.isConfigurationElementMigrated(model)) {
				logger.trace("Skipping validation of {} as it has not been migrated.", model);
				return;
			}
			errors.addAll(rule.validate(rule.getConfigurationClass().cast(model)));
		}, causeContext, getErrorDecorator(causeContext));
		validationFailedError.ifPresent(errors::add);
		// Recorded so later models can find which element an error belongs to when checking for
		// offline repositories.
		errors.forEach(e -> errorsToModels.put(e, model));
		return errors;
	}

	/**
	 * Create an error that declares that the validation has been skipped since an offline repository is needed in
	 * order to reach the configuration element.
	 */
	private List<ApplicationError> getValidationSkippedAfterConnectionFailureError(Multimap<ArtifactRepositoryHandle, Object> offlineRepositoriesToSkippedModels) {
		return offlineRepositoriesToSkippedModels.keySet().stream().map(offlineRepository -> {
			HubContext participantContext = contextService.create(offlineRepository);
			HubContext causeContext = contextService.create(offlineRepositoriesToSkippedModels.get(offlineRepository)
					.stream()
					.toArray());
			return executor.execute(() -> {
				// Throwing here is how the executor creates the skip error with the repository as
				// participant; no skipped models means no error.
				if (!causeContext.isEmpty()) {
					throw new ConnectorTransportException("Skipping validation of configuration element due to previous connection failure.");
				}
			}, participantContext, getErrorDecorator(causeContext));
		}).flatMap(Optional::stream).collect(Collectors.toList());
	}

	/**
	 * Existing errors of the model with the same codes as the new ones are resolved, so a code is
	 * reported once per model.
	 */
	private List<ApplicationError> replacedErrors(Object model, List<ApplicationError> newErrors) {
		Set<String> errorCodes = newErrors.stream()
				.map(e -> e.getCode())
				.collect(Collectors.toSet());
		return errorsMatching(model, errorCodes);
	}

	private List<ApplicationError> resolvedErrors(ValidationRule<?> rule,
	                                              Object model) {
		Set<ErrorType> errorTypes = rule.getResolvedErrorTypes();
		// A rule declaring no resolved types resolves nothing even when it finds no errors.
		if (errorTypes.isEmpty()) {
			return ImmutableList.of();
		}
		// if it happens that there are two distinct rules that have the same error code even though this is not intended, this could silently
		// replace errors from both errors.
		Set<String> errorCodes = errorTypes.stream()
				.map(e -> e.getCode())
				.collect(Collectors.toSet());
		return errorsMatching(model, errorCodes);
	}

	private List<ApplicationError> errorsMatching(Object model, Set<String> errorCodes) {
		Predicate<ApplicationError> predicate = ApplicationErrorPredicates.matchesCauseContext(contextService.create(model))
				.and(e -> errorCodes.contains(e.getCode()));
		return errorService.listApplicationErrors()
				.stream()
				.filter(predicate)
				.collect(Collectors.toList());
	}

	/**
	 * Every error from validation gets the model's cause context, the validation source and an
	 * impact that suspends services.
	 */
	private Function<ApplicationErrorBuilder, ApplicationErrorBuilder> getErrorDecorator(HubContext causeContext) {
		return errorBuilder -> errorBuilder.causeContext(causeContext)
				.source(ErrorSource.VALIDATION_RULE)
				.impact(ErrorImpact.SUSPENDS_SERVICES);
	}

}
