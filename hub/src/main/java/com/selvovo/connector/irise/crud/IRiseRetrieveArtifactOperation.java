/*
 * Builds a platform Artifact from an iRise chapter or requirement named by an ArtifactHandle.
 * retrieveArtifact reads the handle's type and fetches the record: chapters come from
 * IRiseClient.getChapter and requirements from getRequirementByArtifactHandle. Each record is then
 * copied into a fresh ArtifactWorkingCopy whose schema scope carries the handle's project and
 * type. Most values go through a ToEntityValueConversion bound to that working copy, and apply
 * skips null values and fields the injected profile declines. Requirements also gather comments,
 * chapter links and custom attributes, and then give any custom field that is still unset an empty
 * value.
 */
package com.selvovo.connector.irise.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseClient;
import com.selvovo.connector.irise.IRiseFieldTemplates;
import com.selvovo.connector.irise.IRiseFields;
import com.selvovo.connector.irise.model.IRiseAttachment;
import com.selvovo.connector.irise.model.IRiseChapter;
import com.selvovo.connector.irise.model.IRiseChapterContent;
import com.selvovo.connector.irise.model.IRiseCommentModel;
import com.selvovo.connector.irise.model.IRiseCustomAttribute;
import com.selvovo.connector.irise.model.IRiseRequirement;
import com.selvovo.connector.irise.schema.IRiseArtifactHandleSchema;
import com.selvovo.connector.irise.schema.IRiseListTypeOptionsOperation;
import com.selvovo.connector.irise.schema.IRisePredicates;
import com.selvovo.connector.irise.schema.IRiseSchemaUtils;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class IRiseRetrieveArtifactOperation extends RetrieveArtifactOperation {

    /**
     * Line delimiter pattern used to isolate the first line only.
     * This should be able to handle multiple types of line delimiter
     * (Windows, Linux and OSX)
     */
    private static final Pattern SUMMARY_PATTERN = Pattern.compile("\\r?\\n");

    /**
     * Each helper wraps this in a new IRiseClient per call rather than holding a shared
     * IRiseClient instance.
     */
    @Inject
    private RestClient client;

    @Inject
    private ArtifactRepository repository;

    @Inject
    private Conversions conversions;

    /**
     * Consulted per field by apply, applyComments and setRequirementCustomAttribute, so a field it
     * declines is left unset on the artifact.
     */
    @Inject
    private ArtifactFieldProfile profile;

    @Override
    protected Artifact retrieveArtifact(ArtifactHandle artifactHandle) throws ArtifactNotFoundException {
        // The handle's type alone picks the path; anything that is not a chapter is fetched and
        // mapped as a requirement.
        return isChapter(artifactHandle) ? toArtifact(getChapter(artifactHandle), artifactHandle)
                : toArtifact(getRequirement(artifactHandle), artifactHandle);
    }

    private boolean isChapter(ArtifactHandle handle) {
        return getType(handle).equals(IRiseListTypeOptionsOperation.CHAPTER);
    }

    private IRiseChapter getChapter(ArtifactHandle handle) {
        return new IRiseClient(client).getChapter(getProject(handle), getKey(handle));
    }

    private IRiseRequirement getRequirement(ArtifactHandle handle) {
        IRiseClient iRiseClient = new IRiseClient(client);
        return iRiseClient.getRequirementByArtifactHandle(handle);
    }

    private Artifact toArtifact(IRiseChapter chapter, ArtifactHandle handle) {
        String chapterId = chapter.getId();
        
        ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(newSchemaScope(handle));
        ToEntityValueConversion conversion = conversions.forEntity(workingCopy);
        
        // KEY receives the chapter id, so for chapters KEY and FORMATTED_ID hold the same value.
        setCommonFields(workingCopy, chapterId, conversion, handle);
        
        apply(conversion, IRiseFields.FORMATTED_ID, chapterId);
        apply(conversion, IRiseFields.NAME, chapter.getSummary());
        // The location points at the iRise player page for this chapter rather than at the REST
        // resource.
        apply(conversion, IRiseFields.LOCATION, toChapterLocation(chapterId, handle));
        
        IRiseCompositeRevisionBuilder revisionBuilder = new IRiseCompositeRevisionBuilder();
        Revision revision = revisionBuilder.buildRevision(chapter);
        // Set directly, not through apply, so the built revision is stored regardless of the
        // profile.
        workingCopy.setAttribute(
                IRiseFields.REVISION, 
                revision);

        // A chapter without content fails here with a NullPointerException instead of yielding a
        // partly filled artifact.
        setChapterContentFields(Preconditions.checkNotNull(chapter.getContent()), conversion);
        
        return workingCopy.toArtifact();
    }

    private URI toChapterLocation(String id, ArtifactHandle handle) {
        String repositoryLocation = getRepositoryBasePath();
        // For a base ending in "/iRise", project id P1 and chapter C7 this yields
        // "<base>/player/render?_project_key_=P1&_target_key_=C7".
        return URI.create(MessageFormat.format("{0}/player/render?_project_key_={1}&_target_key_={2}", repositoryLocation, getProject(handle).getId(),
                id));
    }

    private String getRepositoryBasePath() {
        String repositoryLocation = repository.getNormalizedLocation().toASCIIString();
        // Throws IllegalStateException unless the normalized repository location ends with
        // "/iRise/ds".
        Preconditions.checkState(repositoryLocation.endsWith("/iRise/ds"));
        // Removes the trailing "ds" (two characters plus the slash before it), so a location
        // ending "/iRise/ds" becomes one ending "/iRise".
        repositoryLocation = repositoryLocation.substring(0, repositoryLocation.length() - 3);
        return repositoryLocation;
    }

    private void setCommonFields(ArtifactWorkingCopy workingCopy, String key, ToEntityValueConversion conversion, ArtifactHandle handle) {
        // Project and type are set as attributes directly, so they bypass both the null check and
        // the profile in apply.
        workingCopy.setAttribute(IRiseFields.PROJECT, getProject(handle));
        workingCopy.setAttribute(IRiseFields.TYPE, getType(handle));
        apply(conversion, IRiseFields.KEY, key);
    }

    private void setChapterContentFields(IRiseChapterContent content, ToEntityValueConversion conversion) {
        // Every content value goes through apply, so null properties are left unset rather than
        // stored as null.
        apply(conversion, IRiseFields.CHAPTER_TYPE, content.getChapterType());
        apply(conversion, IRiseFields.CONTENT_ID, content.getContentId());
        apply(conversion, IRiseFields.STYLE_ID, content.getStyleId());
        apply(conversion, IRiseFields.HORIZONTAL_SCROLL, content.getHorizontalScroll());
        apply(conversion, IRiseFields.WIDTH, content.getWidth());
        apply(conversion, IRiseFields.MEDIA, content.getMedia());
        apply(conversion, IRiseFields.ALIGN, content.getAlign());
        apply(conversion, IRiseFields.VERTICAL_SCROLL, content.getVerticalScroll());
        apply(conversion, IRiseFields.CLIP, content.getClip());
        apply(conversion, IRiseFields.HEIGHT, content.getHeight());
    }

    private Artifact toArtifact(IRiseRequirement req, ArtifactHandle handle) {
        ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(newSchemaScope(handle));
        ToEntityValueConversion conversion = conversions.forEntity(workingCopy);

        setStandardFields(req, workingCopy, conversion, handle);
        applyComments(req, conversion, handle);
        apply(conversion, IRiseFields.PARENT, req.getParentId());
        // Unlike chapters, a requirement's revision is its last-modified time converted through
        // the entity conversion.
        apply(conversion, IRiseFields.REVISION, req.getLastModifiedTime());
        // Runs last so that ensureAllCustomAttributesHaveValues only fills custom fields that
        // nothing earlier has set.
        setRequirementCustomAttributes(req, workingCopy, conversion);

        return workingCopy.toArtifact();
    }

    private void applyComments(IRiseRequirement req, ToEntityValueConversion conversion, ArtifactHandle handle) {
        if (profile.shouldRetrieve(IRiseFields.COMMENTS)) {
            IRiseCommentRetriever commentRetriever = new IRiseCommentRetriever(client, getProject(handle));
            List<IRiseCommentModel> iRiseComments = commentRetriever.retrieveComments(req.getId());
            // Sorts the retrieved list in place, oldest first, before it is converted as a whole
            // into COMMENTS.
            iRiseComments.sort(Comparator.comparing(IRiseCommentModel::getCreatedTime));
            // Applied without going through apply, so an empty comment list is still written to
            // the field.
            conversion.convert(iRiseComments).applyTo(IRiseFields.COMMENTS);
        }
    }

    private void setStandardFields(IRiseRequirement req, ArtifactWorkingCopy workingCopy, ToEntityValueConversion conversion, ArtifactHandle handle) {
        setCommonFields(workingCopy, req.getId(), conversion, handle);
        setChapterFields(req, conversion, handle);

        /*
         * Set the summary by taking only the first line.
         */
        String requirementText = req.getText();
        if (requirementText != null) {
            // A limit of 2 stops after the first break, e.g. "Title\r\nBody\nMore" gives ["Title",
            // "Body\nMore"]; text with no break is kept whole as the summary.
            String[] patternArray = SUMMARY_PATTERN.split(requirementText, 2);
            apply(conversion, IRiseFields.SUMMARY, patternArray[0]);
        }
        // The full text is stored unsplit, alongside the first-line summary.
        apply(conversion, IRiseFields.TEXT, requirementText);
        apply(conversion, IRiseFields.DESCRIPTION, req.getDescription());
        apply(conversion, IRiseFields.CREATED, req.getCreatedTime());
        apply(conversion, IRiseFields.MODIFIED, req.getLastModifiedTime());
        apply(conversion, IRiseFields.FORMATTED_ID, req.getFormattedId());
        apply(conversion, IRiseFields.SIMULATION_URL, req.getSimulationUrl());
        apply(conversion, IRiseFields.COMPLETED, req.getCompleted());
        apply(conversion, IRiseFields.SYNC_ENABLED, req.getSyncEnabledFlag());
        apply(conversion, IRiseFields.INDEX, req.getIndex());
        apply(conversion, IRiseFields.MODIFIED_BY, req.getLastModifiedById());
        apply(conversion, IRiseFields.CREATED_BY, req.getCreatedById());
    }

    private void setChapterFields(IRiseRequirement req, ToEntityValueConversion conversion, ArtifactHandle handle) {
        
        IRiseClient restClient = new IRiseClient(client);
        
        // Split out so a test can pass its own IRiseClient instead of one built on the injected
        // RestClient.
        applyNonDefaultChapterFields(req, conversion, handle, restClient);
    }

    @VisibleForTesting
    void applyNonDefaultChapterFields(IRiseRequirement req, ToEntityValueConversion conversion, ArtifactHandle handle, IRiseClient restClient) {

        String chapterId = req.getChapterId();
        if (chapterId != null) {
            ValueWithLabel project = getProject(handle);

            // Chapters summarised as "No Parent" are placeholders; ignore them.
            IRiseChapter chapter = restClient.getChapter(project, chapterId);
            // Costs one extra chapter fetch per requirement that names a chapter; only a summary
            // exactly equal to "No Parent" suppresses both chapter fields.
            if (!Objects.equals(chapter.getSummary(), "No Parent")) {
                apply(conversion, IRiseFields.CHAPTER, req.getChapterId());
                apply(conversion, IRiseFields.CHAPTER_SIMULATION_URL, req.getChapterSimulationUrl());
            }
        }
    }

    /**
     * The scope's project and type select the schema that the working copy, and so the
     * custom-field lookups, will use.
     */
    private ArtifactSchemaScope newSchemaScope(ArtifactHandle handle) {
        ArtifactSchemaScope schemaScope = newArtifactSchemaScope();
        schemaScope.setAttribute(IRiseFieldTemplates.PROJECT, getProject(handle));
        schemaScope.setAttribute(ArtifactFields.TYPE, getType(handle));
        return schemaScope;
    }

    private void setRequirementCustomAttributes(IRiseRequirement req, ArtifactWorkingCopy workingCopy, ToEntityValueConversion conversion) {
        for (IRiseCustomAttribute customAttribute : req.getCustomAttributes()) {
            String category = customAttribute.getCategory();
            for (String name : customAttribute.getNames()) {
                // A category/name pair with no matching field in this schema is skipped silently.
                Field<?> field = IRiseSchemaUtils.getFieldForCategoryAndName(workingCopy.getSchema(), category, name);
                if (field != null) {
                    // A single-valued field takes the attribute's first value; a multi-valued
                    // field receives the whole list.
                    if (!field.isMultiValue()) {
                        apply(conversion, field, customAttribute.getFirstValue(name));
                    } else {
                        setRequirementCustomAttribute(field, customAttribute.getAllValues(name), req, conversion);
                    }
                }
            }
        }

        ensureAllCustomAttributesHaveValues(workingCopy, conversion);
    }

    /**
     * Ensure that every custom field has a value of some kind (i.e. so
     * that the field exists).
     */
    private void ensureAllCustomAttributesHaveValues(ArtifactWorkingCopy workingCopy, ToEntityValueConversion conversion) {
        
        // Selects custom fields of the schema that have no value on the working copy yet.
        for (Field<?> field : FieldIterable.from(workingCopy.getSchema().getFields()).filter(FieldPredicates.and(
            IRisePredicates.isCustomField(), 
            FieldPredicates.not(IRisePredicates.fieldHasValue(workingCopy))))) {
            // The empty string is converted into each field's type so the field exists on the
            // artifact, still subject to the profile.
            apply(conversion, field, "");
        }
    }

    private void setRequirementCustomAttribute(Field<?> field, List<String> values, IRiseRequirement req, ToEntityValueConversion conversion) {
        if (profile.shouldRetrieve(field)) {
            // Multi-valued fields must declare a component type; if Attachment can be assigned to
            // it, the values are read as attachment ids rather than plain strings.
            if (Preconditions.checkNotNull(field.getComponentType()).isAssignableFrom(Attachment.class)) {
                conversion.convert(toAttachments(values, req)).asListOf(IRiseAttachment.class).applyTo(field);
            } else {
                conversion.convert(values).asListOf(String.class).applyTo(field);
            }
        }
    }

    private List<IRiseAttachment> toAttachments(List<String> ids, IRiseRequirement req) {
        // Empty ids are skipped, so the result can be shorter than the input list.
        List<IRiseAttachment> iriseAttachments = new ArrayList<IRiseAttachment>(ids.size());
        for (String id : ids) {
            if (id.isEmpty()) {
                continue;
            }
            // The match is a suffix test on the attachment URI where the id must not follow a
            // digit; findAny takes whichever is found.
            Optional<IRiseAttachment> attachment = req.getAttachments().stream().filter(a -> withId(a, id)).findAny();
            // An id that matches none of the requirement's attachments aborts with
            // IllegalStateException.
            Preconditions.checkState(attachment.isPresent(), "Attachment with id=%s not found", id);
            iriseAttachments.add(attachment.get());
        }
        return iriseAttachments;
    }

    private boolean withId(IRiseAttachment attachment, String id) {
        String uri = Preconditions.checkNotNull(attachment.getUri());
        // With id "12", a URI ending "/12" matches, one ending "/112" does not because a digit
        // comes before "12", and a URI equal to "12" matches through the length test, which also
        // stops charAt from reaching index -1.
        return uri.endsWith(id) && (uri.length() == id.length() || !Character.isDigit(uri.charAt(uri.length() - id.length() - 1)));
    }

    private void apply(ToEntityValueConversion conversion, Field<?> field, @Nullable Object value) {
        // The single gate for most fields: null values and fields the profile declines are never
        // written.
        if (value != null && profile.shouldRetrieve(field)) {
            conversion.convert(value).applyTo(field);
        }
    }

    private ValueWithLabel getType(ArtifactHandle handle) {
        // Type, project and key are read with getAttributeChecked, so a handle missing one of them
        // fails at lookup.
        return handle.getAttributeChecked(IRiseArtifactHandleSchema.TYPE);
    }

    private ValueWithLabel getProject(ArtifactHandle handle) {
        return handle.getAttributeChecked(IRiseArtifactHandleSchema.PROJECT);
    }

    private String getKey(ArtifactHandle handle) {
        return handle.getAttributeChecked(IRiseArtifactHandleSchema.KEY);
    }

}
