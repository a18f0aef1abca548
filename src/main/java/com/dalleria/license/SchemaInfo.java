package com.dalleria.license;

/**
 * The LICENSE_SCHEMA part of a licence: where it may run and what it enables.
 */
public class SchemaInfo {
    final LicenseParser parser;
    public String[] domain;
    public String[] hostId;
    public String[] mac;
    public String[] ip;
    public String[] appId;
    public String[] browser;
    public String[] os;
    public String wasInstanceCount;
    public String cpuCoreCount;
    public String userCount;
    public String deviceCount;
    public String options;

    public SchemaInfo(LicenseParser parser) {
        this.parser = parser;
    }
}
