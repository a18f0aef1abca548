/*
 * Holds a byte payload and four numeric fields, with no checks between them. In particular, length
 * is set on its own and is never derived from payload.length. toString lists payload, length,
 * height, width and depth in that order, with separators taken alternately from two helper
 * classes.
 */
package com.dalleria.oms.auth.db;

import com.dalleria.oms.asm.db.RegisterInfoColumns;
import com.dalleria.oms.auth.utility.crypto.ElementParser;

import java.util.Arrays;

public class ExtensionData {
    private byte[] payload;
    private short depth;
    private short width;
    private short height;
    private int length;

    /**
     * Returns the stored array itself, so changes made through it alter this object.
     */
    public byte[] getPayload() { return payload; }
    public short getDepth() {
        return depth;
    }
    public short getWidth() {
        return width;
    }
    public short getHeight() {
        return height;
    }
    public int getLength() {
        return length;
    }

    public void setPayload(byte[] payload) { this.payload = payload; }
    /**
     * The short setters take any value, including negatives; nothing here limits the range.
     */
    public void setDepth(short depth) {
        this.depth = depth;
    }
    public void setWidth(short width) {
        this.width = width;
    }
    public void setHeight(short height) {
        this.height = height;
    }
    public void setLength(int length) {
        this.length = length;
    }

    @Override
    public String toString() {
        return RegisterInfoColumns.unmask("") +
            Arrays.toString(payload) + ElementParser.xorDecode("") +
            length + RegisterInfoColumns.unmask("") +
            height + ElementParser.xorDecode("") +
            width + RegisterInfoColumns.unmask("") +
            depth + ElementParser.xorDecode("");
    }
}
