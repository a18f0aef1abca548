/*
 * Carries the array of app registrations returned by a registrations query. fromJson builds it
 * from JSON, and toJson or toPrettyJson write it back. Parsing and setting the array are wrapped
 * in debug logging under a fixed class tag. A parse failure is logged at error level before an
 * Exception is thrown.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.db.AuthenticatorInfoColumns;
import com.dalleria.oms.auth.command.RegisterCmdResp;

import java.util.Arrays;

public class GetRegistrationsOut
{
  /**
   * This field is static, so Gson leaves it out of both parsing and the JSON output.
   */
  private static final String CLASS_NAME = "GetRegistrationsOut";
  /**
   * Null when the JSON has no appRegs member, and Arrays.toString in toString prints that as null.
   */
  private AppRegistration[] appRegs;

  public static GetRegistrationsOut fromJson(String json)
    throws Exception
  {
    OnePassLogger.d("GetRegistrationsOut", RegisterCmdResp.decodeLabel(""), AuthenticatorInfoColumns.unmask(""));
    Gson gson = new GsonBuilder().create();
    try
    {
      GetRegistrationsOut out = gson.fromJson(json, GetRegistrationsOut.class);
      OnePassLogger.d("GetRegistrationsOut", AuthenticatorInfoColumns.unmask(""), RegisterCmdResp.decodeLabel(""));
      return out;
    }
    catch (JsonSyntaxException e)
    {
      // The Gson message is appended to the logged text. The cause therefore stays in the log even
      // though the thrown Exception carries only the helper's message.
      OnePassLogger.e("GetRegistrationsOut", RegisterCmdResp.decodeLabel(""), AuthenticatorInfoColumns.unmask("") + e.getMessage());
      OnePassLogger.d("GetRegistrationsOut", RegisterCmdResp.decodeLabel(""), AuthenticatorInfoColumns.unmask(""));
      throw new Exception(RegisterCmdResp.decodeLabel(""));
    }
  }

  public AppRegistration[] getAppRegs()
  {
    return this.appRegs;
  }

  public void setAppRegs(AppRegistration[] appRegs)
  {
    OnePassLogger.d("GetRegistrationsOut", AuthenticatorInfoColumns.unmask(""), RegisterCmdResp.decodeLabel(""));
    // toString runs before the assignment, so this line logs the array held before the call, for
    // example null on a fresh object.
    OnePassLogger.i("GetRegistrationsOut", AuthenticatorInfoColumns.unmask(""), toString());
    this.appRegs = appRegs;
    OnePassLogger.d("GetRegistrationsOut", RegisterCmdResp.decodeLabel(""), AuthenticatorInfoColumns.unmask(""));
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
    return AuthenticatorInfoColumns.unmask("") + Arrays.toString(this.appRegs) + RegisterCmdResp.decodeLabel("");
  }
}
