/*
 * Searches the CTM:People form for enabled persons whose attribute matches a value and hands each
 * match's login ID to a visitor as a PersonHandle. performSearch takes the searched field's
 * template, getQualificationFor turns the template and value into a Remedy qualification, and
 * getEncodedQualificationFor form-encodes it; that static method is also what the retrieve
 * operation uses for its lookup by login ID.
 */
package com.selvovo.connector.bmc.remedy.rest.person;

import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.bmc.remedy.RemedyUseRestApi;
import com.selvovo.connector.bmc.remedy.rest.RemedyRestPaginationStrategy;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestPaginatedResponse;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;
import com.selvovo.connector.bmc.remedy.schema.RemedyPersonFields;

import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;

@ConditionalOperation(RemedyUseRestApi.class)
public class RemedyRestSearchPersonOperation extends SearchPersonOperation {

	private static final String LOGIN_ID = "Remedy Login ID";

	@Inject
	private RestClient restClient;

	/**
	 * The value is converted with String.valueOf, so a null value is searched as the text "null".
	 */
	@Override
	protected void performSearch(PersonSearchScope personSearchScope, Field<?> field,
			Object valueToSearchFor, PersonHandleVisitor visitor) {

		// A field without a template cannot be mapped to a Remedy attribute, so it fails with
		// IllegalStateException before any request.
		FieldTemplate<?> fieldTemplate = getFieldTemplateChecked(field);

		performSearch(fieldTemplate, String.valueOf(valueToSearchFor))
				.forEach(person -> visitor.accept(toPersonHandle(person)));
	}

	private FieldTemplate<?> getFieldTemplateChecked(Field<?> field) {
		FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
		if (fieldTemplate == null) {
			throw new IllegalStateException(MessageFormat.format(
					"Cannot search for a user by {0}", field.logIdentity()));
		}
		return fieldTemplate;
	}

	private List<RemedyRestEntry> performSearch(FieldTemplate<?> fieldTemplate, String value) {
		// Only the login ID is requested, since toPersonHandle reads nothing else; the
		// qualification is already encoded, hence :unencoded.
		String path = UriUtil.replacePathSegments("/{form}?q={qualification:unencoded}&fields=values({loginId})&limit=100",
				"CTM:People", getEncodedQualificationFor(fieldTemplate, value), LOGIN_ID);

		return restClient.doGetPaged(path, RemedyRestPaginatedResponse.class,
				new RemedyRestPaginationStrategy(), RemedyRestResponse::getEntries);
	}

	static String getEncodedQualificationFor(FieldTemplate<?> fieldTemplate, String value) {
		String qualification = getQualificationFor(fieldTemplate, value);

		// form-encode the qualification
		return UriUtil.replaceFormParameters("{qualification}", qualification);
	}

	/**
	 * Matches templates by equality in a fixed order; ID and USERNAME share the identifier "4",
	 * and any other template raises IllegalStateException.
	 */
	private static String getQualificationFor(FieldTemplate<?> fieldTemplate, String value) {
		if (PersonFields.ID.equals(fieldTemplate) || PersonFields.USERNAME.equals(fieldTemplate)) {
			return getQualificationFor("4", value);
		} else if (PersonFields.DISPLAY_NAME.equals(fieldTemplate)) {
			return getQualificationFor("Full Name", value);
		} else if (PersonFields.FIRST_NAME.equals(fieldTemplate)) {
			return getQualificationFor("First Name", value);
		} else if (PersonFields.LAST_NAME.equals(fieldTemplate)) {
			return getQualificationFor("Last Name", value);
		} else if (PersonFields.EMAIL.equals(fieldTemplate)) {
			return getQualificationFor("Internet E-mail", value);
		} else if (RemedyPersonFields.INTERNAL_ID_TEMPLATE.equals(fieldTemplate)) {
			return getQualificationFor("Person ID", value);
		} else {
			throw new IllegalStateException(MessageFormat.format(
					"Cannot search for a user by {0} ({1})", fieldTemplate.getLabel(), fieldTemplate.getIdentity()));
		}
	}

	/**
	 * Builds for example 'Last Name'="Doe" AND 'Remedy Login ID' != $NULL$ AND 'Profile Status' =
	 * "Enabled"; the doubled single quotes in the pattern are MessageFormat's escape for one
	 * literal quote.
	 */
	private static String getQualificationFor(String fieldIdentifier, String value) {
		return MessageFormat.format("''{0}''=\"{1}\"{2}",
				fieldIdentifier, encodeQuoteToEnsureDoubleEncoding(value),
				" AND 'Remedy Login ID' != $NULL$ AND 'Profile Status' = \"Enabled\"");
	}

	/**
	 * Turns each double quote in the value into %22 before form-encoding, so it cannot close the
	 * quoted literal; for example a"b becomes a%22b.
	 */
	private static String encodeQuoteToEnsureDoubleEncoding(String value) {
		return value.replaceAll("\"", "%22");
	}

	private PersonHandle toPersonHandle(RemedyRestEntry remedyPerson) {
		return newPersonHandleBuilder()
				.setAttribute(PersonFields.ID, remedyPerson.getAttributeAsStringChecked(LOGIN_ID)).create();
	}

}
