package com.dalleria.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWICRProtocol;
import com.dalleria.ksw.RSKSWLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSLicenseCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The check RSKSWLibrary and KeyboardLoader make: a file, then doubleCheckLicense. */
    @Test
    public void refusesAHandMadeLicenceForThisApp() throws Exception {
        File licence = File.createTempFile("kmobile", ".license");
        Files.write(licence.toPath(), Base64.getEncoder().encode(("<LICENSE><LICENSE_INFO licenseType=\"REAL\""
                + " expireDate=\"2999-12-31\"/><LICENSE_SCHEMA appId=\"" + app.getPackageName()
                + "\" options=\"CERT,ICRP,CRPUSH\"/></LICENSE>").getBytes()));
        RSLicenseChecker checker = RSLicenseChecker.getInstance(app);
        assertEquals(RSLicenseChecker.ERR_UNVERIFIED, checker.checkLicenseFile(licence.getPath()));
        assertFalse(checker.doubleCheckLicense());
        assertEquals(RSLicenseChecker.ERR_NO_FILE, checker.checkLicenseFile(licence.getPath() + ".missing"));
    }

    /** RSKSWICRProtocol asks the library without a context: it ends at the refusal (-101), not at a null context. */
    @Test
    public void libraryRefusesWithoutAContext() {
        RSKSWException e = assertThrows(RSKSWException.class, () -> new RSKSWICRProtocol(app, "localhost", 1, null));
        assertEquals(RSLicenseChecker.ERR_NO_FILE, e.errorCode);
        assertNull(RSKSWLibrary.getInstance(null));
    }
}
