/*
 * Generates Oracle DDL by plugging Oracle naming, column-building and column-to-DDL builders into
 * the shared generator. It emits a sequence alongside each table and drops both together. The
 * sequence supplies ids instead of column auto-increment, so applyAutoIncrement leaves definitions
 * unchanged. Sequence names come from OracleSqlStatementStrategy.createSequenceName, the same rule
 * used when inserting rows, so the DDL and the inserts agree on the name.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.oracle;

import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.connector.tasktop.sql.ddl.AbstractDdlGenerator;
import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnBuilder;
import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnDdlBuilder;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class OracleDdlGenerator extends AbstractDdlGenerator {

    public OracleDdlGenerator(Function<String, String> identifierTransform) {
        super(new OracleNamingStrategy(), SqlConnectorConstants.ORACLE_DRIVER, identifierTransform);
    }

    @Override
    protected String applyAutoIncrement(String columnDefinition) {
        return columnDefinition;
    }

    @Override
    protected SqlColumnDdlBuilder createSqlColumnDdlBuilder() {
        return new OracleSqlColumnDdlBuilder();
    }

    @Override
    protected SqlColumnBuilder createSqlColumnBuilder() {
        return new OracleSqlColumnBuilder();
    }

    /**
     * Drops the sequence first. CASCADE CONSTRAINTS also removes constraints that refer to the
     * table.
     */
    @Override
    protected void generateDropDdl(PrintWriter writer, List<String> qualifiedTableName) {
        writer.println(MessageFormat.format("DROP SEQUENCE {0};",
                quotedQualifiedObjectName(createSequenceName(qualifiedTableName))));
        writer.println(MessageFormat.format("DROP TABLE {0} CASCADE CONSTRAINTS;",
                quotedQualifiedObjectName(qualifiedTableName)));
    }

    @Override
    protected void emitSupportingDatabaseObjects(PrintWriter writer, List<String> qualifiedTableName) {
        writer.println(MessageFormat.format("CREATE SEQUENCE {0};",
                quotedQualifiedObjectName(createSequenceName(qualifiedTableName))));

    }

    /**
     * Replaces the last element of the qualified name with the sequence name, so [APP, TICKETS]
     * becomes [APP, TICKETS_SEQUENCE]. The input list is copied, not changed, and an empty list
     * throws.
     */
    public List<String> createSequenceName(List<String> qualifiedTableName) {
        List<String> objectName = new ArrayList<>(qualifiedTableName);
        String tableName = objectName.remove(objectName.size() - 1);
        objectName.add(OracleSqlStatementStrategy.createSequenceName(tableName));
        return objectName;
    }

}
