package app.analytics;

import collector.CollectorServer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The collector replacement shared by every test of this JVM (the analytics client is built once),
 * and the media the player tests stream.
 */
public final class Servers {

    private static CollectorServer collector;

    /**
     * Starts the collector on first use and points the analytics collector URL at it.
     */
    public static synchronized CollectorServer collector() throws IOException {
        if (collector == null) {
            collector = new CollectorServer();
            System.setProperty("analytics.collector.url", collector.getBaseUrl());
        }
        return collector;
    }

    /**
     * Writes an MP3 stream of silent 128 kbit/s 44.1 kHz mono frames. No decoder is registered for
     * it here, so the player keeps time by its own clock rather than by an audio output.
     */
    public static void writeMp3(Path file, int seconds) throws IOException {
        // MP3 frames hold 1152 samples, so 3 seconds give 132300 / 1152 = 114 frames of 417 bytes,
        // 47538 bytes in all.
        int frames = seconds * 44100 / 1152;
        ByteBuffer mp3 = ByteBuffer.allocate(frames * 417);
        for (int i = 0; i < frames; i++) {
            mp3.put(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0}).put(new byte[413]);
        }
        Files.write(file, mp3.array());
    }
}
