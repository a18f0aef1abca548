/*
 * Holds one transaction item: a content type, its content, and PNG display characteristics for
 * showing it. It is created either through the constructors or from JSON by Gson. Gson parses and
 * writes the nested descriptor as part of the same object tree, so its fields follow the same JSON
 * rules.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.codec.ByteCodec;
import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.db.AuthenticatorInfo2;

public class Transaction
{
  private String contentType;
  private String content;
  private DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics;

  public static Transaction fromJson(String json)
    throws Exception
  {
    Gson gson = new GsonBuilder().create();
    try
    {
      // Gson fills the fields directly, so a member missing from the JSON stays null rather than
      // causing a failure.
      return gson.fromJson(json, Transaction.class);
    }
    catch (JsonSyntaxException e)
    {
    }
    // Malformed input ends here with a plain Exception. Null or empty input has already made
    // gson.fromJson return null.
    throw new Exception(AuthenticatorInfo2.unmask(""));
  }

  public Transaction()
  {
  }

  /**
   * Stores the three references as given, with no null checks, so any of them may be null.
   */
  public Transaction(String contentType, String content, DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics)
  {
    this.contentType = contentType;
    this.content = content;
    this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
  }

  public String getContent()
  {
    return this.content;
  }

  public String getContentType()
  {
    return this.contentType;
  }

  public DisplayPNGCharacteristicsDescriptor getTcDisplayPNGCharacteristics()
  {
    return this.tcDisplayPNGCharacteristics;
  }

  public void setContent(String content)
  {
    this.content = content;
  }

  public void setContentType(String contentType)
  {
    this.contentType = contentType;
  }

  public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics)
  {
    this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
  }

  public String toJson()
  {
    // Null fields, such as a descriptor never set, are left out of the output because Gson omits
    // nulls by default.
    return new GsonBuilder().create().toJson(this);
  }

  public String toPrettyJson()
  {
    return new GsonBuilder().setPrettyPrinting().create().toJson(this);
  }

  @Override
  public String toString()
  {
    return AuthenticatorInfo2.unmask("") + this.contentType + ByteCodec.decodeString("") + this.content + AuthenticatorInfo2.unmask("") + this.tcDisplayPNGCharacteristics + ByteCodec.decodeString("");
  }
}
