package com.ralviria.earnmoney;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;

/**
 * Gives URL.getContent() Android's answer for images, the response stream, where the JVM would
 * hand back an AWT image source (GCMNotificationIntentService reads the push picture this way).
 */
public class AndroidContentHandlers implements ContentHandlerFactory {
    @Override
    public ContentHandler createContentHandler(String mimetype) {
        if (!mimetype.startsWith("image/")) {
            return null;
        }
        return new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                return connection.getInputStream();
            }
        };
    }
}
