package com.dalleria.ksw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** File encryption under a seed, as FileCryptActivity drives it: whole files and chunk by chunk. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSKSWFileManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encryptsAndDecryptsUnderTheSeedOnly() throws Exception {
        byte[] plain = new byte[10000];
        Arrays.fill(plain, (byte) 'x');
        File in = folder.newFile("plain");
        File enc = folder.newFile("enc");
        File out = folder.newFile("out");
        Files.write(in.toPath(), plain);
        RSKSWFileManager files = RSKSWFileManager.getInstance(RuntimeEnvironment.getApplication());

        files.setSeed("seed".getBytes());
        assertEquals(0, files.encrypt(in.getPath(), enc.getPath()));
        assertFalse(Arrays.equals(plain, Files.readAllBytes(enc.toPath())));
        assertEquals(0, files.decrypt(enc.getPath(), out.getPath()));
        assertArrayEquals(plain, Files.readAllBytes(out.toPath()));

        files.decryptByLine_Init(enc.getPath());
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        for (byte[] chunk = files.decryptByLine_Update(); chunk != null; chunk = files.decryptByLine_Update()) {
            chunks.write(chunk);
        }
        assertArrayEquals(plain, chunks.toByteArray());

        assertEquals(-8009, files.encrypt(folder.getRoot().getPath() + "/missing", out.getPath()));
        files.setSeed("other".getBytes());
        try {
            files.decrypt(enc.getPath(), out.getPath());
            fail("decrypted under another seed");
        } catch (RSKSWException expected) {
        }
    }
}
