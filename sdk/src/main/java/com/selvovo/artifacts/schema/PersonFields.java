package com.selvovo.artifacts.schema;

/**
 * The field templates of people.
 */
public final class PersonFields {

	/**
	 * Template identities repeat those of their standard fields; ID is labelled "ID" here although
	 * its standard field is labelled "Person ID".
	 */
	public static final FieldTemplate<String> DISPLAY_NAME = FieldTemplate
			.newFieldTemplate(StandardFields.PERSON_DISPLAY_NAME, "personDisplayName", "Display Name");

	public static final FieldTemplate<String> EMAIL = FieldTemplate
			.newFieldTemplate(StandardFields.PERSON_EMAIL, "personEmail", "Email");

	public static final FieldTemplate<String> FIRST_NAME = FieldTemplate
			.newFieldTemplate(StandardFields.PERSON_FIRST_NAME, "personFirstName", "First Name");

	public static final FieldTemplate<String> ID = FieldTemplate
			.newFieldTemplate(StandardFields.PERSON_ID, "personId", "ID");

	public static final FieldTemplate<String> LAST_NAME = FieldTemplate
			.newFieldTemplate(StandardFields.PERSON_LAST_NAME, "personLastName", "Last Name");

	public static final FieldTemplate<String> USERNAME = FieldTemplate
			.newFieldTemplate(StandardFields.PERSON_USERNAME, "personUsername", "Username");

	private PersonFields() {
	}
}
