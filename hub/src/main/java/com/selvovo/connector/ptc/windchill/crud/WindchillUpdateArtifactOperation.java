/*
 * Writes a changed artifact back to Windchill. Parts and requirements are checked out, updated
 * against the checked-out copy, and checked in. Other types are updated directly. Both paths send
 * an Update call and then poll until the update count moves away from the count stored on the
 * artifact. When the parent-folder field changed, a separate Move call follows. A
 * ConnectorException or IllegalStateException on the checkout path triggers a cancel-checkout call
 * and is rethrown as ConnectorException.
 */
package com.selvovo.connector.ptc.windchill.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.ptc.windchill.WindchillTypes;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillCancelCheckOutArtifactRequest;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillCancelCheckOutArtifactResponse;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillCheckInArtifactRequest;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillCheckInArtifactResponse;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillCheckOutArtifactRequest;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillCheckOutArtifactResponse;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillMoveRequest;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillUpdateArtifactRequest;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillUpdateArtifactResponse;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactHandleSchema;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactSchemaScope;
import com.selvovo.connector.ptc.windchill.schema.WindchillFieldTemplates;

import javax.inject.Inject;

public class WindchillUpdateArtifactOperation extends UpdateArtifactOperation {

	@Inject
	private SoapClient soapClient;

	@Inject
	private Conversions conversions;

	@Override
	protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {
		// The checkout path is taken only for types that PART or REQUIREMENT reports through
		// isParentOf.
		if (artifactCanBeCheckedOut(artifactDelta.toArtifact())) {
			try {
				updateWithCheckout(artifactDelta);
			} catch (ConnectorException | IllegalStateException ce) {
				cancelCheckout(artifactDelta, ce);
			}
		} else {
			update(artifactDelta);
		}

		// The move runs only after a successful update, and only if one of the changed fields uses
		// the PARENT_FOLDER template.
		if (artifactDelta.getChangedFields().stream().anyMatch(field -> isParentField(field))) {
			moveArtifact(artifactDelta.toArtifact());
		}
	}

	private void moveArtifact(Artifact artifact) {
		// A missing link, or a link with no target, means a move to the root of the project's
		// container, reached through its default cabinet reference.
		ContainerLink folderLink = artifact.getAttribute(WindchillFieldTemplates.PARENT_FOLDER);

		String target = null;
		if (folderLink != null && folderLink.getTarget() != null) {
			// getTarget is called a second time here, and null analysis cannot see that result as
			// non-null, so checkNotNull restates it.
			target = Preconditions.checkNotNull(folderLink.getTarget())
					.getAttribute(WindchillFieldTemplates.LOCAL_ID);
		} else {
			// moving to root of container
			target = artifact.getAttributeChecked(ArtifactFields.PROJECT)
					.getProperty("containerInfo.defaultCabinetRef");
		}

		// The target folder id comes first and the artifact's own local id second.
		WindchillMoveRequest moveRequest = new WindchillMoveRequest(target, artifact
				.getAttribute(WindchillFieldTemplates.LOCAL_ID));

		// The response is read only as a plain SoapBody and is not inspected.
		soapClient.createCall().soapAction(WindchillMoveRequest.SOAP_ACTION)
				.execute(SoapBody.class, moveRequest);
	}

	private boolean isParentField(Field<?> field) {
		return WindchillFieldTemplates.PARENT_FOLDER.equals(field.getFieldTemplate());
	}

	/**
	 * Always ends by throwing, with the original failure as the cause. If the cancel call itself
	 * fails, its exception propagates instead.
	 */
	private void cancelCheckout(ArtifactDelta artifactDelta, RuntimeException ce) {
		WindchillCancelCheckOutArtifactRequest cancel = new WindchillCancelCheckOutArtifactRequest(
				artifactDelta.toArtifact().getAttribute(WindchillArtifactHandleSchema.LOCAL_ID));

		soapClient.createCall().soapAction(WindchillCancelCheckOutArtifactRequest.SOAP_ACTION)
				.execute(WindchillCancelCheckOutArtifactResponse.class, cancel);
		throw new ConnectorException("Checkout was cancelled", ce);
	}

	private void update(ArtifactDelta artifactDelta) {
		Artifact artifact = artifactDelta.toArtifact();
		String id = artifact.getAttributeChecked(WindchillArtifactHandleSchema.LOCAL_ID);
		// The count read before the update is the baseline that the suspender later waits to see
		// change.
		Long updatecount = artifact.getAttributeChecked(WindchillFieldTemplates.UPDATE_COUNT);
		WindchillUpdateArtifactRequest request = new WindchillUpdateArtifactRequest(new WindchillWorkItemBuilder(
				conversions, artifactDelta).buildForUpdate());
		soapClient.createCall().soapAction("urn:ie-soap:com.ptc.windchill.ws!Update")
				.execute(WindchillUpdateArtifactResponse.class, request);
		// Blocks until the server reports a count different from the baseline, or until
		// GuardedSuspender gives up.
		new WindchillGuardedSuspender().suspendUntilUpdateCount(soapClient, id, updatecount);
	}

	private void updateWithCheckout(ArtifactDelta artifactDelta) {

		Artifact artifact = artifactDelta.toArtifact();
		String id = artifact.getAttributeChecked(WindchillArtifactHandleSchema.LOCAL_ID);
		Long updatecount = artifact.getAttributeChecked(WindchillFieldTemplates.UPDATE_COUNT);
		// checkout
		WindchillCheckOutArtifactResponse checkoutResponse = checkout(artifactDelta);

		// update as checked out
		WindchillUpdateArtifactRequest update = new WindchillUpdateArtifactRequest(new WindchillWorkItemBuilder(
				conversions, artifactDelta).buildForCheckedOutUpdate(checkoutResponse.getUfid()));
		// The update targets the ufid returned by checkout, not the original local id.
		soapClient.createCall().soapAction("urn:ie-soap:com.ptc.windchill.ws!Update")
				.execute(WindchillUpdateArtifactResponse.class, update);

		// The wait polls the original id and finishes before check-in starts.
		new WindchillGuardedSuspender().suspendUntilUpdateCount(soapClient, id, updatecount);
		// check in
		checkin(checkoutResponse);
	}

	private void checkin(WindchillCheckOutArtifactResponse checkoutResponse) {
		WindchillCheckInArtifactRequest checkin = new WindchillCheckInArtifactRequest(checkoutResponse.getUfid());
		WindchillCheckInArtifactResponse checkinResponse = soapClient.createCall()
				.soapAction("urn:ie-soap:com.ptc.windchill.ws!CheckIn")
				.execute(WindchillCheckInArtifactResponse.class, checkin).getBody();
		// An invalid check-in response fails with IllegalStateException, which updateArtifact
		// turns into a cancel-checkout.
		Preconditions.checkState(checkinResponse.isValid());
	}

	private WindchillCheckOutArtifactResponse checkout(ArtifactDelta artifactDelta) {
		WindchillCheckOutArtifactRequest checkout = new WindchillCheckOutArtifactRequest(
				artifactDelta.toArtifact().getAttribute(WindchillArtifactHandleSchema.LOCAL_ID));
		WindchillCheckOutArtifactResponse checkoutResponse = soapClient.createCall()
				.soapAction("urn:ie-soap:com.ptc.windchill.ws!CheckOut")
				.execute(WindchillCheckOutArtifactResponse.class, checkout).getBody();
		// An invalid checkout response fails here, and the cancel-checkout in updateArtifact then
		// follows.
		Preconditions.checkState(checkoutResponse.isValid());
		return checkoutResponse;
	}

	private boolean artifactCanBeCheckedOut(Artifact artifact) {
		// check if the artifact is part or requirement
		String type = artifact.getAttributeChecked(WindchillArtifactSchemaScope.TYPE).getId();

		// The type id comes from the artifact's TYPE attribute. Anything not covered by either
		// base type goes through the plain update.
		return (WindchillTypes.PART.isParentOf(type) || WindchillTypes.REQUIREMENT.isParentOf(type));
	}

}
