/*
 * Writes an attachment carried in an Integrity web-service response into a content sink. process
 * first rejects unsuccessful responses, then picks a path from the Content-Type header. A
 * multipart/related body is parsed as MIME, and the first part matching the configured MIME type
 * is copied as it is. Any other body is read as SOAP XML, and the text of each Attachment element
 * is Base64-decoded into the sink. IO failures on either path are wrapped in ConnectorException.
 */
package com.selvovo.connector.ptc.integrity.soap;

import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.xml.XmlDeserializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.bind.DatatypeConverter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.XMLEvent;

/**
 * The IntegrityAttachmentResponseProcessor provides the Integrity specific SOAP handling for attachment responses.
 * 
 * 
 */
public class IntegrityAttachmentResponseProcessor extends ResponseProcessor {

    /**
     * The MIME type a multipart body part must match to be taken as the attachment; the plain XML
     * path does not use it.
     */
    private final String mimeType;

    public IntegrityAttachmentResponseProcessor(String mimeType) {
        super(new XmlDeserializer());
        this.mimeType = mimeType;
    }

    public void process(RestResponse<?> response, InputStream inputStream, ContentSink contentSink) {
        if (!isSuccessful(response)) {
            // The body is decoded as UTF-8 for the error the base class builds, and nothing is
            // written to the sink.
            throw createUnsuccessfulException(response, new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        }

        try {
            String contentType = response.getHeader("Content-Type");
            // The match needs the trailing semicolon, so a bare multipart/related header without
            // parameters takes the XML path. The full header is passed on because its boundary
            // parameter is what lets MIME parsing split the parts.
            if (contentType != null && contentType.contains("multipart/related;")) {
                streamMultipartRelatedSoapPayloadIntoContentSink(Strings.nullToEmpty(response.getHeader("Content-Type")),
                        inputStream, contentSink);
            } else {
                streamSoapPayloadIntoContentSink(inputStream, contentSink);
            }
        } catch (IOException e) {
            throw new ConnectorException("Error while processing response stream.", e);
        }
    }

    /**
     * Reads to the end of the stream. Only local names are compared, so an Attachment start tag in
     * any namespace triggers one decode-and-write, and several such elements open the sink several
     * times.
     */
    private void streamSoapPayloadIntoContentSink(InputStream inputStream, ContentSink contentSink) throws IOException {

        String attachmentXmlTag = "Attachment";

        try {
            XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
            // the response is untrusted input: no DTDs or external entities
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLEventReader xmlEventReader = xmlInputFactory.createXMLEventReader(inputStream);

            while (xmlEventReader.hasNext()) {

                XMLEvent xmlEvent = xmlEventReader.nextEvent();

                if (xmlEvent.isStartElement()) {
                    if (xmlEvent.asStartElement().getName().getLocalPart().equals(attachmentXmlTag)) {
                        streamNextEventAsBase64StringIntoContentSink(contentSink, xmlEventReader);
                    }
                }
            }
        } catch (XMLStreamException e) {
            throw new ConnectorException("Error while processing xml soap response.", e);
        }
    }

    /**
     * Precondition: the reader sits just after an Attachment start tag. Text must follow at once,
     * so an empty element or a leading child element fails with IllegalStateException.
     */
    private void streamNextEventAsBase64StringIntoContentSink(ContentSink contentSink, XMLEventReader xmlEventReader)
            throws IOException, XMLStreamException {
        XMLEvent xmlEvent = xmlEventReader.nextEvent();

        if (!xmlEvent.isCharacters()) {
            throw new IllegalStateException("Xml section is not a character section at location: "
                    + xmlEvent.getLocation());
        }

        StringBuilder data = new StringBuilder();
        // A parser may split one text node into several character events, so they are joined
        // before decoding; the loop also consumes the first non-character event, normally the
        // closing tag.
        while (xmlEvent.isCharacters()) {
            Characters sectionCharacters = xmlEvent.asCharacters();
            data.append(sectionCharacters.getData());
            xmlEvent = xmlEventReader.nextEvent();
        }

        try (OutputStream outStream = contentSink.openStream()) {
            // The sink stream is already open when decoding runs, and the try closes it even if
            // copying fails; the whole Base64 text and its decoded bytes are held in memory.
            ByteArrayInputStream inStream = new ByteArrayInputStream(DatatypeConverter.parseBase64Binary(data
                    .toString()));
            ByteStreams.copy(inStream, outStream);
        }
    }

    private void streamMultipartRelatedSoapPayloadIntoContentSink(String contentType, InputStream inputStream,
            ContentSink contentSink) throws IOException {
        try {
            // ByteArrayDataSource reads the entire response into memory before any part is
            // examined.
            ByteArrayDataSource datasource = new ByteArrayDataSource(inputStream, contentType);
            MimeMultipart multipart = new MimeMultipart(datasource);
            int count = multipart.getCount();

            for (int i = 0; i < count; i++) {
                BodyPart bodyPart = multipart.getBodyPart(i);
                // Only the first matching part is written before the method returns; if no part
                // matches, the sink is never opened and no error is raised.
                if (bodyPart.isMimeType(mimeType)) {
                    streamAttachmentData(bodyPart.getDataHandler(), contentSink);
                    return;
                }
            }

        } catch (MessagingException e) {
            throw new ConnectorException("Error while processing mime multipart response.", e);
        }
    }

    /**
     * An IOException from opening or copying becomes a ConnectorException here, so the caller's
     * IOException handler never sees it; both streams are closed either way.
     */
    private void streamAttachmentData(DataHandler dataHandler, ContentSink contentSink) {
        // stream the dataHandler input stream to the content sink output stream
        try (InputStream input = dataHandler.getInputStream(); OutputStream out = contentSink.openStream();) {
            ByteStreams.copy(input, out);
        } catch (IOException e) {
            throw new ConnectorException("Error while processing response stream.", e);
        }
    }
}
