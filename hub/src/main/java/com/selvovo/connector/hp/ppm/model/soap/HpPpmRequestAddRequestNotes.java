/*
 * Body of an addRequestNotes SOAP call: it wraps the numeric request id in a RequestId element and
 * sends the notes alongside it in the demand management service namespace.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "addRequestNotes", namespace = "http://mercury.com/ppm/dm/service/1.0")
public class HpPpmRequestAddRequestNotes extends SoapBody {

	@XmlElement(name = "requestId", namespace = "http://mercury.com/ppm/dm/service/1.0")
	private RequestId requestId;

	@XmlElement(name = "notes", namespace = "http://mercury.com/ppm/dm/service/1.0")
	private List<HpPpmRequestNamespacedNote> notes;

	public HpPpmRequestAddRequestNotes() {
	}

	public HpPpmRequestAddRequestNotes(long requestId, List<HpPpmRequestNamespacedNote> notes) {
		this.notes = notes;
		// The plain id is boxed into RequestId so that it is written as a nested id element in the
		// demand management namespace.
		this.requestId = new RequestId(requestId);
	}

	static class RequestId {
		@XmlElement(name = "id", namespace = "http://mercury.com/ppm/dm/1.0")
		private final long id;

		public RequestId(long id) {
			this.id = id;
		}
	}

}
