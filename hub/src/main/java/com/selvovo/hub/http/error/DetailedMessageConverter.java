/*
 * Turns a detailed rich-text error message into an HTML string. HostedMessageTransformer first
 * adjusts it for hosted deployments, then RichTextTransforms renders the HTML.
 */
package com.selvovo.hub.http.error;

import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.richtext.RichTextTransforms;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DetailedMessageConverter {

    private final HostedMessageTransformer hostedMessageTransformer;

    @Inject
    DetailedMessageConverter(HostedMessageTransformer hostedMessageTransformer) {
        this.hostedMessageTransformer = hostedMessageTransformer;
    }

    public String convertToHtml(RichText detailedMessageRichText) {

        return RichTextTransforms
                .convertToHtml(hostedMessageTransformer.modifyDetailedMessageForHostedDeployment(detailedMessageRichText))
                .getContent();
    }
}
