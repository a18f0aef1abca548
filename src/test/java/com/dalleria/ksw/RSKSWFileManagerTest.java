package com.dalleria.ksw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** File encryption under a seed, as FileCryptActivity drives it: refused while the licence is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSKSWFileManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encryptionIsRefusedWithoutALicence() throws Exception {
        File in = folder.newFile("plain");
        File enc = folder.newFile("enc");
        Files.write(in.toPath(), "secret".getBytes());
        RSKSWFileManager files = RSKSWFileManager.getInstance(RuntimeEnvironment.getApplication());
        files.setSeed("seed".getBytes());
        try {
            files.encrypt(in.getPath(), enc.getPath());
            fail("encrypted without a licence");
        } catch (RSKSWException refused) {
            assertEquals(-101, refused.errorCode);
        }
        assertEquals(0, enc.length());
    }
}
