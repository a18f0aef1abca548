/*
 * Major and minor version numbers as shorts, read from and written to JSON with Gson. The
 * no-argument constructor serves Gson and the setters, and the two-argument one serves direct
 * construction.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.MultiPrecisionModMath;
import com.dalleria.oms.auth.utility.crypto.SocketClient;

public class Version
{
  /**
   * Defaults to 0 when absent from the JSON, so a bare {} parses as version 0.0 rather than
   * failing.
   */
  private short major;
  private short minor;

  public static Version fromJson(String json)
    throws Exception
  {
    Gson gson = new GsonBuilder().create();
    try
    {
      return gson.fromJson(json, Version.class);
    }
    catch (JsonSyntaxException e)
    {
    }
    // Reached for malformed JSON or for a non-numeric major or minor, which Gson reports as
    // JsonSyntaxException.
    throw new Exception(MultiPrecisionModMath.decodeString(""));
  }

  public Version()
  {
  }

  public Version(short major, short minor)
  {
    this.major = major;
    this.minor = minor;
  }

  public short getMajor()
  {
    return this.major;
  }

  public short getMinor()
  {
    return this.minor;
  }

  public void setMajor(short major)
  {
    this.major = major;
  }

  public void setMinor(short minor)
  {
    this.minor = minor;
  }

  public String toJson()
  {
    // Primitive shorts are never null, so both fields are written; new Version((short) 1, (short)
    // 0) gives {"major":1,"minor":0}.
    return new GsonBuilder().create().toJson(this);
  }

  public String toPrettyJson()
  {
    return new GsonBuilder().setPrettyPrinting().create().toJson(this);
  }

  @Override
  public String toString()
  {
    return SocketClient.xorString("") + this.major + MultiPrecisionModMath.decodeString("") + this.minor + SocketClient.xorString("");
  }
}
