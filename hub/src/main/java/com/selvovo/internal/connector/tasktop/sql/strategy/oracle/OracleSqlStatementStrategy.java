/*
 * Builds Oracle insert and sequence-lookup SQL. The insert lists the changed column fields first
 * and the id column last. The id is bound from a value that the caller reads separately from the
 * table's sequence. The sequence name is the table id plus _SEQUENCE, qualified through the naming
 * strategy.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.oracle;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlFields;
import com.selvovo.internal.connector.tasktop.sql.strategy.NamingStrategy;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlStatementStrategy;

import java.util.List;

public class OracleSqlStatementStrategy extends SqlStatementStrategy {

    public OracleSqlStatementStrategy(NamingStrategy namingStrategy) {
        super(namingStrategy);
    }

    @Override
    public String createInsertStatement(ArtifactDelta delta, List<Field<?>> fields) {
        Artifact artifact = delta.toArtifact();
        String tableName = namingStrategy.getQualifiedTableName(artifact);
        Field<?> idField = SqlFields.getIdFieldChecked(tableName, artifact.getSchema());
        // With no changed fields only the id placeholder remains, so parameter 1 is the id.
        if (fields.isEmpty()) {
            return String.format("INSERT INTO %s (%s) VALUES (?)", tableName,
                    namingStrategy.getColumnName(idField));
        }
        // The id placeholder is always last, so callers bind it at position fields.size() + 1.
        return String.format("INSERT INTO %s (%s, %s) VALUES (%s, ?)", tableName, createColumnReferences(fields),
                namingStrategy.getColumnName(idField), createValueReferences(fields));
    }

    /**
     * Oracle's one-row DUAL table yields exactly one NEXTVAL row.
     */
    public String createSelectNextSequenceValueStatement(ArtifactDelta delta) {
        return String.format("SELECT %s.NEXTVAL FROM DUAL", getSequenceName(delta.toArtifact()));
    }

    private String getSequenceName(Artifact artifact) {
        ValueWithLabel table = artifact.getAttributeChecked(SqlFieldTemplates.TABLE);
        String tableName = table.getId();
        return namingStrategy.getQualifiedEntityName(artifact, createSequenceName(tableName));
    }

    public static String createSequenceName(String tableName) {
        return tableName + "_SEQUENCE";
    }
}
