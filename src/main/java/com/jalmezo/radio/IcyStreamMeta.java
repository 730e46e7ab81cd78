/*
 * Opens an HTTP connection that asks for interleaved metadata, skips the first icy-metaint bytes
 * of audio, reads one metadata block and keeps the StreamTitle found in it. refreshMeta does the
 * network work, and getStreamTitle only returns what the last completed refreshMeta stored.
 */
package com.jalmezo.radio;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the ICY metadata that a Shoutcast or Icecast stream sends between its audio bytes.
 */
public class IcyStreamMeta {

    /**
     * Non-greedy up to the first quote-semicolon pair, with DOTALL so line breaks inside a title
     * still match. For example, StreamTitle='A - B'; yields A - B.
     */
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    private final String streamUrl;
    private String streamTitle = "";

    public IcyStreamMeta(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * Asks the stream for metadata and reads the first block, which follows icy-metaint audio
     * bytes and is its length byte times 16 bytes long. A stream without icy-metaint has no title.
     */
    public void refreshMeta() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(streamUrl).openConnection();
        // Without this request header the server sends plain audio and no icy-metaint header.
        connection.setRequestProperty("Icy-MetaData", "1");
        try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
            String metaint = connection.getHeaderField("icy-metaint");
            String title = "";
            if (metaint != null) {
                in.readFully(new byte[Integer.parseInt(metaint.trim())]);
                // The length byte counts 16-byte units: a byte of 2 gives a 32-byte block, and 0
                // gives an empty block and so an empty title.
                byte[] block = new byte[in.readUnsignedByte() * 16];
                in.readFully(block);
                Matcher matcher = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
                if (matcher.find()) {
                    title = matcher.group(1);
                }
            }
            // Assigned only after the whole block is read, so an IOException or a malformed
            // icy-metaint midway leaves the previous title in place.
            streamTitle = title;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The StreamTitle of the last block read, empty when there is none.
     */
    public String getStreamTitle() throws IOException {
        return streamTitle;
    }
}
