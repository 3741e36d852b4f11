/*
 * Request body for updateEntity. It names the target entity by type id and id and carries field id
 * and value pairs added through addValuePair. hasValuePairs reports whether any pair has been
 * added.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.google.common.base.Strings;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * e.g.
 * 
 * <soapenv:Envelope
 * 	xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"
 * 	xmlns:serv="http://services">
 * <soapenv:Body>
 * <serv:updateEntity>
 * 		<serv:entityTypeId>1</serv:entityTypeId>
 * 		<serv:entityId>111000345</serv:entityId>
 * 		<serv:valuePairs>
 * 			<serv:id>XTSCLRI</serv:id>
 * 			<serv:elementValue>0.5</serv:elementValue>
 * 		</serv:valuePairs>
 * 		<serv:valuePairs>
 * 			<serv:id>XTSNME</serv:id>
 * 			<serv:elementValue>northern</serv:elementValue>
 * 		</serv:valuePairs>
 * 	</serv:updateEntity>
 * </soapenv:Body>
 * </soapenv:Envelope>
 */
@XmlRootElement(name = "updateEntity", namespace = "http://services")
public class PpmProUpdateEntityRequest extends SoapBody {

	@XmlElement private String entityTypeId;

	@XmlElement private String entityId;

	/**
	 * Final and starts empty. Each addValuePair call appends one pair in call order, and repeated
	 * ids are not merged.
	 */
	@XmlElement private final List<PpmProValuePair> valuePairs = new ArrayList<>();
	

	public PpmProUpdateEntityRequest() {
		super();
	}

	public PpmProUpdateEntityRequest(String entityTypeId, String entityId) {
		super();
		this.entityTypeId = entityTypeId ;
		this.entityId = entityId;
	}
	
	public void addValuePair(String id, String elementValue){
		// Strings.nullToEmpty turns a null value into an empty string, so the pair is still sent
		// with an empty elementValue instead of JAXB dropping the null element. For example,
		// addValuePair("XTSNME", null) sends XTSNME with an empty value.
		valuePairs.add(new PpmProValuePair(id, Strings.nullToEmpty(elementValue)));
	}

	/**
	 * True once at least one pair has been added, whatever its value.
	 */
	public boolean hasValuePairs() {
		return !valuePairs.isEmpty();
	}

}
