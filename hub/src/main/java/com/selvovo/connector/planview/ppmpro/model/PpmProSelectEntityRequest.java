/*
 * Request body for selectEntity. It names the entity by type id and id, and the field ids to read
 * are added one by one through addFieldsToRetrieve before the request is marshalled.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * e.g.
 * 
 * <soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"
 * xmlns:serv="http://services"> <soapenv:Body> <serv:selectEntity>
 * <serv:entityTypeId>1</serv:entityTypeId> <serv:entityId>111000371</serv:entityId>
 * <serv:fieldsRequest>XTSCLR</serv:fieldsRequest> </serv:selectEntity>
 * </soapenv:Body> </soapenv:Envelope>
 */
@XmlRootElement(name = "selectEntity", namespace = "http://services")
public class PpmProSelectEntityRequest extends SoapBody {

	@XmlElement private String entityTypeId;

	@XmlElement private String entityId;

	/**
	 * Marshalled as one fieldsRequest element per id, in the order the ids were added. Duplicates
	 * are kept, and an empty list sends no fieldsRequest elements.
	 */
	@XmlElement private final List<String> fieldsRequest = new ArrayList<>();
	
	public PpmProSelectEntityRequest() {
		super();
	}

	public PpmProSelectEntityRequest(String entityTypeId, String entityId) {
		super();
		this.entityTypeId = entityTypeId;
		this.entityId = entityId;
	}
	
	/**
	 * Appends the id without checking it for null or repeats.
	 */
	public void addFieldsToRetrieve(String fieldId){
		fieldsRequest.add(fieldId);
	}

}
