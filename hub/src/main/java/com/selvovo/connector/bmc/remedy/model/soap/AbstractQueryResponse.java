package com.selvovo.connector.bmc.remedy.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

/**
 * Shared view of single-record query responses as a flat list of RemedyField values.
 */
public abstract class AbstractQueryResponse extends SoapBody {
	public abstract List<RemedyField> getFields();
}
