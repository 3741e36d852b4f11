package com.selvovo.artifacts.soap;

import java.io.Serializable;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.w3c.dom.Node;

/**
 * A SOAP Fault received instead of the expected body (SOAP 1.1 faultcode/faultstring/detail or SOAP 1.2
 * Code/Reason/Detail).
 */
public class SoapFault extends SoapBody {

	private final String faultCode;
	private final String faultString;
	/** The entries of the detail (DOM elements, or the text when there are none); null without detail. */
	@Nullable
	private final List<Serializable> details;

	public SoapFault(String faultCode, String faultString, @Nullable List<Serializable> details) {
		this.faultCode = faultCode;
		this.faultString = faultString;
		this.details = details;
	}

	public String getFaultCode() {
		return faultCode;
	}

	public String getFaultString() {
		return faultString;
	}

	/**
	 * The text of the detail entries, comma-separated; empty without detail.
	 */
	public String getDetails() {
		// For detail entries <a>x</a> and <b> y </b> the result is "x,y".
		String text = getDetails(entries -> entries == null ? ""
				: entries.stream().map(SoapFault::toText).collect(Collectors.joining(",")));
		// A serializer may return null; the result is then an empty string.
		return text == null ? "" : text;
	}

	/**
	 * The detail as the given function renders its entries.
	 */
	@Nullable
	public String getDetails(Function<List<Serializable>, String> serializer) {
		return serializer.apply(details);
	}

	private static String toText(Serializable entry) {
		return entry instanceof Node ? ((Node) entry).getTextContent().trim() : entry.toString();
	}

	@Override
	public String toString() {
		return "SoapFault[" + faultCode + ": " + faultString + "]";
	}
}
