/*
 * Person search that accepts four fields and runs a matching Planview person query through the
 * injected SOAP client. Each person returned is passed to the visitor as a handle that carries
 * only its code. Username and email are exact case-insensitive matches. Display name is a
 * case-insensitive substring match using LIKE. Resource code is delegated to
 * PlanviewPersonSearchByCode.
 */
package com.selvovo.connector.planview.search;

import static com.google.common.base.Preconditions.checkArgument;
import static com.selvovo.connector.planview.schema.PlanviewPersonSchema.DISPLAY_NAME;
import static com.selvovo.connector.planview.schema.PlanviewPersonSchema.EMAIL;
import static com.selvovo.connector.planview.schema.PlanviewPersonSchema.RESOURCE_CODE;
import static com.selvovo.connector.planview.schema.PlanviewPersonSchema.USERNAME;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.eq;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.like;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions.column;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions.lower;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions.string;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.planview.model.PlanviewPerson;
import com.selvovo.connector.planview.schema.PlanviewPersonSchema;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryCondition;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class PlanviewSearchPersonOperation extends SearchPersonOperation {

	@Inject
	private SoapClient client;

	public static final Set<Field<?>> SEARCHABLE_FIELDS = ImmutableSet.<Field<?>> of(//
			PlanviewPersonSchema.RESOURCE_CODE, //
			PlanviewPersonSchema.DISPLAY_NAME, //
			PlanviewPersonSchema.EMAIL, //
			PlanviewPersonSchema.USERNAME);

	@Override
	protected void performSearch(PersonSearchScope personSearchScope, Field<?> field, Object valueToSearchFor,
			PersonHandleVisitor visitor) {
		// checkArgument throws IllegalArgumentException for any field outside SEARCHABLE_FIELDS.
		// Each of the four allowed fields has its own branch below.
		checkArgument(SEARCHABLE_FIELDS.contains(field), "Search called with unsupported search field %s",
				field.logIdentity());

		if (field.equals(USERNAME)) {
			searchByUsername(valueToSearchFor, visitor);
		} else if (field.equals(RESOURCE_CODE)) {
			// The value is cast to String, so a value of any other type throws ClassCastException.
			performSearch(new PlanviewPersonSearchByCode(client, (String) valueToSearchFor), visitor);
		} else if (field.equals(DISPLAY_NAME)) {
			searchByDisplayName(valueToSearchFor, visitor);
		} else if (field.equals(EMAIL)) {
			searchByEmail(valueToSearchFor, visitor);
		}
	}

	private void searchByEmail(Object valueToSearchFor, PersonHandleVisitor visitor) {
		performSearch(new PlanviewAbstractPersonSearch(client) {

			@Override
			PlanviewSqlQueryCondition buildConditionsAppendix() {
				// Both the column and the value are lowercased, so the comparison ignores case. A
				// null value would fail at toString.
				return eq(lower(column("u.e_mail")).apply(), lower(string(valueToSearchFor.toString())));
			}

		}, visitor);
	}

	private void searchByDisplayName(Object valueToSearchFor, PersonHandleVisitor visitor) {
		performSearch(new PlanviewAbstractPersonSearch(client) {

			@Override
			PlanviewSqlQueryCondition buildConditionsAppendix() {
				// The value is wrapped in % on both sides and lowercased. Example: "ann" becomes
				// '%ann%', which matches a full name "Joanne".
				return like(lower(column("u.full_name")).apply(), lower(string("%" + valueToSearchFor + "%")));
			}

		}, visitor);
	}

	private void searchByUsername(Object valueToSearchFor, PersonHandleVisitor visitor) {
		performSearch(new PlanviewAbstractPersonSearch(client) {

			@Override
			PlanviewSqlQueryCondition buildConditionsAppendix() {
				return eq(lower(column("u.user_name")).apply(), lower(string(valueToSearchFor.toString())));
			}

		}, visitor);
	}

	/**
	 * Visitor calls follow the order of the result list. An empty result produces no calls.
	 */
	private void performSearch(PlanviewAbstractPersonSearch personSearch, PersonHandleVisitor visitor) {
		List<PlanviewPerson> persons = personSearch.execute();

		for (PlanviewPerson person : persons) {
			visitor.accept(convertToHandle(person));
		}
	}

	private PersonHandle convertToHandle(PlanviewPerson person) {
		// The handle carries only the person's code as its id.
		return newPersonHandleBuilder().id(person.getCode()).create();
	}
}
