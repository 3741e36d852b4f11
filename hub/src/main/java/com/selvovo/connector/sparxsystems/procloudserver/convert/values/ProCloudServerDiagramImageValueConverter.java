/*
 * Turns a diagram image description into rich text. The Base64 image is wrapped in a data URI and
 * written as the only image of a document in the server's HTML language.
 */
package com.selvovo.connector.sparxsystems.procloudserver.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.sparxsystems.procloudserver.ProCloudServerHtmlLanguage;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerDiagramImageDescription;

import java.io.StringWriter;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.ImageAttributes;

public class ProCloudServerDiagramImageValueConverter implements
        ToEntityValueConverter<ProCloudServerDiagramImageDescription, RichText> {

    @Override
    @Nullable
    public RichText toEntityValue(Entity entity, Field<RichText> field,
            ProCloudServerDiagramImageDescription value) {
        ProCloudServerHtmlLanguage language = new ProCloudServerHtmlLanguage();
        StringWriter writer = new StringWriter();
        DocumentBuilder builder = language.createDocumentBuilder(writer);
        builder.beginDocument();
        String imageBase64 = value.image();
        // The Base64 text is appended unchanged after the fixed prefix, so a value of "AAAA" gives
        // "data:img/png;base64,AAAA".
        String content = "data:img/png;base64," + imageBase64;
        builder.image(new ImageAttributes(), content);
        builder.endDocument();
        // The writer is read only after endDocument, once the document builder has finished
        // writing the document.
        return RichText.create(writer.toString(),
                ProCloudServerHtmlLanguage.PRO_CLOUD_SERVER_HTML_TYPE);
    }

}
