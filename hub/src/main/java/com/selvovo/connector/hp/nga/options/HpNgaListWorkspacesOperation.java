/*
 * Lists the workspaces reachable from the workspace collection URL as field options. The query
 * selects name and id, and an HpNgaWorkspaceVisitor handles each page, keeping only workspaces
 * that have a backlog root. If the shared space is inactive or the user is not in its context, the
 * error is logged at trace level and the options collected up to that point are returned.
 */
package com.selvovo.connector.hp.nga.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.exception.HpNgaInactiveSharedSpaceException;
import com.selvovo.connector.hp.nga.exception.HpNgaUserNotInContextException;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.rest.HpNgaPaginationStrategy;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operation to list workspaces.
 */
public class HpNgaListWorkspacesOperation extends HpNgaAbstractListFieldOptionsOperation {

	private static final Logger LOGGER = LoggerFactory.getLogger(HpNgaListWorkspacesOperation.class);

	@Override
	protected String getPath(Field<?> field) {
		return HpNgaUrlBuilder.buildWorkspaceCollectionUrl();
	}

	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		String urlWithFields = new HpNgaQueryUrlBuilder(getPath(field)).select("name", "id").toUrl();
		HpNgaPaginationStrategy strategy = new HpNgaPaginationStrategy(urlWithFields);
		// The visitor needs the client for its per-workspace root lookups and the provider to
		// decide whether requirement roots are read.
		HpNgaWorkspaceVisitor workspaceVisitor = new HpNgaWorkspaceVisitor(client, provider);
		try {
			client.doGetPaged(strategy.getPath(), HpNgaEntityCollection.class, strategy, workspaceVisitor);
			// An inactive shared space or one where the user is not in context raises an exception;
			// those are skipped and the options collected so far are returned.
		} catch (HpNgaInactiveSharedSpaceException | HpNgaUserNotInContextException e) {
			LOGGER.trace(e.getMessage());
		}
		// May be empty when the first page already raised one of the caught exceptions.
		return workspaceVisitor.getOptions();
	}

}
