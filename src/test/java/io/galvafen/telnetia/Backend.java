package io.galvafen.telnetia;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;

/**
 * Starts the stand-in backend (stubs/server) once per test JVM, on port 80 of 127.0.0.1 with a fresh
 * data folder; stubs/hosts (-Djdk.net.hosts.file) points the app's host names at it.
 */
public final class Backend {

    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            File data = Files.createTempDirectory("backend").toFile();
            backend.BackendServer.main(new String[]{"--data", data.getPath(), "--catalogue", "stubs/server/catalogue.json"});
        } catch (BindException alreadyRunning) {
            // a server started by an earlier sandbox of this JVM answers
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        started = true;
    }
}
