/*
 * Paged subobject result typed to comments; it adds nothing to the generic base.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

public class QaSymphonyCommentsResult extends QaSymphonySubobjectsResult<QaSymphonyComment> {

}
