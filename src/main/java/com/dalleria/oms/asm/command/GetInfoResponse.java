/*
 * Holds a command response whose payload is a GetInfoOut, and turns it to and from JSON with Gson.
 * parse is the entry point for incoming text. toJson and toPrettyJson write back the same fields,
 * including those inherited from ASMResponse, since Gson serializes superclass fields too.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.codec.ByteCodec;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.context.LockStatusContext;

public class GetInfoResponse extends ASMResponse
{
  /**
   * Left null when the JSON has no responseData member, and toString then prints null for it.
   */
  private GetInfoOut responseData;

  public static GetInfoResponse parse(String json)
    throws Exception
  {
    Gson gson = new GsonBuilder().create();
    try
    {
      return gson.fromJson(json, GetInfoResponse.class);
    }
    catch (JsonSyntaxException e)
    {
    }
    // Only malformed JSON reaches this line. A null or empty string makes Gson return null
    // instead. Callers get a plain Exception whose message comes from the helper call, not from
    // the Gson error.
    throw new Exception(LockStatusContext.unscrambleString(""));
  }

  public GetInfoOut getResponseData()
  {
    return this.responseData;
  }

  public void setResponseData(GetInfoOut responseData)
  {
    this.responseData = responseData;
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
    return ByteCodec.decodeString("") + super.toString() + LockStatusContext.unscrambleString("") + this.responseData + ByteCodec.decodeString("");
  }
}
