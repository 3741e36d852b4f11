/*
 * Paged subobject result typed to attachments; it adds nothing to the generic base.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

public class QaSymphonyAttachmentsResult extends QaSymphonySubobjectsResult<QaSymphonyAttachment> {

}
