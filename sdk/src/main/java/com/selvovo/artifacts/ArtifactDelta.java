package com.selvovo.artifacts;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.artifacts.types.testmanagement.TestStep;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The changes of an artifact against its original, or all its values for a new artifact.
 */
public class ArtifactDelta extends EntityDelta<Artifact> {

	/**
	 * @param original
	 *            the artifact before the changes, null for a new artifact
	 */
	public ArtifactDelta(Artifact artifact, @Nullable Artifact original) {
		super(artifact, original, true);
	}

	/**
	 * The artifact with the changes.
	 */
	public Artifact toArtifact() {
		return getEntity();
	}

	public @Nullable Revision getOriginalRevision() {
		Artifact original = getOriginalEntity();
		// A new artifact has no original, so there is no original revision.
		return original == null ? null : original.getRevision();
	}

	/**
	 * The links added to and removed from the field; none when the artifact has no such field.
	 */
	public <T> ArtifactLinksDelta getArtifactLinksDelta(Field<?> field) {
		// A field outside the schema gives a delta with both lists null rather than reading a
		// value the artifact cannot hold.
		if (!toArtifact().getSchema().hasField(field)) {
			return new ArtifactLinksDelta(null, null);
		}
		return new ArtifactLinksDelta(this.<ArtifactLink> newList(field), originalList(field));
	}

	public ContainerLinksDelta getContainerLinksDelta(Field<?> field) {
		// No schema check here: the field must belong to the artifact and be multi-valued.
		return new ContainerLinksDelta(this.<ContainerLink> newList(field), originalList(field));
	}

	public <T> PersonHandlesDelta getPersonHandlesDelta(Field<?> field) {
		return new PersonHandlesDelta(this.<PersonHandle> newList(field), originalList(field));
	}

	public WebLinksDelta getWebLinksDelta(Field<?> field) {
		return new WebLinksDelta(this.<WebLink> newList(field), originalList(field));
	}

	/**
	 * The new comments; none when the artifact has no comments field.
	 */
	public CommentsDelta getCommentsDelta() {
		Field<?> field = toArtifact().getSchema().getField(StandardFields.COMMENTS);
		// Without a comments field both lists are null, as for links.
		if (field == null) {
			return new CommentsDelta(null, null);
		}
		return new CommentsDelta(this.<Comment> newList(field), originalList(field));
	}

	/**
	 * @throws IllegalArgumentException
	 *             if the artifact has no worklogs field
	 */
	public WorklogsDelta getWorklogsDelta() {
		// Unlike comments, a missing worklogs field throws rather than giving an empty delta.
		Field<?> field = standardField(StandardFields.WORKLOGS);
		return new WorklogsDelta(this.<Worklog> newList(field), originalList(field));
	}

	/**
	 * @throws IllegalArgumentException
	 *             if the artifact has no test steps field
	 */
	public TestStepsDelta getTestStepsDelta() {
		Field<?> field = standardField(TestManagementStandardFields.TEST_STEPS);
		return new TestStepsDelta(this.<TestStep> newList(field), originalList(field));
	}

	private Field<?> standardField(StandardField<?> standardField) {
		return toArtifact().getSchema().getFieldChecked(standardField);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> newList(Field<?> field) {
		// Every list delta passes through here, so a single-valued field throws
		// IllegalArgumentException.
		Preconditions.checkArgument(field.isMultiValue(), "Field %s must be multi-valued", field.logIdentity());
		return (List<T>) toArtifact().getAttribute(field);
	}

	@SuppressWarnings("unchecked")
	private <T> @Nullable List<T> originalList(Field<?> field) {
		// Null, not an empty list, when there is no original artifact.
		return getOriginalEntity() == null ? null : (List<T>) originalValue(field);
	}

	@Override
	public String toString() {
		return "ArtifactDelta{changedFields=" + getChangedFields() + ", artifact=" + toArtifact() + "}";
	}
}
