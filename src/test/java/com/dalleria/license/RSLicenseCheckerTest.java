package com.dalleria.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSLicenseCheckerTest {
    @Test
    public void refusesWithoutALicenceFile() {
        RSLicenseChecker checker = RSLicenseChecker.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(RSLicenseChecker.ERR_NO_FILE, checker.checkLicenseFile("kmobile.license"));
        assertEquals(RSLicenseChecker.ERR_NO_FILE, checker.checkLicenseFile(""));
        assertFalse(checker.doubleCheckLicense());
    }

    @Test
    public void refusesAFileThatIsNoLicence() throws Exception {
        RSLicenseChecker checker = RSLicenseChecker.getInstance(RuntimeEnvironment.getApplication());
        File notBase64 = File.createTempFile("lic", ".txt");
        Files.write(notBase64.toPath(), "abc".getBytes());
        assertEquals(-202, checker.checkLicenseFile(notBase64.getPath()));
        File notXml = File.createTempFile("lic", ".txt");
        Files.write(notXml.toPath(), "aGVsbG8gd29ybGQ=".getBytes());
        assertEquals(RSLicenseChecker.ERR_FORMAT, checker.checkLicenseFile(notXml.getPath()));
        assertFalse(checker.doubleCheckLicense());
    }
}
