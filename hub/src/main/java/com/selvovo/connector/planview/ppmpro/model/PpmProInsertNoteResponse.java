/*
 * Response body of insertNote. The return element is unmarshalled into commentId and read back
 * through getCommentId, which gives null when no return element was sent.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "insertNoteResponse", namespace = "http://services")
public class PpmProInsertNoteResponse extends SoapBody {

	@XmlElement(name = "return", namespace = "http://services")
	private String commentId;

	public String getCommentId() {
		return commentId;
	}

	

}
