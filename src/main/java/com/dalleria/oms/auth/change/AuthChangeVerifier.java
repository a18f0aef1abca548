/*
 * Checks that an authenticator's stored key handles, once re-encrypted under a new key, match
 * entries the ASM database already holds. It returns 0 when every check passes, -1 on a mismatch
 * or error, and -2 when no handle is found. Both public methods open the shared database, unwrap
 * each handle with the original key, re-wrap it with the new key, and ask matchesKey about the
 * Base64URL tag and wrapped value before committing. The database field is set on each call and
 * read by queryKeyHandle, so that helper needs getInstance and open to run first.
 */
package com.dalleria.oms.auth.change;

import android.content.Context;

import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.exception.TlvException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.asm.db.AuthenticatorInfoColumns;
import com.dalleria.oms.asm.db.AuthenticatorInfo2;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.utility.RawKeyHandle;
import com.dalleria.oms.bioserver.context.ContextStrings;

import java.util.ArrayList;
import java.util.Arrays;

public class AuthChangeVerifier
{
  private static final String TAG = "Auth_Change";
  /**
   * Reassigned from AsmDbHelper.getInstance on every public call and closed in that call's finally
   * block.
   */
  AsmDbHelper database;
  
  public int verifyKeyByIndex(Context ctx, byte[] orgCiphKey, byte[] newCiphKey, byte authIdx)
  {
    OnePassLogger.d(TAG, ContextStrings.decode(""), AuthenticatorInfoColumns.unmask(""));
    
    OnePassLogger
      .i(TAG, ContextStrings.decode(""), new StringBuilder().append(AuthenticatorInfoColumns.unmask("")).append(authIdx).toString());
    
    // Widening a byte to short keeps its sign, so an index byte of 0x80 becomes -128, not 128.
    short parseIdx = (short)authIdx;
    this.database = AsmDbHelper.getInstance(ctx);
    try
    {
      this.database.open();
      
      AuthenticatorInfo2 authInfo = this.database.getAuthenticatorInfo(parseIdx);
      
      // Handles are looked up through the authenticator's getTcDisplay value and decoded from
      // Base64URL. When the query yields none, toByteArrays returns null, reading its length
      // throws, and the outer catch returns -1.
      byte[][] keyHandleArr = toByteArrays(this.database.queryKeyHandles(authInfo.getTcDisplay()));
      
      ArrayList<RawKeyHandle> olds = new ArrayList();
      for (int i = 0; i < keyHandleArr.length; i++) {
        try
        {
          // A handle that fails to unwrap under orgCiphKey throws TlvException, is logged and left
          // out, so only handles that decode with the original key are checked below.
          RawKeyHandle old = RawKeyHandle.unwrap(orgCiphKey, keyHandleArr[i]);
          olds.add(old);
        }
        catch (TlvException e)
        {
          OnePassLogger.e(TAG,
                          ContextStrings.decode(""),
                          new StringBuilder().append(AuthenticatorInfoColumns.unmask("")).append(e.getMessage()).toString());
        }
      }
      for (int i = 0; i < olds.size(); i++)
      {
        // Id, blob, nonce and tag are copied into a fresh handle, so wrap is called on an object
        // separate from the entry kept in olds.
        RawKeyHandle curr = new RawKeyHandle();
        curr.setKeyHandleId(((RawKeyHandle)olds.get(i)).getKeyHandleId());
        curr.setKeyBlob(((RawKeyHandle)olds.get(i)).getKeyBlob());
        curr.setNonce(((RawKeyHandle)olds.get(i)).getNonce());
        curr.setTag(((RawKeyHandle)olds.get(i)).getTag());
        try
        {
          String encKeyCurrKey = Base64URLHelper.toText(curr.wrap(newCiphKey));
          
          String encTag = Base64URLHelper.toText(curr.getTag());
          // The first pair that matchesKey rejects ends the method with -1 before commit; the
          // finally block still closes the database.
          if (true != this.database.matchesKey(encTag, encKeyCurrKey))
          {
            OnePassLogger.e(TAG,
                            ContextStrings.decode(""),
                            new StringBuilder().append(AuthenticatorInfoColumns.unmask("")).append(i)
                                               .append(ContextStrings.decode("")).toString());
            
            OnePassLogger.d(TAG, AuthenticatorInfoColumns.unmask(""), ContextStrings.decode(""));
            
            return -1;
          }
        }
        catch (TlvException e)
        {
          OnePassLogger.e(TAG,
                          AuthenticatorInfoColumns.unmask(""),
                          new StringBuilder().append(ContextStrings.decode("")).append(e.getMessage()).toString());
        }
      }
      this.database.commit();
    }
    catch (Exception e)
    {
      OnePassLogger.e(TAG,
                      AuthenticatorInfoColumns.unmask(""),
                      new StringBuilder().append(ContextStrings.decode("")).append(e.getMessage()).toString());
      return -1;
    }
    finally
    {
      this.database.close();
    }
    OnePassLogger.d(TAG, AuthenticatorInfoColumns.unmask(""), ContextStrings.decode(""));
    
    return 0;
  }
  
  /**
   * Works like verifyKeyByIndex but finds the authenticator by AAID and the handle through the
   * caller, persona and application IDs. It checks only unwrapped handles whose tag equals the
   * decoded appAppID.
   */
  public int verifyKeyByAaid(Context ctx, byte[] orgCiphKey, byte[] newCiphKey, String aaid, String appAppID)
  {
    OnePassLogger.d(TAG, AuthenticatorInfoColumns.unmask(""), ContextStrings.decode(""));
    OnePassLogger.i(TAG, AuthenticatorInfoColumns.unmask(""), new StringBuilder().append(ContextStrings.decode("")).append(aaid).toString());
    
    OnePassLogger.i(TAG,
                    AuthenticatorInfoColumns.unmask(""),
                    new StringBuilder().append(ContextStrings.decode("")).append(appAppID).toString());
    
    this.database = AsmDbHelper.getInstance(ctx);
    try
    {
      this.database.open();
      
      AuthenticatorInfo2 authinfo = this.database.getAuthenticatorInfo(aaid);
      this.database.queryKeyHandles(authinfo.getTcDisplay());
      
      // Null here means the caller ID, persona ID or stored handle is missing, and that is
      // reported as -2 rather than -1.
      byte[][] keyHandle = queryKeyHandle(aaid, appAppID, ctx);
      if (keyHandle == null)
      {
        OnePassLogger.w(TAG,
                        AuthenticatorInfoColumns.unmask(""),
                        ContextStrings.decode(""));
        OnePassLogger.d(TAG, AuthenticatorInfoColumns.unmask(""), ContextStrings.decode(""));
        
        return -2;
      }
      ArrayList<RawKeyHandle> olds = new ArrayList();
      for (int i = 0; i < keyHandle.length; i++) {
        try
        {
          RawKeyHandle old = RawKeyHandle.unwrap(orgCiphKey, keyHandle[i]);
          olds.add(old);
        }
        catch (TlvException e)
        {
          OnePassLogger.e(TAG,
                          AuthenticatorInfoColumns.unmask(""),
                          new StringBuilder().append(ContextStrings.decode("")).append(e.getMessage()).toString());
        }
      }
      // -2 also covers a handle that exists but does not unwrap with orgCiphKey.
      if (0 >= olds.size())
      {
        OnePassLogger.w(TAG,
                        AuthenticatorInfoColumns.unmask(""),
                        ContextStrings.decode(""));
        OnePassLogger.d(TAG, AuthenticatorInfoColumns.unmask(""), ContextStrings.decode(""));
        
        return -2;
      }
      // appAppID is decoded from Base64URL so it can be compared byte for byte with each tag.
      // Handles with another tag are skipped, and if none match, the method still commits and
      // returns 0.
      byte[] byte_AppID = Base64URLHelper.toBytes(appAppID);
      for (int i = 0; i < olds.size(); i++) {
        if (Arrays.equals(((RawKeyHandle)olds.get(i)).getTag(), byte_AppID))
        {
          RawKeyHandle curr = new RawKeyHandle();
          curr.setKeyHandleId(((RawKeyHandle)olds.get(i)).getKeyHandleId());
          curr.setKeyBlob(((RawKeyHandle)olds.get(i)).getKeyBlob());
          curr.setNonce(((RawKeyHandle)olds.get(i)).getNonce());
          curr.setTag(((RawKeyHandle)olds.get(i)).getTag());
          try
          {
            String encKeyCurrKey = Base64URLHelper.toText(curr.wrap(newCiphKey));
            
            String encTag = Base64URLHelper.toText(curr.getTag());
            if (true != this.database.matchesKey(encTag, encKeyCurrKey))
            {
              OnePassLogger.e(TAG,
                              AuthenticatorInfoColumns.unmask(""),
                              new StringBuilder().append(ContextStrings.decode("")).append(i)
                                                 .append(AuthenticatorInfoColumns.unmask("")).toString());
              
              OnePassLogger.d(TAG, ContextStrings.decode(""), AuthenticatorInfoColumns.unmask(""));
              
              return -1;
            }
          }
          catch (TlvException e)
          {
            OnePassLogger.e(TAG,
                            ContextStrings.decode(""),
                            new StringBuilder().append(AuthenticatorInfoColumns.unmask("")).append(e.getMessage())
                                               .toString());
          }
        }
      }
      this.database.commit();
    }
    catch (Exception e)
    {
      OnePassLogger.e(TAG,
                      ContextStrings.decode(""),
                      new StringBuilder().append(AuthenticatorInfoColumns.unmask("")).append(e.getMessage())
                                         .toString());
      return -1;
    }
    finally
    {
      this.database.close();
    }
    OnePassLogger.d(TAG, ContextStrings.decode(""), AuthenticatorInfoColumns.unmask(""));
    
    return 0;
  }
  
  /**
   * Decodes each Base64URL string in order; an empty input array gives null instead of a
   * zero-length array.
   */
  private byte[][] toByteArrays(String[] input)
  {
    int keyHandleCount = input.length;
    if (0 == keyHandleCount) {
      return null;
    }
    byte[][] temp = new byte[keyHandleCount][];
    for (int k = 0; k < keyHandleCount; k++) {
      temp[k] = Base64URLHelper.toBytes(input[k]);
    }
    return temp;
  }
  
  /**
   * Builds the lookup from the caller ID and persona ID, both Base64URL-encoded to match the
   * stored text, plus aaid and appAppID. It returns null at the first missing piece and otherwise
   * a one-element array.
   */
  private byte[][] queryKeyHandle(String aaid, String appAppID, Context ctx)
  {
    byte[] callerID = ASMUtility.getCallerID(ctx);
    if (callerID == null) {
      return null;
    }
    String strCallerID = Base64URLHelper.toText(callerID);
    byte[] personaIdx = ASMUtility.getPersonaId(ctx);
    if (personaIdx == null) {
      return null;
    }
    String strPersonaIdx = Base64URLHelper.toText(personaIdx);
    
    ArrayList<byte[]> list = new ArrayList();
    
    String handle = this.database.findKeyHandle(aaid, strCallerID, strPersonaIdx, appAppID);
    if (handle == null) {
      return null;
    }
    list.add(Base64URLHelper.toBytes(handle));
    
    byte[][] outByteArr = new byte[1][];
    // toArray fills outByteArr itself because the list's single element fits an array of length
    // one.
    list.toArray(outByteArr);
    return outByteArr;
  }
}
