/*
 * Response with no fields of its own beyond those inherited from ASMResponse, parsed from and
 * written to JSON with Gson.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.change.DeregisterProcessor;

public class OpenSettingsResponse extends ASMResponse
{
  public static OpenSettingsResponse parse(String json)
    throws Exception
  {
    Gson gson = new GsonBuilder().create();
    try
    {
      return gson.fromJson(json, OpenSettingsResponse.class);
    }
    catch (JsonSyntaxException e)
    {
    }
    // Only malformed JSON reaches this line. A null or empty string makes parse return null rather
    // than throw.
    throw new Exception(Extension.xorString(""));
  }

  @Override
  public String toJson()
  {
    return new GsonBuilder().create().toJson(this);
  }

  @Override
  public String toPrettyJson()
  {
    return new GsonBuilder().setPrettyPrinting().create().toJson(this);
  }

  @Override
  public String toString()
  {
    return DeregisterProcessor.decodeString("") + super.toString() + Extension.xorString("");
  }
}
