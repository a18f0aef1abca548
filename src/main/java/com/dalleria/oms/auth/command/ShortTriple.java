/*
 * Holds three mutable short values, major, minor and patch, set by the full constructor or the
 * setters and read back through the getters.
 */
package com.dalleria.oms.auth.command;

import com.dalleria.oms.auth.utility.crypto.LogStrings;
import com.dalleria.oms.bioserver.context.BioContextStrings;

public class ShortTriple {

    private short major;
    private short minor;
    private short patch;

    public ShortTriple(short major, short minor, short patch) {
        super();
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Leaves all three values at 0 until the setters run.
     */
    public ShortTriple() {
    }

    public short getPatch() {
        return this.patch;
    }

    public short getMinor() {
        return this.minor;
    }

    public short getMajor() {
        return this.major;
    }

    public void setPatch(short v) {
        this.patch = v;
    }

    public void setMinor(short v) {
        this.minor = v;
    }

    public void setMajor(short v) {
        this.major = v;
    }

    @Override
    public String toString() {
        // Prints major, minor and patch in that order, with a label before each and one at the
        // end, alternating between BioContextStrings and LogStrings decodes.
        return BioContextStrings.decode("") + this.major + LogStrings.decode("") + this.minor + BioContextStrings.decode("") + this.patch + LogStrings.decode("");
    }
}
