/*
 * Wraps a string of ready-made JSON text to be written to a response unchanged.
 */
package com.selvovo.hub.http;

public class JsonLiteral {

    private String jsonLiteral;

    public JsonLiteral(String jsonLiteral) {
        this.jsonLiteral = jsonLiteral;
    }

    public String getJsonLiteral() {
        return jsonLiteral;
    }

}
