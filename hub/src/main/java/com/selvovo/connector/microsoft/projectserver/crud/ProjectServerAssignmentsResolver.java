package com.selvovo.connector.microsoft.projectserver.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Worklog;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class ProjectServerAssignmentsResolver {
	private final ArtifactDelta delta;
	private final ToModelValueConversion conversion;

	public ProjectServerAssignmentsResolver(Conversions conversions, ArtifactDelta delta) {
		this.delta = delta;
		this.conversion = conversions.forEntity(delta);
	}

	public List<UUID> personsToResourceIds(Collection<PersonHandle> persons) {
		return conversion.convert(ArtifactFields.ASSIGNEES, persons.stream().collect(Collectors.toList())).toListOf(UUID.class);
	}

	public boolean isAssignmentsUpdateRequired() {
		// New and changed worklogs count even without an assignee change, because their workers may first need
		// an assignment on the task.
		return hasChangedAssignees(delta) || !delta.getWorklogsDelta().getNewValues().isEmpty()
				|| !delta.getWorklogsDelta().getChangedValues().isEmpty();
	}

	public Set<PersonHandle> resolvePersonsToAdd() {
		return getPersonsToAdd(delta.toArtifact().getAttributeChecked(ArtifactFields.ASSIGNEES), getPersonsRequiredForWorklogs());
	}

	public Set<PersonHandle> resolvePersonsToRemove() {
		return getPersonsToRemove(delta.toArtifact().getAttributeChecked(ArtifactFields.ASSIGNEES), getPersonsRequiredForWorklogs());
	}

	/**
	 * Resolve persons to add.
	 * 
	 * @param assignees
	 *            current assignees
	 * @param personsRequiredForWorklogs
	 *            persons required for new and changed worklogs
	 * @return persons to add
	 *         <p>
	 * 		Combines assignees and persons required for worklogs, excluding persons who are already assigned.
	 */
	private Set<PersonHandle> getPersonsToAdd(List<PersonHandle> assignees, Set<PersonHandle> personsRequiredForWorklogs) {
		// Example: original {A,B}, new assignees {B,C}, worklog worker D gives {B,C,D} minus {A,B}
		// = {C,D}.
		Set<PersonHandle> personsToAdd = new HashSet<PersonHandle>();
		personsToAdd.addAll(assignees);
		personsToAdd.addAll(personsRequiredForWorklogs);
		if (hasChangedAssignees(delta)) {
			// When assignees changed, persons only in the original value are excluded, so new
			// assignees and worklog workers not originally assigned are added.
			personsToAdd.removeAll(getChangedFieldOriginalValue(ArtifactFields.ASSIGNEES)); // skip assignees if
																							// already assigned
		} else {
			// Without an assignee change only worklog workers who are not current assignees
			// remain.
			personsToAdd.removeAll(assignees); // skip assignees if already assigned
		}
		return personsToAdd;
	}

	/**
	 * Evaluate Persons To Remove.
	 * 
	 * @param assignees
	 *            list of persons
	 * @param personsRequiredForWorklogs
	 *            list of persons required for worklogs
	 */
	private Set<PersonHandle> getPersonsToRemove(List<PersonHandle> assignees, Set<PersonHandle> personsRequiredForWorklogs) {
		Set<PersonHandle> personsToRemove = new HashSet<PersonHandle>();
		// Removal happens only on an assignee change; with unchanged assignees nobody is ever
		// removed.
		if (hasChangedAssignees(delta)) {
			// Example: original {A,B}, new {B,C}, worklog worker A leaves {A} minus {B,C} minus
			// {A} = empty, so A stays assigned for the worklog.
			personsToRemove.addAll(getChangedFieldOriginalValue(ArtifactFields.ASSIGNEES));
			personsToRemove.removeAll(assignees); // except persons in the new assignees values
			personsToRemove.removeAll(personsRequiredForWorklogs); // except persons required for worklogs
		}
		return personsToRemove;
	}

	/**
	 * @return set of persons required for new and changed worklogs
	 */
	private Set<PersonHandle> getPersonsRequiredForWorklogs() {
		Set<PersonHandle> personsRequiredForWorklogs = new HashSet<PersonHandle>();
		// Both new and changed worklogs need their worker assigned; deleted worklogs are not
		// considered.
		for (Worklog worklog : delta.getWorklogsDelta().getNewValues()) {
			personsRequiredForWorklogs.add(worklog.getAttributeChecked(WorklogFields.WORKER));
		}
		for (Worklog worklog : delta.getWorklogsDelta().getChangedValues()) {
			personsRequiredForWorklogs.add(worklog.getAttributeChecked(WorklogFields.WORKER));
		}
		return personsRequiredForWorklogs;
	}

	private boolean hasChangedAssignees(ArtifactDelta artifactDelta) {
		return !FieldIterable.from(artifactDelta.getChangedFields()).filter(FieldPredicates.fieldTemplate(ArtifactFields.ASSIGNEES)).toList().isEmpty();
	}

	@SuppressWarnings("unchecked")
	@Nullable
	private <T> T getChangedFieldOriginalValue(FieldTemplate<T> fieldTemplate) {
		return delta.getChangedFieldOriginalValue(getField(fieldTemplate));
	}

	private <T> Field<T> getField(FieldTemplate<T> fieldTemplate) {
		return delta.toArtifact().getSchema().getFieldChecked(fieldTemplate);
	}
}
