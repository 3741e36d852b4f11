/*
 * Liquibase change registered under the customChange tag that runs a held CustomChange, which must
 * be a CustomSqlChange or a CustomTaskChange. load reads the class attribute of the parsed change
 * log node into className; setChange accepts the change object and rejects any other kind.
 * generateStatements returns the SQL of an SQL change, or executes a task change and returns no
 * statements.
 */
package com.selvovo.internal.hub.sql.liquibase;

import com.google.common.base.Preconditions;

import java.util.Optional;

import liquibase.change.AbstractChange;
import liquibase.change.DatabaseChange;
import liquibase.change.custom.CustomChange;
import liquibase.change.custom.CustomSqlChange;
import liquibase.change.custom.CustomTaskChange;
import liquibase.database.Database;
import liquibase.exception.CustomChangeException;
import liquibase.exception.UnexpectedLiquibaseException;
import liquibase.parser.core.ParsedNode;
import liquibase.parser.core.ParsedNodeException;
import liquibase.resource.ResourceAccessor;
import liquibase.statement.SqlStatement;

import org.eclipse.jdt.annotation.Nullable;

@DatabaseChange(name = "customChange", description = "", priority = 1)
public class InjectableCustomChangeWrapper extends AbstractChange {
    static final String XML_TAG_NAME_CUSTOM_CHANGE = "customChange";

    @Nullable
    private CustomChange change;
    @Nullable
    private String className;

    @Nullable
    public String getConfirmationMessage() {
        // With no change set, the confirmation message is empty.
        return Optional.ofNullable(change).map(CustomChange::getConfirmationMessage).orElse("");
    }

    @Override
    public boolean generateStatementsVolatile(@Nullable Database database) {
        // Reported as volatile for every database, because the statements come from the held
        // change at run time and a task change does its work while they are generated.
        return true;
    }

    @Override
    public SqlStatement[] generateStatements(@Nullable Database database) {
        try {
            if (change instanceof CustomSqlChange) {
                return ((CustomSqlChange) change).generateStatements(database);
            }
            // A task change does its work here and adds no SQL statements.
            if (change instanceof CustomTaskChange) {
                ((CustomTaskChange) change).execute(database);
                return new SqlStatement[0];
            }
        } catch (CustomChangeException e) {
            // Rethrown unchecked because generateStatements declares no checked exceptions.
            throw new UnexpectedLiquibaseException(e);
        }

        // Reached only when change is null, since setChange admits no other kind.
        throw new IllegalStateException("Change must not be null");
    }

    @Override
    public void load(@Nullable ParsedNode parsedNode, @Nullable ResourceAccessor resourceAccessor)
            throws ParsedNodeException {
        // A node without a class child fails in setClassName with the message Must provide a class
        // name. className is set before the superclass loads the rest of the node.
        setClassName(Preconditions.checkNotNull(parsedNode).getChildValue(null, "class", String.class));
        super.load(parsedNode, resourceAccessor);
    }

    private void setClassName(String className) {
        this.className = Preconditions.checkNotNull(className, "Must provide a class name");
    }

    @Nullable
    public String getClassName() {
        return className;
    }

    public void setChange(@Nullable CustomChange change) {
        // Null clears the change. A non-null change of any other CustomChange kind throws
        // IllegalStateException naming its class.
        Preconditions.checkState(change == null || isSqlOrTaskChange(change.getClass()),
                "Change class %s must be a %s or %s",
                getChangeClassName(change),
                CustomSqlChange.class.getSimpleName(),
                CustomTaskChange.class.getSimpleName());
        this.change = change;
    }

    private String getChangeClassName(@Nullable CustomChange change) {
        return change != null ? change.getClass().getName() : "";
    }

    @Nullable
    public CustomChange getChange() {
        return change;
    }

    boolean isSqlOrTaskChange(final Class<?> changeClass) {
        // isAssignableFrom also accepts any implementation or subtype of either interface.
        return CustomSqlChange.class.isAssignableFrom(changeClass)
                || CustomTaskChange.class.isAssignableFrom(changeClass);
    }
}
