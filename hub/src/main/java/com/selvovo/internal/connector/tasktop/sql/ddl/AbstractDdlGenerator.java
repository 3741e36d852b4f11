/*
 * Builds SQL text for one table from a Schema. generateDdl turns the schema's fields into
 * SqlColumns with an ID key column forced to the front. It then prints CREATE TABLE with one
 * indented, comma-terminated declaration per column, a PRIMARY KEY clause and the closing
 * parenthesis, followed by one CREATE INDEX per SqlIndex and finally the supporting-objects hook.
 * Column and index names pass through identifierTransform and then the naming strategy's quoting,
 * while table-name parts are only quoted. Subclasses must supply applyAutoIncrement and may
 * replace the column builders and the begin, end and supporting-object steps.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.DdlGenerator;
import com.selvovo.connector.tasktop.sql.SqlIndex;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlFields;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlSchema;
import com.selvovo.internal.connector.tasktop.sql.strategy.NamingStrategy;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public abstract class AbstractDdlGenerator extends DdlGenerator {

	private static final int INDENT_SIZE = 4;

	private final NamingStrategy namingStrategy;

	/**
	 * Applied to column and index names before quoting, never to the parts of the table name.
	 */
	private final Function<String, String> identifierTransform;

	/**
	 * Both collaborators are required; a null one fails here with NullPointerException rather than
	 * later during generation.
	 */
	protected AbstractDdlGenerator(NamingStrategy namingStrategy, ValueWithLabel jdbcDriverType,
			Function<String, String> identifierTransform) {
		super(jdbcDriverType);
		this.namingStrategy = Preconditions.checkNotNull(namingStrategy);
		this.identifierTransform = Preconditions.checkNotNull(identifierTransform, "Must provide an identifierTransform");
	}

	private List<SqlColumn> createSqlColumns(Schema schema) {
		SqlColumnBuilder builder = createSqlColumnBuilder();

		// Copied so the key column can be inserted and moved without changing the schema's own
		// field list.
		List<Field<?>> fields = new ArrayList<Field<?>>(schema.getFields());
		addPrimaryKeyColumn(fields);

		// Columns the builder returns as null are dropped; an unsupported field type makes
		// createColumn throw IllegalArgumentException instead.
		ImmutableList<SqlColumn> columns = fields.stream().map(builder::createColumn).filter(Objects::nonNull).collect(
				ImmutableList.toImmutableList());

		return columns;
	}

	/**
	 * The first schema field with the ID identity must be a Long, and it replaces the synthetic
	 * read-only long key. Removing it before inserting at index 0 keeps it from being listed
	 * twice.
	 */
	private void addPrimaryKeyColumn(List<Field<?>> fields) {
		Field<?> surrogateKeyColumn = Fields.newLongField().mapsTo(SqlFields.ID).readOnly().create();
		// ensure expected shape of primary key field, if provided
		for (Field<?> field : fields) {
			if (SqlSchema.isIdField(field.getIdentity())) {
				Preconditions.checkArgument(field.getType() == Long.class, "Field %s must be of type Long", field.getType());
				surrogateKeyColumn = field;
				break;
			}
		}

		fields.remove(surrogateKeyColumn);
		fields.add(0, surrogateKeyColumn);
	}

	protected SqlColumnBuilder createSqlColumnBuilder() {
		return new SqlColumnBuilder();
	}

	protected SqlColumnDdlBuilder createSqlColumnDdlBuilder() {
		return new SqlColumnDdlBuilder();
	}

	protected NamingStrategy namingStrategy() {
		return namingStrategy;
	}

	@Override
	protected void generateDdl(PrintWriter writer, Schema schema, List<String> qualifiedTableName,
			List<SqlIndex> indexes) {

		List<SqlColumn> sqlColumns = createSqlColumns(schema);

		emitBeginCreateTable(writer, qualifiedTableName);

		// Every declaration, including the last, ends in a comma, which stays valid only because
		// the PRIMARY KEY clause is always printed next.
		for (String columnDeclaration : createColumnDeclarations(sqlColumns)) {
			indent(writer);
			writer.print(columnDeclaration);
			writer.println(",");
		}
		// write the primary key statement
		emitPrimaryKey(writer, sqlColumns);
		emitEndCreateTable(writer);
		// Indexes follow the closing parenthesis because each CREATE INDEX names the table just
		// created.
		emitIndexes(writer, qualifiedTableName, indexes);
		emitSupportingDatabaseObjects(writer,qualifiedTableName);
	}

	@Override
	protected void generateDropDdl(PrintWriter writer, List<String> qualifiedTableName) {
		writer.println(MessageFormat.format("DROP TABLE {0};", quotedQualifiedObjectName(qualifiedTableName)));
	}

	private List<String> createColumnDeclarations(List<SqlColumn> sqlColumns) {
		final SqlColumnDdlBuilder ddlBuilder = createSqlColumnDdlBuilder();
		return sqlColumns.stream().map(column -> toColumnDefinition(ddlBuilder, column)).collect(Collectors.toList());
	}

	private String toColumnDefinition(SqlColumnDdlBuilder ddlBuilder, SqlColumn column) {
		column = Preconditions.checkNotNull(column);
		String columnDefinition = MessageFormat.format("{0} {1}", 
				quotedTransformedIdentifier(column.getColumnName()),
				ddlBuilder.createColumnDdl(column));

		// The ID check uses the untransformed column name; only that column's whole name-and-type
		// text is passed to applyAutoIncrement.
		if (SqlSchema.isIdField(column.getColumnName())) {
			columnDefinition = applyAutoIncrement(columnDefinition);
		}
		return columnDefinition;
	}

	protected abstract String applyAutoIncrement(String columnDefinition);

	private void emitPrimaryKey(PrintWriter writer, List<SqlColumn> sqlColumns) {
		for (SqlColumn column : sqlColumns) {
			if (SqlSchema.isIdField(column.getColumnName())) {
				indent(writer);
				writer.println(MessageFormat.format("PRIMARY KEY ({0})", 
						quotedTransformedIdentifier(column.getColumnName())));
				return;
			}
		}
		// Reached only when no column carries the ID name, for example if the builder returned
		// null for the key field and it was filtered out.
		throw new IllegalStateException();
	}

	private void emitIndexes(PrintWriter writer, List<String> qualifiedTableName, List<SqlIndex> indexes) {

		int count = 0;
		for (SqlIndex index : indexes) {
			String columns = index.getFields().stream().map(this::toIdentifier).collect(Collectors.joining(", "));

			// index names are numbered per table to keep them unique
			String tableTail = qualifiedTableName.get(qualifiedTableName.size() - 1);
			// For table ["app","orders"] with two indexes this yields orders_idx1 and orders_idx2
			// before transforming and quoting; the counter restarts on each call.
			String indexName = tableTail + "_idx" + ++count;

			indexName = quotedTransformedIdentifier(indexName);
			
			writer.println(MessageFormat.format("CREATE INDEX {1} ON {0} ({2});",
					quotedQualifiedObjectName(qualifiedTableName), indexName, columns));
		}

	}
	
	private String quotedTransformedIdentifier(String identifier) {
		// The transform runs before quoting, so quote characters are never passed through the
		// transform.
		return namingStrategy().quoteIdentifier(identifierTransform.apply(identifier));
	}

	/**
	 * Rebuilds the column with a fresh builder so index column names match the declared ones; an
	 * unsupported field type throws IllegalArgumentException.
	 */
	private String toIdentifier(Field<?> field) {
		SqlColumn column = createSqlColumnBuilder().createColumn(Preconditions.checkNotNull(field));
		return quotedTransformedIdentifier(column.getColumnName());
	}

	private void indent(PrintWriter writer) {
		writer.print(Strings.repeat(" ", INDENT_SIZE));
	}

	protected void emitBeginCreateTable(PrintWriter writer, List<String> qualifiedTableName) {
		writer.println(MessageFormat.format("CREATE TABLE {0} (", quotedQualifiedObjectName(qualifiedTableName)));
	}
	
	/**
	 * Empty by default; it is called last, after the indexes, for subclasses that need extra
	 * objects tied to the table.
	 */
	protected void emitSupportingDatabaseObjects(PrintWriter writer, List<String> qualifiedTableName) {
	}
	
	
	/**
	 * Each part is quoted on its own and the parts are joined with dots; no identifierTransform is
	 * applied here.
	 */
	protected String quotedQualifiedObjectName(List<String> qualifiedTableName) {
		return qualifiedTableName.stream().
				map(namingStrategy()::quoteIdentifier).
				collect(Collectors.joining("."));
	}

	protected void emitEndCreateTable(PrintWriter writer) {
		writer.println(");");
	}

}
