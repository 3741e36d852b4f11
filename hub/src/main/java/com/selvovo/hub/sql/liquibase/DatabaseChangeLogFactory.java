package com.selvovo.hub.sql.liquibase;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.internal.hub.sql.liquibase.InjectableCustomChangeWrapper;
import com.selvovo.internal.hub.sql.liquibase.LiquibaseExclusiveExecutor;

import java.util.List;

import liquibase.change.Change;
import liquibase.change.ChangeFactory;
import liquibase.change.DatabaseChange;
import liquibase.change.custom.CustomChange;
import liquibase.changelog.ChangeLogParameters;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.database.Database;
import liquibase.parser.ChangeLogParser;
import liquibase.parser.ChangeLogParserFactory;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * A component that can create {@link DatabaseChangeLog} instances.
 * 
 */
@Component
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
public class DatabaseChangeLogFactory {
	/**
	 * Used to fetch custom change instances as beans so that they receive injection.
	 */
	private final ApplicationContext applicationContext;

	public DatabaseChangeLogFactory(ApplicationContext applicationContext) {
		super();
		this.applicationContext = applicationContext;
	}

	/**
	 * Create a new {@link DatabaseChangeLog} instance.
	 * 
	 * @param resourceAccessor
	 *            Provides access to the <code>changelog.xml</code> file.
	 * @return a non-null instance of {@link DatabaseChangeLog}
	 */
	public DatabaseChangeLog create(final CompositeResourceAccessor resourceAccessor, final Database database) {
		Preconditions.checkNotNull(resourceAccessor, "Must provide resourceAccessor");
		Preconditions.checkNotNull(database, "Must provide database");

		// Registering the wrapper and parsing the changelog run exclusively with other Liquibase work.
		return LiquibaseExclusiveExecutor.instance().call(() -> {
			// The wrapper must be registered before parsing so that the parser creates wrappers
			// for custom changes.
			registerChanges();
			DatabaseChangeLog databaseChangeLog = CheckedExecutor.call(() -> {
				String rootResourceName = resourceAccessor.getRootChangeLogResourceName();
				ChangeLogParser databaseChangeLogFactory = ChangeLogParserFactory
						.getInstance()
						.getParser(rootResourceName, resourceAccessor);

				return databaseChangeLogFactory.parse(
						rootResourceName,
						new ChangeLogParameters(database), resourceAccessor);
			});

			// Runs after parsing because the wrappers exist only once the changelog has been
			// parsed.
			updateWithInjectedInstances(databaseChangeLog);
			return databaseChangeLog;
		});
	}

	/**
	 * Update the provided <code>databaseChangeLog</code> to use the injected instances. Otherwise, no-arg
	 * constructor instances will be used as configured per Liquibase's SPI definition.
	 * 
	 * @param databaseChangeLog
	 *            a non-null instance
	 */
	private void updateWithInjectedInstances(DatabaseChangeLog databaseChangeLog) {
		List<ChangeSet> changeSets = databaseChangeLog.getChangeSets();
		for (ChangeSet changeSet : changeSets) {
			updateWithInjectedInstances(changeSet);
		}
	}

	/**
	 * When necessary, update a {@link ChangeSet} to have injected values.
	 */
	private void updateWithInjectedInstances(ChangeSet changeSet) {
		List<Change> changes = changeSet.getChanges();
		for (Change change : changes) {
			// Only wrapped custom changes are replaced; all other changes keep the instances the
			// parser created.
			if (change instanceof InjectableCustomChangeWrapper) {
				InjectableCustomChangeWrapper changeWrapper = (InjectableCustomChangeWrapper) change;
				final String className = changeWrapper.getClassName();
				Class<?> changeClass = CheckedExecutor
						.call(() -> Class.forName(className, true, DatabaseChangeLogFactory.class.getClassLoader()));
				// Fails fast when the configured class is not a CustomChange, before asking the
				// context for a bean.
				Preconditions.checkState(CustomChange.class.isAssignableFrom(changeClass), "Change class %s must be a %s",
						changeClass.getName(), CustomChange.class.getSimpleName());

				// The class must have exactly one matching bean in the context, or the lookup
				// fails.
				Object bean = applicationContext.getBean(changeClass);
				changeWrapper.setChange(CustomChange.class.cast(bean));
			}
		}
	}

	/**
	 * Register the InjectableCustomChangeWrapper in place of the change registered under the same name.
	 * 
	 * @see InjectableCustomChangeWrapper
	 */
	private void registerChanges() {
		// The wrapper must carry a DatabaseChange annotation; its name selects which registered
		// change to replace.
		DatabaseChange databaseChangeUnwrapper = Preconditions.checkNotNull(InjectableCustomChangeWrapper.class
				.getAnnotation(DatabaseChange.class));

		InjectableCustomChangeWrapper wrapper = new InjectableCustomChangeWrapper();
		ChangeFactory changeFactory = liquibase.Scope.getCurrentScope().getSingleton(ChangeFactory.class);
		// The existing registration is removed first so that the wrapper replaces it under the
		// same name.
		changeFactory.unregister(databaseChangeUnwrapper.name());
		changeFactory.register(wrapper);
	}

}
