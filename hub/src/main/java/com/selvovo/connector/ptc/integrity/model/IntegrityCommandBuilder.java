/*
 * Collects the pieces of one Integrity command and turns them into an IntegrityCommandRequest. A
 * builder comes from one of the two static factories, which read the username and password from
 * the repository. The with methods then add options and selections and return the same builder for
 * chaining, and create wraps everything for the im application. Options and selections are held in
 * hash sets, so their order in the request need not match the order in which they were added.
 */
package com.selvovo.connector.ptc.integrity.model;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.RichTextFieldConstraints;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.ptc.integrity.IntegrityRepositorySchema;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityCommandBuilder {

	private final String username;

	private final String password;

	private final String command;

	/**
	 * Handed by reference to each request that create builds, so calls made after create also
	 * change those requests.
	 */
	private final Set<IntegrityCommandOption> options = new HashSet<>();

	/**
	 * Duplicate selection values collapse into one entry.
	 */
	private final Set<String> selection = new HashSet<>();

	/**
	 * Sent unchanged as the value of a single fields option by withSchemaFields.
	 */
	private static final String SCHEMA_FIELDS = "name, displayName, type, id, max, min,"
			+ "maxLength, relevanceRule, editabilityRule, showDateTime, richContent, loggingText,"
			+ "isMultiValued, allowedTypes, pairedField, defaultAttachmentField, picks, backedBy";

	/**
	 * Creates an IntegrityCommandBuilder
	 * 
	 * @param repository
	 *            - the ArtifactRepository
	 * @param command
	 *            - the command to be executed
	 * @return an IntegrityCommandBuilder object
	 */
	public static IntegrityCommandBuilder newIntegrityCommandBuilder(ArtifactRepository repository, String command) {
		return new IntegrityCommandBuilder(repository, command);
	}

	/**
	 * Takes the command name from the role type's getCreateCommand instead of a caller-given
	 * string.
	 */
	public static IntegrityCommandBuilder newIntegrityCommandBuilderForCreate(ArtifactRepository repository,
			IntegrityRoleType roleType) {
		return new IntegrityCommandBuilder(repository, roleType.getCreateCommand());
	}

	private IntegrityCommandBuilder(ArtifactRepository repository, String command) {
		// A missing username or password is sent as an empty string rather than null.
		this.username = Strings.nullToEmpty(repository.getAttribute(IntegrityRepositorySchema.USERNAME));
		this.password = Strings.nullToEmpty(repository.getAttribute(IntegrityRepositorySchema.PASSWORD));

		this.command = command;
	}

	public IntegrityCommandBuilder withSelection(String selectedValue) {
		this.selection.add(selectedValue);
		return this;
	}

	public IntegrityCommandBuilder withType(String value) {
		this.options.add(new IntegrityCommandOption("type", value));
		return this;
	}

	public IntegrityCommandBuilder withParent(String parentId) {
		this.options.add(new IntegrityCommandOption("parentID", parentId));
		return this;
	}

	public IntegrityCommandBuilder withSchemaFields() {
		return withFields(SCHEMA_FIELDS);
	}

	public IntegrityCommandBuilder withPersonFields() {
		return withFields("email,fullname,name");
	}

	public IntegrityCommandBuilder withStateFields() {
		return withFields("name,position");
	}

	public IntegrityCommandBuilder withNameIdAndTypeFields() {
		return withFields("name,displayName,type,id");
	}

	private IntegrityCommandBuilder withFields(String value) {
		this.options.add(new IntegrityCommandOption("fields", value));
		return this;
	}

	/**
	 * The option name comes from getFieldType and the value is the localized field name, an equals
	 * sign and the value, with null turned into empty. For example, a field localized as Summary
	 * with a null value yields Summary=.
	 */
	public IntegrityCommandBuilder withField(Field<?> field, @Nullable String value) {
		this.options.add(new IntegrityCommandOption(getFieldType(field),
				MessageFormat.format("{0}={1}", getFieldName(field), Strings.nullToEmpty(value))));
		return this;
	}

	/**
	 * Fails with a NullPointerException naming the field label when no localized name is
	 * registered, so withField adds no option for such a field.
	 */
	private String getFieldName(Field<?> field) {
		return Preconditions.checkNotNull(IntegrityLocalizedFieldNames.localizedNameFor(field),
				"Field %s does not have a localized field name set", field.getLabel());
	}

	/**
	 * Always uses the plain field option and does not replace a null value, which MessageFormat
	 * prints as the text null.
	 */
	public IntegrityCommandBuilder withField(String fieldName, String value) {
		this.options.add(new IntegrityCommandOption("field", MessageFormat.format("{0}={1}", fieldName, value)));
		return this;
	}

	/**
	 * Adds a switch with an empty value, for options that take no argument.
	 */
	public IntegrityCommandBuilder withFlag(String string) {
		this.options.add(new IntegrityCommandOption(string, ""));
		return this;
	}

	public IntegrityCommandRequest create() {
		// The application name im is fixed here for every request.
		return new IntegrityCommandRequest(username, password, "im", command, options, selection);
	}

	/**
	 * Only a rich text field whose allowed media type is something other than plain text uses
	 * richContentField. Plain-text rich text and every other field type use field.
	 */
	private String getFieldType(Field<?> field) {
		if (RichText.class.equals(field.getType())) {
			if (field.getConstraints().getConfiguration(RichTextFieldConstraints.MEDIA_TYPE_RANGE).getType() != MediaType.TEXT_PLAIN) {
				return "richContentField";
			}
		}

		return "field";
	}

}
