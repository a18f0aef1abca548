/*
 * Input for a registration request: Gson reads it from JSON into app ID, attestation type, final
 * challenge and username, and toJson or toPrettyJson write it back out. The getters and setters
 * give plain field access with no checks.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.db.RegisterInfoColumns;
import com.dalleria.oms.auth.db.PngHeaderReader;

public class RegisterIn
{
  private String appID;
  /**
   * A short, so the JSON must give a whole number here. A missing member leaves it at 0. A
   * non-numeric value makes Gson throw JsonSyntaxException, which fromJson turns into its own
   * Exception.
   */
  private short attestationType;
  private String finalChallenge;
  private String username;

  public static RegisterIn fromJson(String json)
    throws Exception
  {
    Gson gson = new GsonBuilder().create();
    try
    {
      return gson.fromJson(json, RegisterIn.class);
    }
    catch (JsonSyntaxException e)
    {
    }
    // Only reached for malformed JSON. A null or empty string makes fromJson return null rather
    // than throw.
    throw new Exception(PngHeaderReader.xorDecode(""));
  }

  public String getAppID()
  {
    return this.appID;
  }

  public short getAttestationType()
  {
    return this.attestationType;
  }

  public String getFinalChallenge()
  {
    return this.finalChallenge;
  }

  public String getUsername()
  {
    return this.username;
  }

  public void setAppID(String appID)
  {
    this.appID = appID;
  }

  public void setAttestationType(short attestationType)
  {
    this.attestationType = attestationType;
  }

  public void setFinalChallenge(String finalChallenge)
  {
    this.finalChallenge = finalChallenge;
  }

  public void setUsername(String username)
  {
    this.username = username;
  }

  public String toJson()
  {
    return new GsonBuilder().create().toJson(this);
  }

  public String toPrettyJson()
  {
    return new GsonBuilder().setPrettyPrinting().create().toJson(this);
  }

  @Override
  public String toString()
  {
    // Prints the fields in the order appID, username, attestationType, finalChallenge, which is
    // not their declaration order.
    return RegisterInfoColumns.unmask("") + this.appID + PngHeaderReader.xorDecode("") + this.username + RegisterInfoColumns.unmask("") + this.attestationType + PngHeaderReader.xorDecode("") + this.finalChallenge + RegisterInfoColumns.unmask("");
  }
}
