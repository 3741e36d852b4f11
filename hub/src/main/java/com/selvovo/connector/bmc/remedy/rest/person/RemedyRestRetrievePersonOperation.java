/*
 * Retrieves one person from the CTM:People form by login ID and converts the entry into a Person.
 * retrievePerson first rejects known internal accounts, then getPersons queries with the
 * qualification built by RemedyRestSearchPersonOperation, getSingleResultChecked insists on
 * exactly one match, and toPerson maps the REST attributes onto person fields.
 */
package com.selvovo.connector.bmc.remedy.rest.person;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.TooManyPersonsFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.bmc.remedy.RemedyUseRestApi;
import com.selvovo.connector.bmc.remedy.rest.RemedyRestPaginationStrategy;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestPaginatedResponse;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;
import com.selvovo.connector.bmc.remedy.schema.RemedyPersonSchema;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

@ConditionalOperation(RemedyUseRestApi.class)
public class RemedyRestRetrievePersonOperation extends RetrievePersonOperation {

	private static final String PERSON_ID = "Person ID";
	private static final String LOGIN_ID = "Remedy Login ID";
	private static final String FULL_NAME = "Full Name";
	private static final String FIRST_NAME = "First Name";
	private static final String LAST_NAME = "Last Name";
	private static final String EMAIL = "Internet E-mail";

	/**
	 * Comma-joined names of the six attributes requested in fields=values(...), so each entry
	 * carries every attribute toPerson reads.
	 */
	private static final String PERSON_FIELDS_FILTER = String.join(",",
			PERSON_ID,
			LOGIN_ID,
			FULL_NAME,
			FIRST_NAME,
			LAST_NAME,
			EMAIL);

	/**
	 * Lower-case login names of internal accounts; isInternalPerson lower-cases its input with a
	 * fixed English locale, so "AR_Escalator" matches whatever the default locale is.
	 */
	private static final Set<String> INTERNAL_PERSON_VALUES =
			Sets.newHashSet("ar_escalator", "remedy application service", "dso", "aremail_user",
					"ar_auditor", "ar_archiver", "mid-tier_user");

	@Inject
	private RestClient restClient;

	private boolean isInternalPerson(String loginName) {
		return INTERNAL_PERSON_VALUES.contains(loginName.toLowerCase(Locale.ENGLISH));
	}

	@Override
	protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {
		String loginName = personHandle.getAttributeChecked(PersonFields.ID);

		// Internal accounts fail with PersonNotFoundException before any REST call is made.
		if (isInternalPerson(loginName)) {
			throw new PersonNotFoundException(MessageFormat.format("Person ''{0}'' is an internal user and no " +
					"details can be retrieved.", loginName));
		}

		return getSingleResultChecked(loginName, getPersons(loginName));
	}

	private List<RemedyRestEntry> getPersons(String loginName) {
		// Reuses the search operation's qualification for PersonFields.ID, so only rows with that
		// login ID, a non-null login and an enabled profile come back; it is already form-encoded,
		// hence the :unencoded placeholder.
		String qualification = RemedyRestSearchPersonOperation.getEncodedQualificationFor(PersonFields.ID, loginName);

		// A limit of 2 per page is enough to tell a single match from several.
		String path = UriUtil.replacePathSegments("/{form}?q={qualification:unencoded}&fields=values({fields})&limit=2",
				"CTM:People", qualification, PERSON_FIELDS_FILTER);

		return restClient.doGetPaged(path, RemedyRestPaginatedResponse.class,
				new RemedyRestPaginationStrategy(), RemedyRestResponse::getEntries);
	}

	/**
	 * Zero entries raise PersonNotFoundException and two or more raise
	 * TooManyPersonsFoundException, so toPerson only ever sees exactly one entry.
	 */
	private Person getSingleResultChecked(String loginName, List<RemedyRestEntry> response) {
		if (response.isEmpty()) {
			throw new PersonNotFoundException(MessageFormat.format("No user found for: ''{0}''", loginName));
		}
		if (response.size() > 1) {
			throw new TooManyPersonsFoundException(MessageFormat.format("Too many users found for: ''{0}''", loginName));
		}

		return toPerson(response.get(0));
	}

	private Person toPerson(RemedyRestEntry remedyPerson) {
		PersonBuilder personBuilder = newPersonBuilder();

		personBuilder.setAttribute(RemedyPersonSchema.INTERNAL_ID, remedyPerson.getAttributeAsStringChecked(PERSON_ID));
		// Both the person ID field and the username hold the Remedy login ID.
		personBuilder.setAttribute(PersonFields.ID, remedyPerson.getAttributeAsStringChecked(LOGIN_ID));
		personBuilder.setAttribute(PersonFields.USERNAME, remedyPerson.getAttributeAsStringChecked(LOGIN_ID));
		personBuilder.setAttribute(PersonFields.DISPLAY_NAME, remedyPerson.getAttributeAsStringChecked(FULL_NAME));
		personBuilder.setAttribute(PersonFields.FIRST_NAME, remedyPerson.getAttributeAsStringChecked(FIRST_NAME));
		personBuilder.setAttribute(PersonFields.LAST_NAME, remedyPerson.getAttributeAsStringChecked(LAST_NAME));
		// Email is the only attribute read without the checked getter; a missing value becomes the
		// empty string.
		personBuilder.setAttribute(PersonFields.EMAIL, Strings.nullToEmpty(remedyPerson.getAttributeAsString(EMAIL)));

		return personBuilder.create();
	}

}
