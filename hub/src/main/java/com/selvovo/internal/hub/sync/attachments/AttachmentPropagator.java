/*
 * Creates at most one attachment on a target artifact, from a logical attachment that sits in the
 * artifact's attachments list during synchronization. propagateAttachments selects the candidate.
 * createAttachment then builds the attachment with newAttachment, which maps its fields through
 * the entity transformer and then fixes the filename. Next it checks that the referenced content
 * is still on the source artifact and that the size meets the target's constraints, uploads the
 * content through the target's artifact service, and records a trace. If the upload fails with a
 * connector error, performCreateAttachment turns a not-found cause into an invalid-event
 * exception. Otherwise it marks the operation non-retryable where a retry cannot help, tries to
 * store the attachments field after the failed update, and rethrows.
 */
package com.selvovo.internal.hub.sync.attachments;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.constraint.AttachmentFieldConstraints;
import com.selvovo.artifacts.schema.constraint.AttachmentMaxSize;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.AttachmentHandle;
import com.selvovo.artifacts.types.LogicalAttachment;
import com.selvovo.artifacts.types.LogicalAttachmentBuilder;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.mapping.ValueTransformationContextFactory;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;
import com.selvovo.hub.transform.EntityTransformer;
import com.selvovo.hub.transform.EntityTransformerConfiguration;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.internal.hub.sync.services.SynchronizationContext;
import com.selvovo.internal.hub.sync.storage.PostUpdateArtifactStorageService;
import com.selvovo.services.artifact.event.ArtifactEventTraceService;
import com.selvovo.services.executor.RetryableContextService;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AttachmentPropagator {
	private static final Logger log = LoggerFactory.getLogger(AttachmentPropagator.class);

	/**
	 * Used to stop the surrounding operation from being retried after certain upload failures.
	 */
	private final RetryableContextService retryableContextService;
	private final ArtifactServiceLocator artifactServiceLocator;
	private final EntityTransformer entityTransformer;
	private final AttachmentFilenameTransform filenameTransform;
	private final ValueTransformationContextFactory valueTransformationContextProvider;
	private final ArtifactEventTraceService traceService;
	private final LabelProvider labelProvider;
	/**
	 * Used only after a failed upload, to store the target's attachments field.
	 */
	private final PostUpdateArtifactStorageService postUpdateArtifactStorageService;

	/**
	 * Create and return new attachments derived from new candidate logical attachments on the given artifact.
	 * 
	 * @return newly propagated and saved attachments
	 */
	public List<Attachment> propagateAttachments(Artifact targetArtifact,
			SynchronizationContext synchronizationContext) {

		// Find candidate logical attachments in the artifact
		List<LogicalAttachment> creationCandidates = targetArtifact
				.getAttributeChecked(ArtifactFields.ATTACHMENTS).stream().filter(LogicalAttachment.class::isInstance)
				.map(LogicalAttachment.class::cast).collect(Collectors.toList());

		// At most one candidate logical attachment is expected
		Preconditions.checkState(creationCandidates.size() <= 1);

		// The result is empty when there is no candidate and holds one element otherwise. Two or
		// more candidates fail the checkState above with an IllegalStateException.
		ImmutableList.Builder<Attachment> created = ImmutableList.builder();
		creationCandidates.stream().findFirst()
				.map(attachment -> createAttachment(targetArtifact, attachment, synchronizationContext))
				.ifPresent(created::add);

		return created.build();
	}

	/**
	 * Errors are collected rather than thrown, so both violations can be reported together. A null
	 * size skips all checks. Example: with a maximum of 1000, a size of 1500 gives one error. A
	 * size of 0 with NOT_EMPTY gives one error and passes the maximum check.
	 */
	private ValidationStatus createAttachmentSizeValidationStatus(Artifact targetArtifact,
			LogicalAttachment attachment) {
		ValidationStatus status = new ValidationStatus();
		Long size = attachment.getAttribute(AttachmentFields.SIZE);
		// The size comes from the logical attachment, while the constraints come from the target
		// artifact's attachments field.
		if (size != null) {
			Field<List<Attachment>> attachmentsField = targetArtifact.getSchema().getFieldChecked(
					ArtifactFields.ATTACHMENTS);
			FieldConstraints constraints = attachmentsField.getConstraints();

			if (constraints.hasConstraint(AttachmentFieldConstraints.NOT_EMPTY) && size == 0) {
				status.addError(
						MessageFormat.format(
								"Attachment \"{0}\" has a size of 0 bytes, but empty attachments are not accepted.",
								attachment.getAttributeChecked(AttachmentFields.FILENAME)));
			}

			if (constraints.hasConstraint(AttachmentFieldConstraints.MAX_SIZE)
					&& size > constraints.<AttachmentMaxSize> getConfiguration(AttachmentFieldConstraints.MAX_SIZE)
							.getMaxSize()) {
				status.addError(
						MessageFormat
								.format("Attachment \"{0}\" has a size of {1} bytes, which exceeds the maximum allowable of {2}.",
										attachment.getAttributeChecked(AttachmentFields.FILENAME),
										size,
										constraints
												.<AttachmentMaxSize> getConfiguration(
														AttachmentFieldConstraints.MAX_SIZE).getMaxSize()));
			}
		}
		return status;
	}

	/**
	 * The attachment is built before the source-presence and size checks, so any mapping error
	 * surfaces first. Content is uploaded only once both checks pass, and the trace is logged only
	 * after a successful upload.
	 */
	private Attachment createAttachment(Artifact targetArtifact, LogicalAttachment logicalAttachment,
			SynchronizationContext synchronizationContext) {
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(targetArtifact.getRepositoryHandle());

		Attachment attachment = newAttachment(artifactService, logicalAttachment, targetArtifact, synchronizationContext);

		// The content handle is matched by semantic equality against every attachment currently on
		// the source artifact.
		if (!synchronizationContext.getArtifact().getSourceArtifact().getAttributeChecked(ArtifactFields.ATTACHMENTS)
				.stream().anyMatch(a -> a.toHandle().semanticallyEquals(logicalAttachment.getContentHandle()))) {
			// The referenced attachment is no longer on the source artifact
			throw new InvalidArtifactEventException("The attachment is no longer present.");
		}
		
		ValidationStatus status = createAttachmentSizeValidationStatus(targetArtifact, logicalAttachment);
		if (status.isError()) {
			throw new ValidationException(status);
		}

		// checkNotNull throws a NullPointerException when the logical attachment has no content
		// handle.
		AttachmentContentSource contentSource = createContentSource(Preconditions.checkNotNull(logicalAttachment.getContentHandle()));
		performCreateAttachment(artifactService, targetArtifact, attachment, contentSource, synchronizationContext);

		traceService.logCreatedAttachment(targetArtifact, attachment);

		return attachment;
	}

	private void performCreateAttachment(ArtifactService artifactService, Artifact targetArtifact,
			Attachment attachment, AttachmentContentSource contentSource,
			SynchronizationContext synchronizationContext) {
		// Every ConnectorException is rethrown unchanged, except one whose cause chain contains an
		// AttachmentNotFoundException.
		try {
			artifactService.createAttachment(targetArtifact.toHandle(), attachment, contentSource);
		} catch (ConnectorException e) {
			// The whole cause chain is searched, so a not-found error wrapped by a connector is
			// still recognized.
			Optional<AttachmentNotFoundException> notFound = getAttachmentNotFoundException(e);
			if (notFound.isPresent()) {
				InvalidArtifactEventException newException = new InvalidArtifactEventException(MessageFormat.format(
						"The attachment is no longer present: {0}", notFound.get().getMessage()), notFound.get());
				// The original connector exception is kept as suppressed, so its stack trace
				// survives the conversion.
				newException.addSuppressed(e);
				throw newException;
			}
			if (!e.isTemporaryFailure() || contentSource.wasAttachmentContentRead()) {
				// Don't allow retry if a permanent failure occurred or if
				// the content source has already been read
				retryableContextService.setNotRetryable();
			}

			// Storage runs before the rethrow, and its own runtime failures are only logged, so
			// the caller always receives e.
			retrieveAndStoreArtifactSafely(synchronizationContext, targetArtifact, attachment);
			throw e;
		}
	}

	/**
	 * Handles failure to store the artifact by logging, so that it does not change the flow of execution.
	 */
	private void retrieveAndStoreArtifactSafely(SynchronizationContext synchronizationContext,
			Artifact targetArtifact, Attachment newAttachment) {
		try {
			// The delta describes the attachments list with the new attachment appended, which is
			// what the update tried to produce.
			ArtifactDelta delta = createDeltaWithNewAttachments(targetArtifact, newAttachment);
			postUpdateArtifactStorageService.retrieveAndStoreArtifactFieldValueAfterFailedUpdate(
					synchronizationContext.getIntegration(),
					synchronizationContext.getTargetCollection(),
					delta,
					targetArtifact.getSchema().getFieldChecked(ArtifactFields.ATTACHMENTS),
					synchronizationContext.getFieldFlow());
		} catch (RuntimeException e) {
			// Only RuntimeException is swallowed; Errors still propagate.
			log.error(MessageFormat
					.format("Failed to store artifact after attachment creation error. Artifact: {0}.",
							targetArtifact.toHandle().getDisplayString())
					, e);
		}
	}

	private ArtifactDelta createDeltaWithNewAttachments(Artifact targetArtifact, Attachment newAttachment) {
		// The new attachment goes after all existing entries, and the delta is built from a fresh
		// working copy of the target.
		return targetArtifact
				.createWorkingCopy()
				.setAttribute(
						ArtifactFields.ATTACHMENTS,
						ImmutableList.<Attachment> builder()
								.addAll(targetArtifact.getAttributeChecked(ArtifactFields.ATTACHMENTS))
								.add(newAttachment).build()).toDelta();

	}

	private Optional<AttachmentNotFoundException> getAttachmentNotFoundException(ConnectorException e) {
		// Returns the first match in the causal chain, which starts with e itself.
		return Throwables.getCausalChain(e).stream().flatMap(TypedStream.instancesOf(AttachmentNotFoundException.class)).findFirst();
	}

	/**
	 * The builder is tied to a fresh working copy of the target, so mapping runs against the
	 * target's schema.
	 */
	Attachment newAttachment(ArtifactService artifactService, LogicalAttachment logicalAttachment,
			Artifact targetArtifact, SynchronizationContext synchronizationContext) {
		ArtifactWorkingCopy workingCopy = targetArtifact.createWorkingCopy();
		AttachmentBuilder attachmentBuilder = artifactService.newAttachmentBuilder(workingCopy);
		LogicalAttachment sourceAttachment = logicalAttachment;

		// The description is filled in only when the target's attachment schema requires one.
		if (isDescriptionRequired(attachmentBuilder)) {
			sourceAttachment = populateDescriptionIfEmpty(sourceAttachment);
		}

		Field<List<Attachment>> attachmentsField = workingCopy.getSchema()
				.getFieldChecked(ArtifactFields.ATTACHMENTS);
		// The source context exposes no fields, and its options resolver returns Options.create()
		// for any arguments.
		EntityContext source = EntityContexts.create(sourceAttachment, ImmutableList.<Field<?>> of(),
				(x, y) -> Options.create());
		EntityContext target = EntityContexts.create(workingCopy, attachmentsField, artifactService);
		ValueTransformationContext valueTransformationContext = valueTransformationContextProvider.createContext(
				synchronizationContext.getEffectiveMappingToTarget(), source, target);

		// Persons that cannot be found are ignored rather than failing the transformation
		entityTransformer.transform(valueTransformationContext, attachmentBuilder, sourceAttachment,
				EntityTransformerConfiguration.ignoreMissingPersons());

		filenameTransform.apply(attachmentBuilder);

		return attachmentBuilder.create();
	}

	private LogicalAttachment populateDescriptionIfEmpty(LogicalAttachment logicalAttachment) {
		// Example: a required but empty description on "log.txt" becomes the plain-text rich text
		// "log.txt". The attachment it returns is built from copy(), so the logical attachment
		// passed in is not modified here.
		if (logicalAttachment.isAttributeEmpty(StandardFields.DESCRIPTION)) {
			LogicalAttachmentBuilder attachmentBuilder = logicalAttachment.copy();
			attachmentBuilder.setAttribute(AttachmentFields.RICH_TEXT_DESCRIPTION, RichText
					.createTextPlain(logicalAttachment.getAttributeChecked(AttachmentFields.FILENAME)));
			return attachmentBuilder.create();
		}
		return logicalAttachment;
	}

	private boolean isDescriptionRequired(AttachmentBuilder attachmentBuilder) {
		Field<?> descriptionField = attachmentBuilder.getSchema().getField(StandardFields.DESCRIPTION);
		// A schema without a description field counts as not requiring one.
		return descriptionField == null ? false : descriptionField.isRequired();
	}

	private AttachmentContentSource createContentSource(AttachmentHandle contentHandle) {
		// The content is read through the service of the repository that holds the content
		// handle's artifact, which is the source side, not the target service used for creation.
		return new AttachmentContentSource(artifactServiceLocator.getArtifactService(contentHandle.getArtifactHandle()
				.getRepositoryHandle()), contentHandle, labelProvider);

	}

	protected AttachmentPropagator(RetryableContextService retryableContextService,
			ArtifactServiceLocator artifactServiceLocator, EntityTransformer entityTransformer,
			AttachmentFilenameTransform filenameTransform,
			ValueTransformationContextFactory valueTransformationContextProvider,
			ArtifactEventTraceService traceService, LabelProvider labelProvider,
			PostUpdateArtifactStorageService postUpdateArtifactStorageService) {
		this.retryableContextService = retryableContextService;
		this.artifactServiceLocator = artifactServiceLocator;
		this.entityTransformer = entityTransformer;
		this.filenameTransform = filenameTransform;
		this.valueTransformationContextProvider = valueTransformationContextProvider;
		this.traceService = traceService;
		this.labelProvider = labelProvider;
		this.postUpdateArtifactStorageService = postUpdateArtifactStorageService;
	}

}
