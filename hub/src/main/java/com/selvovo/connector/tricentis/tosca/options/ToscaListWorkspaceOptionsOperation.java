/*
 * Supplies field options that name the workspaces on the Tosca server, sorted by label. The names
 * are fetched with a GET to /GetWorkspaces, one leading slash or backslash is removed from each,
 * and the plain strings become value-label pairs. The fetch-and-format step is public and static
 * and takes the client as an argument, so it does not depend on the injected field.
 */
package com.selvovo.connector.tricentis.tosca.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaListWorkspaceOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@SuppressWarnings("null")
	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return ValueWithLabels.fromStrings(getFormattedWorkspaces(client));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

	public static List<String> getFormattedWorkspaces(RestClient client) {
		/*
		 * The response is read as a list of workspace name strings
		 */
		@SuppressWarnings("unchecked")
		List<String> unformattedList = (List<String>) client.doGet("/GetWorkspaces", List.class);
		return formatWorkspaceResponses(unformattedList);

	}

	private static List<String> formatWorkspaceResponses(List<String> rawWorkspaces) {
		return rawWorkspaces.stream().map(ToscaListWorkspaceOptionsOperation::formatToscaWorkspaceName)
				.collect(Collectors.toList());
	}

	/*
	 * Strips a single leading slash or backslash from the workspace name.
	 */
	private static String formatToscaWorkspaceName(String workspaceName) {
		// Only one character is dropped: a name such as \Projects becomes Projects, but //Projects
		// becomes /Projects.
		if (workspaceName.startsWith("/") || workspaceName.startsWith("\\")) {
			return workspaceName.substring(1);
		} else {
			return workspaceName;
		}
	}
}
