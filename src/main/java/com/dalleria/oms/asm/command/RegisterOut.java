/*
 * Output of a registration: an assertion and its assertion scheme as strings, mapped to and from
 * JSON with Gson.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.tlv.KeyRegistrationRecord;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.EncryptedKeyParser;

public class RegisterOut
{
  private String assertion;
  private String assertionScheme;

  public static RegisterOut fromJson(String json)
    throws Exception
  {
    Gson gson = new GsonBuilder().create();
    try
    {
      return gson.fromJson(json, RegisterOut.class);
    }
    catch (JsonSyntaxException e)
    {
    }
    // Reached only on a JsonSyntaxException. Callers get a plain Exception without the Gson cause,
    // while null or empty input returns null instead.
    throw new Exception(EncryptedKeyParser.decodeString(""));
  }

  public String getAssertion()
  {
    return this.assertion;
  }

  public String getAssertionScheme()
  {
    return this.assertionScheme;
  }

  public void setAssertion(String assertion)
  {
    this.assertion = assertion;
  }

  public void setAssertionScheme(String assertionScheme)
  {
    this.assertionScheme = assertionScheme;
  }

  public String toJson()
  {
    // Gson leaves null fields out by default. An object with only assertionScheme set to "S"
    // therefore serializes to {"assertionScheme":"S"}, and an empty one to {}.
    return new GsonBuilder().create().toJson(this);
  }

  public String toPrettyJson()
  {
    return new GsonBuilder().setPrettyPrinting().create().toJson(this);
  }

  @Override
  public String toString()
  {
    return KeyRegistrationRecord.unscramble("") + this.assertion + EncryptedKeyParser.decodeString("") + this.assertionScheme + KeyRegistrationRecord.unscramble("");
  }
}
