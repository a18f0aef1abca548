package com.sz.fspmobile.api;

import static com.sz.fspmobile.api.Bridge.code;
import static com.sz.fspmobile.api.Bridge.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sz.fspmobile.api.spec.FSPResult.ErrorCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each API class answers a page of the running app through the bridge: the page's prompt goes to
 * the web frame's chrome client, ApiManager finds the class in fsp_apis.xml, and the result comes
 * back as the page's callback. A wrong call comes back as the error the API's code returns.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeApiTest {
    private static final int OK = ErrorCode.OK.ordinal();
    private static final int INVALID_METHOD = ErrorCode.INVALID_METHOD.ordinal();
    private static final int ERROR = ErrorCode.ERROR.ordinal();

    private Bridge page;

    @Before
    public void setUp() throws Exception {
        page = new Bridge();
    }

    @After
    public void tearDown() {
        page.close();
    }

    @Test
    public void unknownApiIsNotFound() {
        assertEquals(ErrorCode.API_NOT_FOUND.ordinal(), code(page.call("NoSuchApi", "run")));
    }

    @Test
    public void appApiSetsAndReadsTheTitle() {
        assertEquals(OK, code(page.call("AppApi", "setTitleText", "Notices")));
        assertEquals("Notices", message(page.call("AppApi", "getTitleText")));
        assertEquals(INVALID_METHOD, code(page.call("AppApi", "fly")));
    }

    @Test
    public void fspmobileAppApiAnswersAppInfoAndUrls() throws Exception {
        JSONObject info = new JSONObject(message(page.call("FSPmobileAppApi", "getAppInfo")));
        assertEquals("kr.ac.caldania.kmobile", info.getString("siteKey"));
        assertEquals("KMOBILE", info.getString("serverID"));
        JSONObject url = new JSONObject(message(page.call("FSPmobileAppApi", "getURL", "/app/notice.html")));
        assertEquals("http://127.0.0.1:18080/app/notice.html", url.getString("URL"));
        assertEquals(ERROR, code(page.call("FSPmobileAppApi", "getURL")));
    }

    @Test
    public void networkApiTellsTheConnection() {
        assertEquals("true", message(page.call("NetworkApi", "isNetworkStatus")));
        assertEquals(ERROR, code(page.call("NetworkApi", "getNetworkStatus")));
    }

    @Test
    public void sharedDataApiKeepsValues() throws Exception {
        assertEquals(OK, code(page.call("SharedDataApi", "setValue", "campus", "north")));
        JSONObject got = new JSONObject(message(page.call("SharedDataApi", "getValues", "campus,gate")));
        assertEquals("north", got.getJSONObject("result").getString("campus"));
        assertEquals("", got.getJSONObject("result").getString("gate"));
        assertEquals(INVALID_METHOD, code(page.call("SharedDataApi", "clear")));
    }

    @Test
    public void databaseApiRunsSql() throws Exception {
        JSONArray sql = new JSONArray().put("create table lecture (name text)").put("insert into lecture values ('Algebra')").put("bad sql");
        JSONObject done = new JSONObject(message(page.call("DatabaseApi", "exec", sql, new JSONObject())));
        assertEquals("[true,true,false]", done.getJSONArray("result").toString());
        JSONObject rows = new JSONObject(message(page.call("DatabaseApi", "query", "select name from lecture", new JSONObject())));
        assertEquals(1, rows.getInt("count"));
        assertTrue(rows.getJSONArray("result").toString().contains("Algebra"));
        assertEquals(ERROR, code(page.call("DatabaseApi", "query", "select 1")));
    }

    @Test
    public void phoneApiOpensTheDialer() {
        assertEquals("true", message(page.call("PhoneApi", "dial", "0531234567")));
        Intent dial = page.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0531234567", dial.getDataString());
        assertEquals(ErrorCode.JSON_ERROR.ordinal(), code(page.call("PhoneApi", "call")));
    }

    @Test
    public void extRunApiStartsWhatFspExtApisNames() {
        assertEquals("true", message(page.call("ExtRunApi", "run", "OnePassActivity")));
        assertEquals("kr.ac.caldania.kmobile.OnePassActivity", page.nextStarted().getComponent().getClassName());
        assertEquals("false", message(page.call("ExtRunApi", "run", "NoSuchApp")));
        assertEquals(INVALID_METHOD, code(page.call("ExtRunApi", "launch")));
    }
}
