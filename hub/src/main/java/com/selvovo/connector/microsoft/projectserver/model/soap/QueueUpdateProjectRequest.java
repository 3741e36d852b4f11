/*
 * JAXB-mapped SOAP body for the Project service's QueueUpdateProject operation, which carries task
 * custom field rows as a dataset with a diffgram. The constructor puts the modified rows into the
 * dataset's ProjectDataSet and the earlier rows into its before section. It then generates a
 * random job id, which getJobUid returns for tracking.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "jobUid", "sessionUid", "dataset", "validateOnly" })
@XmlRootElement(name = "QueueUpdateProject", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/")
public class QueueUpdateProjectRequest extends SoapBody {

	// SOAP action string: the QueueUpdateProject operation name under the Project namespace.
	public final static String ACTION = "http://schemas.microsoft.com/office/project/server/webservices/Project/QueueUpdateProject";

	@XmlElement(name = "jobUid", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private String jobUid;

	@XmlElement(name = "sessionUid", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private String sessionUid;

	// Built by the constructor, which holds both the new and the prior row sets for the diffgram.
	@XmlElement(name = "dataset", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private DatasetWithDiffgram dataset;

	// A static constant that is the same for every instance; no constructor sets it.
	@XmlElement(name = "validateOnly", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private final static boolean validateOnly = false;

	// modified goes to getProjectDataSet and before goes to getBefore; swapping the two arguments
	// would send the old values as the update. sessionUid must be non-null.
	public QueueUpdateProjectRequest(UUID sessionUid, List<TaskCustomFields> modified, List<TaskCustomFields> before) {
		this.dataset = new DatasetWithDiffgram();
		this.dataset.getProjectDataSet().add(modified);
		this.dataset.getBefore().add(before);
		// Each instance gets a fresh random job id, independent of the session.
		this.jobUid = UUID.randomUUID().toString();
		this.sessionUid = sessionUid.toString();
	}

	// Parses the stored string back into the job UUID generated in the constructor.
	public UUID getJobUid() {
		return UUID.fromString(jobUid);
	}

	@SuppressWarnings("unused")
	private QueueUpdateProjectRequest() {
		// for jaxb
	}
}
