/*
 * Finds people for a person field by querying the workspace user collection, filtered on the
 * field's identity and the searched value. Every returned entity becomes a person handle. Each
 * handle carries the shared space and workspace taken from the search scope, plus the entity id
 * parsed as a long. The whole result comes from a single GET with no paging.
 */
package com.selvovo.connector.hp.nga.search;

import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.schema.HpNgaPersonHandleSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaPersonSchemaScope;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import javax.inject.Inject;

public class HpNgaSearchPersonOperation extends SearchPersonOperation {

	@Inject
	private RestClient client;

	@Override
	protected void performSearch(final PersonSearchScope personSearchScope, final Field<?> field,
			final Object valueToSearchFor, final PersonHandleVisitor visitor) {

		final ValueWithLabel sharedSpace = personSearchScope.getAttributeChecked(HpNgaPersonSchemaScope.SHARED_SPACE);
		final ValueWithLabel workspace = personSearchScope.getAttributeChecked(HpNgaPersonSchemaScope.WORKSPACE);

		// The filter name is field.getIdentity() and the filter value is the toString() form of
		// the searched object, so that string form is what the server compares against.
		final String url = new HpNgaQueryUrlBuilder(HpNgaUrlBuilder.buildWorkspaceUserCollectionUrl()).addQuery(field.getIdentity(),
				valueToSearchFor.toString()).toUrl();
		final HpNgaEntityCollection entityCollection = client.doGet(url, HpNgaEntityCollection.class);
		for (HpNgaEntity entity : entityCollection.getEntities()) {
			visitor.accept(convertToHandle(sharedSpace, workspace, entity));
		}
	}

	private PersonHandle convertToHandle(final ValueWithLabel sharedSpace, final ValueWithLabel workspace,
			final HpNgaEntity entity) {
		final PersonHandleBuilder handleBuilder = newPersonHandleBuilder();

		handleBuilder.setAttribute(HpNgaPersonHandleSchema.SHARED_SPACE, sharedSpace);
		handleBuilder.setAttribute(HpNgaPersonHandleSchema.WORKSPACE, workspace);
		// Long.valueOf throws NumberFormatException for a non-numeric entity id, which ends the
		// search partway after the earlier handles have already reached the visitor.
		handleBuilder.setAttribute(HpNgaPersonHandleSchema.ID, Long.valueOf(entity.getId()));

		return handleBuilder.create();
	}
}
