/*
 * Runs a virtual-folder search: it first refreshes the chosen virtual folder on the server, then
 * lists the folder's associated items and sorts them newest revision first.
 */
package com.selvovo.connector.tricentis.tosca.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.connector.tricentis.tosca.crud.ToscaObjectListRetriever;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;

import java.util.Arrays;
import java.util.Collection;

class ToscaSearchByVirtualFolderOperation extends ToscaAbstractSearchOperation {

	@Override
	protected Collection<ToscaObject> getObjects(final SearchDefinition searchDefinition) {

		final String container = getContainer(searchDefinition);
		// The workspace and folder ids fill the path segments in order.
		final String request = UriUtil.replacePathSegments("/{workspace}/object/{id}/association/Items", workspaceId(), container);

		final ToscaObject[] items = new ToscaObjectListRetriever(client, workspaceId()).searchAndReturnIds(request);

		// The items are sorted with the comparator so that null entries and entries without a
		// revision come last.
		Arrays.sort(items, new ToscaObjectMostRecentRevisionComparator());

		// Arrays.asList returns a fixed-size list backed by the sorted array.
		return Arrays.asList(items);
	}

	private String getContainer(SearchDefinition searchDefinition) {
		String vFolderId = searchDefinition
				.getAttributeChecked(ToscaSearchByVirtualFolderDefinition.VIRTUAL_FOLDER).getId();

		// The refresh runs before the items request, so that the listing reflects the folder's
		// current contents.
		refreshVirtualFolder(vFolderId);

		return vFolderId;
	}

	private void refreshVirtualFolder(String id) {
		// A GET on the RefreshVirtualFolder task; the response body is discarded.
		client.createGet("/{workspace}/object/{id}/task/RefreshVirtualFolder", workspaceId(), id)
				.execute(Void.class);
	}

}
