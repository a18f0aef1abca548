/*
 * Handles phone actions by opening the system dialer with a given number. Both call and dial read
 * the number at args index 0 and go through dial, which only fills in the dialer and never places
 * the call itself. Failures come back as FSPResult errors.
 */
package com.sz.fspmobile.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;

import org.json.JSONArray;
import org.json.JSONException;

public class PhoneApi extends BaseFSPApi
{
    /**
     * 分发相应的功能method实现
     * @param action 选择的method
     * @param args method中的参数
     * @return  返回的结果集
     */
    @Override
    public FSPResult execute(String action, JSONArray args, String callbackctx)
    {
        try
        {
            /** dial/call phone number */
            if (action.equals("call"))
            {
                String phoneNumber = args.getString(0);
                return this.dial(phoneNumber);
            }
            else if (action.equals("dial"))
            {
                String phoneNumber = args.getString(0);
                return this.dial(phoneNumber);
            }
            else
            {/** Invalid method */
                return new FSPResult(FSPResult.ErrorCode.INVALID_METHOD);
            }
        }
        catch (JSONException ee)
        {
            // JSON parsing failures and all other exceptions both return JSON_ERROR, with the
            // exception message attached.
            logger.writeException("PhoneApi", ee);
            return new FSPResult(FSPResult.ErrorCode.JSON_ERROR, ee.getMessage());
        }
        catch (Exception e)
        {
            logger.writeException("PhoneApi", e);
            return new FSPResult(FSPResult.ErrorCode.JSON_ERROR, e.getMessage());
        }
    }

    /**
     * 拨打电话，跳转到拨打电话界面
     * @param phoneNumber
     * @return  result
     * @throws Exception
     */
    protected FSPResult dial(String phoneNumber)
        throws JSONException, Exception
    {
        // A null or empty number launches nothing and returns OK with the text false. A successful
        // launch returns OK with true.
        if (phoneNumber == null || phoneNumber.equals(""))
        {
            return new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(false));
        }
        else
        {
            Activity act = getActivity();
            // Uri.encode escapes characters such as spaces or # so they survive inside the tel:
            // URI.
            Uri uri = Uri.parse("tel:" + Uri.encode(phoneNumber));
            Intent it = new Intent(Intent.ACTION_DIAL);
            it.setData(uri);
            act.startActivity(it);
            return new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(true));
        }
    }

}
