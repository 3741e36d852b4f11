/*
 * Binds a project task in the project management namespace, both when tasks are read back and when
 * new ones are built to add to a work plan. Scalar values, scheduling, role, actuals and lists of
 * notes, predecessors, references and assignments map to XML elements through their fields. The
 * list getters hand out immutable copies and never return null. getHashedAttributesForRevision
 * folds every field except taskSequence into one hash value.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.connector.hp.ppm.model.Activity;
import com.selvovo.connector.hp.ppm.model.Actuals;
import com.selvovo.connector.hp.ppm.model.Assignment;
import com.selvovo.connector.hp.ppm.model.HpPpmTaskReference;
import com.selvovo.connector.hp.ppm.model.RoleBean;
import com.selvovo.connector.hp.ppm.model.SchedulingBean;

import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A properly namespaced soap bean for a task. All the fields in this object are expected to be considered in the
 * domain of the SOAP namespace.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmSoapTask {
	@XmlElement(name = "taskName", namespace = "http://mercury.com/ppm/pm/1.0")
	private String taskName;
	@XmlElement(name = "taskId", namespace = "http://mercury.com/ppm/pm/1.0")
	private Long taskId;
	/**
	 * Primitive int, so a missing taskSequence element reads as 0 and the element is always
	 * written; the same holds for outlineLevel.
	 */
	@XmlElement(name = "taskSequence", namespace = "http://mercury.com/ppm/pm/1.0")
	private int taskSequence;
	@XmlElement(name = "outlineLevel", namespace = "http://mercury.com/ppm/pm/1.0")
	private int outlineLevel;

	@XmlElement(name = "schedulingBean", namespace = "http://mercury.com/ppm/pm/1.0")
	private SchedulingBean schedulingBean;
	@XmlElement(name = "taskStatus", namespace = "http://mercury.com/ppm/pm/1.0")
	private String taskStatus;

	// A bunch of optional attributes for detailed tasks
	@XmlElement(name = "description", namespace = "http://mercury.com/ppm/pm/1.0")
	private String description;
	@XmlElement(name = "priority", namespace = "http://mercury.com/ppm/pm/1.0")
	private Long priority;

	/**
	 * The element names here are spelled isMileStone and ismilestoneManualConversion, and binding
	 * depends on that exact spelling.
	 */
	@XmlElement(name = "isMileStone", namespace = "http://mercury.com/ppm/pm/1.0")
	private Boolean isMilestone;
	@XmlElement(name = "isMajorMilestone", namespace = "http://mercury.com/ppm/pm/1.0")
	private Boolean isMajorMilestone;
	@XmlElement(name = "ismilestoneManualConversion", namespace = "http://mercury.com/ppm/pm/1.0")
	private Boolean isMilestoneManualConversion;

	@XmlElement(name = "activity", namespace = "http://mercury.com/ppm/pm/1.0")
	private Activity activity;

	@XmlElement(name = "roleBean", namespace = "http://mercury.com/ppm/pm/1.0")
	private RoleBean assignedRole;

	@XmlElement(name = "actuals", namespace = "http://mercury.com/ppm/pm/1.0")
	private Actuals actuals;

	/**
	 * Each list maps to repeated elements of its name, with no wrapper element.
	 */
	@XmlElement(name = "notes", namespace = "http://mercury.com/ppm/pm/1.0")
	private List<HpPpmTaskNote> notes;

	@XmlElement(name = "predecessors", namespace = "http://mercury.com/ppm/pm/1.0")
	private List<HpPpmSoapPredecessor> predecessors;

	@XmlElement(name = "pmReferences", namespace = "http://mercury.com/ppm/pm/1.0")
	private List<HpPpmTaskReference> references;

	/**
	 * Assignments travel under the workUnits element name.
	 */
	@XmlElement(name = "workUnits", namespace = "http://mercury.com/ppm/pm/1.0")
	private List<Assignment> assignments;

	public HpPpmSoapTask() {
	}

	/**
	 * Builds a new task for sending: taskId, status and the optional details stay null, and a null
	 * role leaves the roleBean element out.
	 */
	public HpPpmSoapTask(String taskName, int taskSequence, int outlineLevel, SchedulingBean schedulingBean,
			@Nullable RoleBean assignedRole) {
		this.taskName = taskName;
		this.taskSequence = taskSequence;
		this.outlineLevel = outlineLevel;
		this.schedulingBean = schedulingBean;
		if (assignedRole != null) {
			this.assignedRole = assignedRole;
		}
	}

	public String getTaskName() {
		return taskName;
	}

	public Long getTaskId() {
		return taskId;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public int getTaskSequence() {
		return taskSequence;
	}

	public int getOutlineLevel() {
		return outlineLevel;
	}

	public SchedulingBean getSchedulingBean() {
		return schedulingBean;
	}

	/**
	 * The nullable getters return null when their element was absent.
	 */
	@Nullable
	public String getDescription() {
		return description;
	}

	@Nullable
	public Long getPriority() {
		return priority;
	}

	@Nullable
	public Boolean getIsMilestone() {
		return isMilestone;
	}

	@Nullable
	public Boolean getIsMajorMilestone() {
		return isMajorMilestone;
	}

	@Nullable
	public Boolean getIsMilestoneManualConversion() {
		return isMilestoneManualConversion;
	}

	@Nullable
	public Activity getActivity() {
		return activity;
	}

	@Nullable
	public RoleBean getRoleBean() {
		return assignedRole;
	}

	/**
	 * A null field becomes an empty list, otherwise an immutable copy is returned; Guava's copyOf
	 * throws NullPointerException if the list holds a null element.
	 */
	public List<HpPpmSoapPredecessor> getPredecessors() {
		return predecessors == null ? ImmutableList.<HpPpmSoapPredecessor> of() : ImmutableList.copyOf(predecessors);
	}

	/**
	 * Unlike the list getters, this may return null.
	 */
	public Actuals getActuals() {
		return actuals;
	}

	public List<HpPpmTaskNote> getNotes() {
		return notes == null ? ImmutableList.<HpPpmTaskNote> of() : ImmutableList.copyOf(notes);
	}

	public List<HpPpmTaskReference> getReferences() {
		return references == null ? ImmutableList.<HpPpmTaskReference> of() : ImmutableList.copyOf(references);
	}

	public List<Assignment> getAssignments() {
		return assignments == null ? ImmutableList.<Assignment> of() : ImmutableList.copyOf(assignments);
	}

	/**
	 * Combines the task's content into one int via Objects.hash: null fields add 0, and lists hash
	 * element by element. taskSequence is left out, so a change in sequence alone keeps the value.
	 * Equal values do not prove equal tasks, since hashes can collide.
	 */
	public int getHashedAttributesForRevision() {
		return Objects.hash(outlineLevel, schedulingBean, taskId, taskName, taskStatus, description, priority,
				isMilestone, isMajorMilestone, isMilestoneManualConversion, activity, assignedRole, actuals,
				predecessors, references, assignments, notes);
	}

}
