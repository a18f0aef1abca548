package com.dalleria.license;

import android.content.Context;
import android.util.Xml;

import com.dalleria.license.codec.Base642;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads a licence file (from the app's assets, else as a path) and checks it. The file holds, in
 * Base64, a LICENSE element with LICENSE_INFO, LICENSE_SCHEMA and FEATURE elements whose
 * attributes are the licence fields (lists comma-separated). checkLicenseFile returns 0 or a
 * negative code: -101 no readable file, -202/-203 bad Base64, -301 not a licence.
 * doubleCheckLicense is true only for a loaded licence that names this app and has not expired.
 */
public class RSLicenseChecker extends LicenseParser {
    public static final int ERR_NO_FILE = -101;
    public static final int ERR_FORMAT = -301;

    private static RSLicenseChecker instance = null;
    private Context context;
    private boolean loaded = false;

    public static synchronized RSLicenseChecker getInstance(Context context) {
        if (instance == null) {
            instance = new RSLicenseChecker();
        }
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    public synchronized int checkLicenseFile(String fileName) {
        loaded = false;
        byte[] text = read(fileName);
        if (text == null) {
            return ERR_NO_FILE;
        }
        try {
            byte[] decoded = Base642.decode(new String(text, StandardCharsets.US_ASCII).replaceAll("\\s", ""));
            if (decoded == null) {
                return ERR_FORMAT;
            }
            parse(new String(decoded, StandardCharsets.UTF_8));
        } catch (LicenseException e) {
            return e.getCode();
        }
        loaded = true;
        return 0;
    }

    public synchronized boolean doubleCheckLicense() {
        if (!loaded || schema.appId == null || info.expireDate == null) {
            return false;
        }
        boolean thisApp = false;
        for (String id : schema.appId) {
            thisApp |= context.getPackageName().equals(id);
        }
        String expire = info.expireDate.replaceAll("[^0-9]", "");
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return thisApp && expire.length() >= 8 && expire.substring(0, 8).compareTo(today) >= 0;
    }

    private byte[] read(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        try (InputStream in = open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private InputStream open(String fileName) throws java.io.IOException {
        try {
            return context.getAssets().open(fileName);
        } catch (java.io.IOException e) {
            return new FileInputStream(new File(fileName));
        }
    }

    private void parse(String xml) throws LicenseException {
        LicenseInfo newInfo = new LicenseInfo(this);
        SchemaInfo newSchema = new SchemaInfo(this);
        List<FeatureInfo> newFeatures = new ArrayList<>();
        boolean root = false;
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(xml));
            for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (p.getName()) {
                    case LICENSE:
                        root = true;
                        break;
                    case LICENSE_INFO:
                        newInfo.issuer = p.getAttributeValue(null, "issuer");
                        newInfo.siteCode = p.getAttributeValue(null, "siteCode");
                        newInfo.siteName = p.getAttributeValue(null, "siteName");
                        newInfo.issuedDate = p.getAttributeValue(null, "issuedDate");
                        newInfo.expireDate = p.getAttributeValue(null, "expireDate");
                        newInfo.productName = p.getAttributeValue(null, "productName");
                        newInfo.productVersion = p.getAttributeValue(null, "productVersion");
                        newInfo.licenseType = p.getAttributeValue(null, "licenseType");
                        newInfo.licenseCode = p.getAttributeValue(null, "licenseCode");
                        break;
                    case LICENSE_SCHEMA:
                        newSchema.domain = list(p, "domain");
                        newSchema.hostId = list(p, "hostId");
                        newSchema.mac = list(p, "mac");
                        newSchema.ip = list(p, "ip");
                        newSchema.appId = list(p, "appId");
                        newSchema.browser = list(p, "browser");
                        newSchema.os = list(p, "os");
                        newSchema.wasInstanceCount = p.getAttributeValue(null, "wasInstanceCount");
                        newSchema.cpuCoreCount = p.getAttributeValue(null, "cpuCoreCount");
                        newSchema.userCount = p.getAttributeValue(null, "userCount");
                        newSchema.deviceCount = p.getAttributeValue(null, "deviceCount");
                        newSchema.options = p.getAttributeValue(null, "options");
                        break;
                    case FEATURE:
                        FeatureInfo f = new FeatureInfo();
                        f.featureName = p.getAttributeValue(null, "featureName");
                        f.options = p.getAttributeValue(null, "options");
                        f.appId = list(p, "appId");
                        f.browser = list(p, "browser");
                        f.userCount = p.getAttributeValue(null, "userCount");
                        f.expiredDate = p.getAttributeValue(null, "expiredDate");
                        newFeatures.add(f);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            throw new LicenseException(ERR_FORMAT);
        }
        if (!root) {
            throw new LicenseException(ERR_FORMAT);
        }
        licenseData = xml;
        info = newInfo;
        schema = newSchema;
        features = newFeatures.toArray(new FeatureInfo[0]);
    }

    private static String[] list(XmlPullParser p, String name) {
        String value = p.getAttributeValue(null, name);
        return value == null ? null : value.split(",");
    }
}
