/*
 * SOAP body for the Windchill Move call. The item's id goes into the inherited ufids list and the
 * target folder into folderRef.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws", name = "Move")
public class WindchillMoveRequest extends WindchillItemRequest {

	public static final String SOAP_ACTION = "urn:ie-soap:com.ptc.windchill.ws!Move";

	@XmlElement(name = "folderRef")
	private String folderRef;

	/**
	 * Note the argument order: the target folder comes first, then the item id.
	 */
	public WindchillMoveRequest(String newParentFolder, String itemId) {
		super(itemId);
		this.folderRef = newParentFolder;
	}

	public WindchillMoveRequest() {
		// needed by JAXB
	}
}
