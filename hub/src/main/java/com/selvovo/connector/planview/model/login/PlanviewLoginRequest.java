/*
 * Builds the SOAP body of a Login call: JAXB marshals the three fields as datasource, userName and
 * password child elements of a Login root element, all in one namespace, and the public
 * constructor fills them from a repository.
 */
package com.selvovo.connector.planview.model.login;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.planview.schema.PlanviewRepositorySchema;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Login", namespace = "http://schemas.planview.com/PVE/Core/2008/05/20")
public class PlanviewLoginRequest extends SoapBody {

	@XmlElement(name = "datasource", namespace = "http://schemas.planview.com/PVE/Core/2008/05/20")
	private String datasource;

	@XmlElement(name = "userName", namespace = "http://schemas.planview.com/PVE/Core/2008/05/20")
	private String userName;

	@XmlElement(name = "password", namespace = "http://schemas.planview.com/PVE/Core/2008/05/20")
	private String password;

	/**
	 * JAXB
	 */
	private PlanviewLoginRequest() {

	}

	/**
	 * Reads the datasource attribute and the repository's username and password once, here, so
	 * changes made to the repository afterwards do not reach an already built request.
	 */
	public PlanviewLoginRequest(ArtifactRepository repository) {
		this.datasource = repository.getAttribute(PlanviewRepositorySchema.DATASOURCE);
		this.userName = repository.getUsername();
		this.password = repository.getPassword();
	}

}
