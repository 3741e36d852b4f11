/*
 * Maps a getProjects response and flattens it into a list of project names. The outer getter
 * covers a missing return element and the inner one covers a missing Project list, so either case
 * gives an empty immutable list instead of null.
 */
package com.selvovo.connector.ptc.integrity.model;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "getProjectsResponse", namespace = "http://webservice.mks.com/10/2/Integrity")
public class IntegrityGetProjectsResponse extends SoapBody {

	@XmlElement(name = "return")
	private IntegrityGetProjectsResponseReturn returnedPayload;

	public @NonNull List<String> getProjects() {
		if (returnedPayload == null) {
			return ImmutableList.of();
		}
		return returnedPayload.getProjects();
	}

	private static class IntegrityGetProjectsResponseReturn {

		@XmlElement(name = "Project", namespace = "http://webservice.mks.com/10/2/Integrity/schema")
		private List<IntegrityProject> projects;

		public @NonNull List<String> getProjects() {
			if (projects == null) {
				return ImmutableList.of();
			}
			// Projects without a Name attribute are dropped, keeping document order. For Name
			// values a, missing, b the result is [a, b].
			return projects.stream().map(IntegrityProject::getProjectName).filter(Objects::nonNull).collect(
					Collectors.toList());
		}

		private static class IntegrityProject {

			@XmlAttribute(name = "Name")
			private String projectName;

			@Nullable
			public String getProjectName() {
				return projectName;
			}
		}
	}
}
