/*
 * Outer GetAttributeDefInfo element that wraps a GetAttributeDefInfoRequest. It extends
 * SdrmRequest rather than SdrmSessionRequest and reports the wrapped request as its only child
 * session holder through getChildSessionHolders.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.NonNull;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GetAttributeDefInfo", namespace = "urn:rtmService")
public class GetAttributeDefInfo extends SdrmRequest {

	@XmlElement(name = "GetAttributeDefInfoRequest", namespace = "urn:rtmService")
	private GetAttributeDefInfoRequest getAttributeDefInfoRequest;

	public GetAttributeDefInfo(GetAttributeDefInfoRequest getAttributeDefInfoRequest) {
		this.getAttributeDefInfoRequest = getAttributeDefInfoRequest;
	}

	public GetAttributeDefInfo() {
	}

	@Override
	public @NonNull List<SdrmSessionHolder> getChildSessionHolders() {
		// ImmutableList.of rejects null, so calling this on an instance made with the no-arg
		// constructor, whose inner request is unset, throws NullPointerException.
		return ImmutableList.of(getAttributeDefInfoRequest);
	}
}
