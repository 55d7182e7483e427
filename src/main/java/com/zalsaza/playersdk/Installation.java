/*
 * Returns one random UUID string per install: the first call writes it to a file, and every call,
 * the first included, reads the file back.
 */
package com.zalsaza.playersdk;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * An id made once per installation, kept in the file INSTALLATION of the app's files dir.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Synchronized on the class so two first calls in one process cannot each write a different
     * UUID. Any I/O failure on write or read is rethrown unchecked.
     */
    public synchronized static String id(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!installation.exists())
                Files.write(installation.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            return new String(Files.readAllBytes(installation.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
