package com.dalleria.license;

/**
 * Text of a licence server's answer.
 */
public class ServerResponse {
    public String content;
}
