/*
 * Holds the parts of a project dataset that are sent or read: task, assignment and task custom
 * field rows plus the project row. Callers append rows through the package-private add methods,
 * and JAXB writes each list as repeated elements in the propOrder sequence.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Partial representation of the project dataset.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "tasks", "assignments", "taskCustomFields", "project" })
@XmlRootElement(name = "ProjectDataSet", namespace = ProjectServerNamespaces.PROJECT_DATA_SET)
class ProjectDataSet {
	// The lists are final and start empty, so the add methods can append without null checks, and
	// an empty list marshals to no elements.
	@XmlElement(name = "Task", namespace = ProjectServerNamespaces.PROJECT_DATA_SET, required = false)
	private final List<Task> tasks = new ArrayList<Task>();
	@XmlElement(name = "Assignment", namespace = ProjectServerNamespaces.PROJECT_DATA_SET, required = false)
	private final List<Assignment> assignments = new ArrayList<Assignment>();
	@XmlElement(name = "TaskCustomFields", namespace = ProjectServerNamespaces.PROJECT_DATA_SET, required = false)
	private final List<TaskCustomFields> taskCustomFields = new ArrayList<TaskCustomFields>();
	@XmlElement(name = "Project", namespace = ProjectServerNamespaces.PROJECT_DATA_SET)
	private ProjectServerSoapProject project;

	void addAssignments(List<Assignment> assignmentsList) {
		this.assignments.addAll(assignmentsList);
	}

	void add(List<TaskCustomFields> taskCustomFieldsList) {
		this.taskCustomFields.addAll(taskCustomFieldsList);
	}

	// Returns an immutable snapshot, so the caller cannot change the stored rows and does not see
	// rows added later.
	public List<TaskCustomFields> getTaskCustomFields() {
		return ImmutableList.copyOf(taskCustomFields);
	}

	public ProjectServerSoapProject getProject() {
		return project;
	}

}
