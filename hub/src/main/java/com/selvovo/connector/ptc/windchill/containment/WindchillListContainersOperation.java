/*
 * Lists Windchill folders as containers through the injected REST client. With no parent, it
 * starts from the project's default cabinet, read from the project attribute of the operation
 * context. Otherwise it uses the local id stored in the parent link's target handle. Either way it
 * GETs /v1/folders/{id}/folders and turns each folder into a container link whose handle holds the
 * folder's local id and whose summary is its name. Because of that, a returned link can be passed
 * back as the parent to descend one more level.
 */
package com.selvovo.connector.ptc.windchill.containment;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.windchill.model.rest.WindchillFolder;
import com.selvovo.connector.ptc.windchill.model.rest.WindchillFoldersResponse;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillWorkItem;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactHandleSchema;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class WindchillListContainersOperation extends ListContainerOperation {

	@Inject
	private RestClient client;

	@Nullable
	@Override
	protected List<ContainerLink> listContainers(Field<?> parentField, @Nullable ContainerLink parentContainerObject) {

		// cabinet object id, or
		// sub-folder object id
		String containerId = "";

		if (parentContainerObject == null) {

			// Null parentContainerObject means list top-level containers:
			// cabinet

			ValueWithLabel project = getContext().getAttributeChecked(ArtifactFields.PROJECT);

			// The default cabinet reference is read as a property of the project value and
			// converted to a local id before it goes into the URL.
			String cabinetRef = (project.getProperty("containerInfo.defaultCabinetRef")); //$NON-NLS-1$

			containerId = WindchillWorkItem.convertUfidToLocalId(cabinetRef);
		} else {

			// A non-null parent must have a target handle; otherwise checkNotNull throws.
			ArtifactHandle parentHandle = Preconditions.checkNotNull(parentContainerObject.getTarget());

			containerId = parentHandle.getAttribute(WindchillArtifactHandleSchema.LOCAL_ID);
		}

		// MessageFormat puts the string id in place of {0}, so an id "123" gives
		// "/v1/folders/123/folders".
		String url = MessageFormat.format("/v1/folders/{0}/folders", containerId);

		WindchillFoldersResponse response = client.doGet(url, WindchillFoldersResponse.class);
		// The result follows the order of the response's folder list, and an empty list gives an
		// empty result.
		return convertWindchillFoldersToContainers(response.getFolders());
	}

	private List<ContainerLink> convertWindchillFoldersToContainers(List<WindchillFolder> folders) {
		List<ContainerLink> containers = new ArrayList<ContainerLink>();

		for (WindchillFolder folder : folders) {

			// Folder ids are converted with the same ufid-to-local-id step as the cabinet, so the
			// LOCAL_ID read back when this link becomes a parent has the form the URL expects.
			ArtifactHandle folderHandle = newHandleBuilder() //
					.setAttribute(WindchillArtifactHandleSchema.LOCAL_ID,
							WindchillWorkItem.convertUfidToLocalId(folder.getId())).create();

			ContainerLinkBuilder containerLinkBuilder = newContainerLinkBuilder().target(folderHandle)
					.summary(folder.getName());

			containers.add(containerLinkBuilder.create());
		}

		return containers;
	}

}
