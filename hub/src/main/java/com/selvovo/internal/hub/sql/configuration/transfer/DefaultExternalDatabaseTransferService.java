/*
 * Moves hub data between the embedded database and an external database while the hub restarts.
 * transfer queues a restart task that takes the exclusive database lock and registers the target's
 * secrets for masking. When canTransfer allows it, the task publishes a DatabaseTransferContext in
 * currentTransfer, copies the rows and blocks until an acknowledgement arrives; only then does it
 * run the caller's runnable. Status, abort and acknowledge calls come from other threads and act
 * on whatever context currentTransfer holds. The context is cleared in a finally block whether the
 * copy completes, fails or is aborted.
 */
package com.selvovo.internal.hub.sql.configuration.transfer;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.lifecycle.RestartService;
import com.selvovo.hub.logging.masking.TemporarySecretMaskingContributor;
import com.selvovo.hub.sql.DatabaseExecutorService;
import com.selvovo.hub.sql.SqlOperationExecutorFactory;
import com.selvovo.hub.sql.configuration.DatabaseTransferStatus;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettings;
import com.selvovo.hub.sql.configuration.ExternalDatabaseTransferService;
import com.selvovo.hub.sql.configuration.transfer.TransferDatabaseInitializer;
import com.selvovo.hub.sql.datasource.CompatibilityDataSourceFactory;
import com.selvovo.hub.sql.datasource.DerbyDataSourceProvider;
import com.selvovo.hub.sql.datasource.DriverDataSource;
import com.selvovo.internal.hub.sql.configuration.DriverDataSourceFactory;

import java.util.Optional;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.sql.DataSource;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class DefaultExternalDatabaseTransferService implements ExternalDatabaseTransferService {

	private static final Logger logger = LoggerFactory.getLogger(DefaultExternalDatabaseTransferService.class);

	private final DerbyDataSourceProvider derbyDataSourceProvider;
	private final CompatibilityDataSourceFactory compatibilityDataSourceFactory;
	private final Provider<DriverDataSourceFactory> driverDataSourceFactory;
	private final TransferDatabaseInitializer transferDatabaseInitializer;
	private final SqlOperationExecutorFactory operationExecutorFactory;
	private final SqlSchemaBuilder schemaBuilder;
	private final EmptyDatabaseChecker emptyDatabaseChecker;
	private final SqlDatabaseCopier databaseCopier;
	private final SqlDatabaseTruncator databaseTruncator;
	/**
	 * Holds the transfer in progress, or null; it is set only through compareAndSet in
	 * setTransferChecked, so at most one context is published at a time.
	 */
	private final AtomicReference<DatabaseTransferContext> currentTransfer;
	private final RestartService restartService;
	private final DatabaseExecutorService executorService;
	private final TemporarySecretMaskingContributor maskingContributor;

	/**
	 * Future of the restart requested by the last transfer call; it stays null until transfer has
	 * been called once.
	 */
	@Nullable
	private Future<?> restartFuture;

	@Inject
	public DefaultExternalDatabaseTransferService(DerbyDataSourceProvider derbyDataSourceProvider,
			CompatibilityDataSourceFactory compatibilityDataSourceFactory,
			Provider<DriverDataSourceFactory> driverDataSourceFactory,
			TransferDatabaseInitializer transferDatabaseInitializer,
			SqlOperationExecutorFactory operationExecutorFactory, SqlSchemaBuilder schemaBuilder,
			EmptyDatabaseChecker emptyDatabaseChecker, SqlDatabaseCopier databaseCopier,
			SqlDatabaseTruncator databaseTruncator, RestartService restartService,
			DatabaseExecutorService executorService, TemporarySecretMaskingContributor maskingContributor) {
		this.derbyDataSourceProvider = Preconditions.checkNotNull(derbyDataSourceProvider);
		this.compatibilityDataSourceFactory = Preconditions.checkNotNull(compatibilityDataSourceFactory);
		this.driverDataSourceFactory = Preconditions.checkNotNull(driverDataSourceFactory);
		this.transferDatabaseInitializer = Preconditions.checkNotNull(transferDatabaseInitializer);
		this.operationExecutorFactory = Preconditions.checkNotNull(operationExecutorFactory);
		this.schemaBuilder = Preconditions.checkNotNull(schemaBuilder);
		this.emptyDatabaseChecker = Preconditions.checkNotNull(emptyDatabaseChecker);
		this.databaseCopier = Preconditions.checkNotNull(databaseCopier);
		this.databaseTruncator = Preconditions.checkNotNull(databaseTruncator);
		this.restartService = Preconditions.checkNotNull(restartService);
		this.executorService = Preconditions.checkNotNull(executorService);
		this.maskingContributor = Preconditions.checkNotNull(maskingContributor);
		this.currentTransfer = new AtomicReference<>();
	}

	@Override
	public void transfer(ExternalDatabaseSettings source, ExternalDatabaseSettings target, Runnable runnable) {
		logger.info("Restarting hub");

		Preconditions.checkNotNull(runnable, "Must provide runnable");

		// The copy runs inside the restart task, and executeExclusively keeps other database work
		// out while rows are copied.
		restartFuture = restartService.restart(Optional.of(() -> {
			logger.info("Restart in progress");
			executorService.executeExclusively(() -> {
				logger.info("Acquired exclusive database lock");

				// Done before canTransfer and before any target connection, so the target's
				// secrets are registered even when no copy happens.
				maskingContributor.addTemporarySecrets(target);

				// When no transfer is possible, the task goes straight to the runnable.
				if (canTransfer(source, target)) {
					logger.info("Starting transfer");
					DatabaseTransferContext transfer = new DatabaseTransferContext(operationExecutorFactory,
							target.isAutomaticTarget());
					setTransferChecked(source, target, transfer);
					try {

						transferSettings(source, target, transfer);

						logger.info("Awaiting transfer acknowledgement");
						// Blocks the restart task until an acknowledge method is called from
						// another thread; for that reason acknowledgeTransferResult must
						// acknowledge before it waits on restartFuture.
						transfer.awaitAcknowledgement();
						logger.info("Transfer acknowledged");
					} catch (AbortableSqlOperationExecutor.OperationAbortedException e) {
						logger.info("Transfer aborted", e);
						return;
					} catch (RuntimeException e) {
						logger.error("Error transfering database", e);
						// For example, an exception without a message is reported by its class
						// name, such as java.lang.NullPointerException.
						String message = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
						transfer.transferError(message);
						// The error is kept visible through getTransferStatus until someone
						// acknowledges it, and the runnable is skipped.
						transfer.awaitAcknowledgement();
						return;
					} finally {
						// Clearing the context lets the next transfer pass compareAndSet, and
						// getTransferStatus then reports NONE.
						currentTransfer.set(null);
					}
				}
				runnable.run();
			});

		}));
	}

	@Override
	public boolean canTransfer(ExternalDatabaseSettings source, ExternalDatabaseSettings target) {
		Preconditions.checkNotNull(source, "Must provide a source");
		Preconditions.checkNotNull(target, "Must provide a target");
		// An automatic target is always accepted; otherwise only a move from the embedded database
		// to an external one is allowed, so external-to-external or external-to-embedded returns
		// false.
		return target.isAutomaticTarget() || (!source.isExternalDatabaseInUse() && target.isExternalDatabaseInUse());
	}

	@Override
	public DatabaseTransferStatus getTransferStatus() {
		DatabaseTransferContext transfer = currentTransfer.get();
		if (transfer != null) {
			return transfer.getTransferStatus();
		} else {
			// No published context means there is nothing to report, so the state is NONE.
			return DatabaseTransferStatus.createForState(DatabaseTransferStatus.DatabaseTransferState.NONE);
		}
	}

	@Override
	public void abortTransfer() {
		applyToCurrentTransfer(DatabaseTransferContext::abort);
	}

	@Override
	public void acknowledgeManualTransferResult() {
		// Each acknowledge method acts only on its own kind of transfer; a call for the other kind
		// does nothing.
		Optional.ofNullable(currentTransfer.get()).ifPresent(context -> {
			if (!context.isAutomaticTransfer()) {
				acknowledgeTransferResult();
			}
		});
	}

	@Override
	public void acknowledgeAutomaticTransferResult() {
		Optional.ofNullable(currentTransfer.get()).ifPresent(context -> {
			if (context.isAutomaticTransfer()) {
				acknowledgeTransferResult();
			}
		});
	}

	/**
	 * The context must be acknowledged first, because the restart task behind restartFuture waits
	 * for that acknowledgement and get would otherwise block forever.
	 */
	private void acknowledgeTransferResult() {
		applyToCurrentTransfer(DatabaseTransferContext::acknowledgeTransferResult);
		if (restartFuture != null) {
			CheckedExecutor.run(restartFuture::get);
		}
	}

	private void applyToCurrentTransfer(Consumer<DatabaseTransferContext> operation) {
		Optional.ofNullable(currentTransfer.get()).ifPresent(operation);
	}

	private void setTransferChecked(ExternalDatabaseSettings source, ExternalDatabaseSettings target,
			DatabaseTransferContext newTransfer) {
		Preconditions.checkArgument(canTransfer(source, target),
				"Database transfer is not supported by the given settings.");
		// Throws IllegalStateException when a context is already present; this happens before the
		// try block, so the finally block never clears the other transfer's context.
		Preconditions.checkState(currentTransfer.compareAndSet(null, newTransfer),
				"Another database transfer is in progress.");
	}

	private void transferSettings(ExternalDatabaseSettings source, ExternalDatabaseSettings target,
			DatabaseTransferContext transfer) {

		DataSource sourceDataSource = createSourceDataSource(source);
		DataSource targetDataSource = createTargetDataSource(target);

		// Must run before the operation executors are read from the context.
		transfer.initialize(sourceDataSource, targetDataSource);

		AbortableSqlOperationExecutor sourceOperationExecutor = transfer.getSourceOperationExecutor();
		AbortableSqlOperationExecutor targetOperationExecutor = transfer.getTargetOperationExecutor();
		SqlSchema sourceSchema = schemaBuilder.build(sourceOperationExecutor);
		SqlSchema targetSchema = schemaBuilder.build(targetOperationExecutor);
		DatabaseTransferTableMapping tableMapping = new DatabaseTransferTableMapping(sourceSchema, targetSchema);

		// A mapping error, for example against a fresh target without tables, is accepted only
		// when the target has no tables; the initializer then builds the schema, and the mapping
		// is rebuilt from a fresh read of the target.
		if (tableMapping.getValidationStatus().isError()) {
			emptyDatabaseChecker.checkDatabaseHasNoTables(schemaBuilder.build(targetOperationExecutor));

			transferDatabaseInitializer.initialize(targetDataSource);

			targetSchema = schemaBuilder.build(targetOperationExecutor);
			tableMapping = new DatabaseTransferTableMapping(sourceSchema, targetSchema);
		}

		// Throws if the mapping is still invalid after initialization.
		tableMapping.checkValid();

		// Progress is measured against the source row count, so the percentage is rows copied out
		// of all source rows.
		transfer.getProgress().setTotalRecords(tableMapping.getSourceSchema().getRowCount());
		databaseCopier.copyDataFromSourceToTarget(tableMapping, transfer);

		// The embedded source is emptied only for a manual move off it, never for an automatic
		// target.
		if (!target.isAutomaticTarget()) {
			// When moving off the embedded database, truncate the source database, as it will no
			// longer be used.
			if (!source.isExternalDatabaseInUse()) {
				databaseTruncator.truncate(sourceSchema, sourceOperationExecutor);
			}
		}

		// Marks completion before transfer awaits acknowledgement.
		transfer.transferComplete();
	}

	private DataSource createSourceDataSource(ExternalDatabaseSettings settings) {
		return createDataSource(settings, driverDataSourceFactory.get()::create);
	}

	private DataSource createTargetDataSource(ExternalDatabaseSettings target) {
		if (target.isAutomaticTarget()) {
			// Only an automatic target uses createWithDriverForTarget; every other data source
			// comes from create.
			return createDataSource(target, driverDataSourceFactory.get()::createWithDriverForTarget);
		} else {
			return createDataSource(target, driverDataSourceFactory.get()::create);
		}
	}

	private DataSource createDataSource(ExternalDatabaseSettings settings,
			Function<ExternalDatabaseSettings, DriverDataSource> driverDataSourceFactory) {
		// Settings without an external database always give the embedded data source, and the
		// driver factory is then never applied.
		if (!settings.isExternalDatabaseInUse()) {
			return derbyDataSourceProvider.createEmbeddedDataSource();
		} else {
			return compatibilityDataSourceFactory.create(driverDataSourceFactory.apply(settings));
		}
	}
}
