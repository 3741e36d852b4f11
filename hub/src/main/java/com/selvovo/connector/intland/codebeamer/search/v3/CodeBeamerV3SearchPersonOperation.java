/*
 * Looks up codeBeamer V3 users by ID, e-mail, username or display name and passes each match to
 * the visitor as a person handle that carries only the user ID. performSearch picks the lookup
 * from the field template. ID lookups use the ID itself as the path; e-mail and name lookups build
 * a query path. Every lookup goes through searchPerson, which does a GET under "/users/" and hands
 * any returned user to convertPerson. A not-found response is logged and yields no result instead
 * of an error, and fields other than the four handled ones yield nothing.
 */
package com.selvovo.connector.intland.codebeamer.search.v3;

import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3User;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodeBeamerV3SearchPersonOperation extends SearchPersonOperation {

	private static final Logger LOGGER = LoggerFactory.getLogger(CodeBeamerV3SearchPersonOperation.class);

	@Inject
	private Conversions conversions;

	@Inject
	private RestClient restClient;

	@Override
	protected void performSearch(PersonSearchScope personSearchScope, Field<?> field, Object valueToSearchFor,
			PersonHandleVisitor visitor) {
		if (PersonFields.ID.equals(field.getFieldTemplate())) {
			try {
				searchById(visitor, valueToSearchFor.toString());
			} catch (PermissionDeniedException e) {
				// If reading the user is refused, the ID is still reported as a match, built
				// straight from the searched value without the user record.
				this.convertPerson(visitor, valueToSearchFor.toString());
			}
		} else if (PersonFields.EMAIL.equals(field.getFieldTemplate())) {
			searchByEmail(visitor, valueToSearchFor.toString());
		} else if (PersonFields.USERNAME.equals(field.getFieldTemplate())
				|| PersonFields.DISPLAY_NAME.equals(field.getFieldTemplate())) {
			// Username and display name share the same findByName query, so both are matched
			// against the name parameter.
			this.searchByUsername(visitor, valueToSearchFor.toString());
		}
	}

	private void searchById(PersonHandleVisitor visitor, String personId) {
		// An ID that fails the format check produces no request and no result.
		if (CodeBeamerIdRetriever.isValidFormattedId(personId)) {
			this.searchPerson(personId, visitor);
		}
	}

	private void searchByEmail(PersonHandleVisitor visitor, String email) {
		// The e-mail is inserted into the query template as a form parameter, giving a path
		// relative to "/users/".
		String path = UriUtil.replaceFormParameters("findByEmail?email={email}", (Object) email);
		// do search
		this.searchPerson(path, visitor);
	}

	private void searchByUsername(PersonHandleVisitor visitor, String username) {
		String path = UriUtil.replaceFormParameters("findByName?name={username}", (Object) username);
		// do search
		this.searchPerson(path, visitor);
	}

	/**
	 * search person with the given path and convert return them to the visitor
	 * if found
	 */
	private void searchPerson(String path, PersonHandleVisitor visitor) {
		CodeBeamerV3User user = null;
		try {
			// The path joins the "/users/" prefix, giving either "/users/<id>" or
			// "/users/findByEmail?email=...".
			user = restClient.doGet("/users/" + path, CodeBeamerV3User.class);
		} catch (PersonNotFoundException e) {
			// no person found
			// don't rethrow the exception; not find the person must not be
			// an error
			LOGGER.warn(MessageFormat.format("Failed to retrieve person by ID: {0}", path), e);
		}
		// The user stays null when the lookup threw not-found, so the visitor is then not called.
		if (user != null) {
			this.convertPerson(visitor, user.getId());
		}
	}

	/**
	 * convert the given user id to a search result
	 */
	private void convertPerson(PersonHandleVisitor visitor, String personId) {
		PersonHandleBuilder builder = newPersonHandleBuilder();
		ToEntityValueConversion conversion = this.conversions.forEntity(builder);
		// Only the ID field is filled in, converted through the injected conversions before it
		// goes on the handle.
		conversion.convert(personId).applyTo(PersonFields.ID);
		visitor.accept(builder.create());
	}

}
