/*
 * Writes a JsonLiteral response body as its raw string, UTF-8 encoded, with no further
 * serialization. The converter only writes: canRead reports false and both read methods throw
 * UnsupportedOperationException. Writing is accepted only for JsonLiteral or a subclass, and only
 * when the media type equals application/json.
 */
package com.selvovo.hub.http;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractGenericHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.lang.Nullable;

public class JsonLiteralHttpMessageConverter extends AbstractGenericHttpMessageConverter<JsonLiteral> {

    @Override
    public boolean canRead(Type type, @Nullable Class<?> contextClass, @Nullable MediaType mediaType) {
        // Reporting false keeps this converter out of request body reading, so the read methods
        // below are not expected to be reached.
        return false;
    }

    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        // MediaType.equals also compares parameters, so application/json;charset=UTF-8 does not
        // match; a null media type gives false too.
        return JsonLiteral.class.isAssignableFrom(clazz) && MediaType.APPLICATION_JSON.equals(mediaType);
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        return ImmutableList.of(MediaType.APPLICATION_JSON);
    }

    @Override
    public JsonLiteral read(Type type, Class<?> contextClass, HttpInputMessage inputMessage) throws IOException,
            HttpMessageNotReadableException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected JsonLiteral readInternal(Class<? extends JsonLiteral> clazz, HttpInputMessage inputMessage)
            throws IOException, HttpMessageNotReadableException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void writeInternal(JsonLiteral jsonLiteral, Type type, HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException {
        OutputStream outputStream = outputMessage.getBody();
        outputStream.write(jsonLiteral.getJsonLiteral().getBytes(Charsets.UTF_8));
        // Closing the body stream ends the response output after the single write.
        outputStream.close();
    }

}
