/*
 * Declares the server calls as a Retrofit interface: Retrofit builds the implementation, and each
 * method returns a Call that does nothing until it is executed or enqueued. Every endpoint is a
 * POST whose request body and reply share the Data envelope. T is the call's own Req type and R is
 * a Gson JsonObject, so response fields arrive unparsed.
 */
package kr.co.quavilor.mcardsdk.serverapi;

import com.google.gson.JsonObject;

import kr.co.quavilor.mcardsdk.serverapi.data.Data;
import kr.co.quavilor.mcardsdk.serverapi.data.accept_terms.AcceptTermsReq;
import kr.co.quavilor.mcardsdk.serverapi.data.card_issue.CardIssueReq;
import kr.co.quavilor.mcardsdk.serverapi.data.card_list.CardListReq;
import kr.co.quavilor.mcardsdk.serverapi.data.card_valid_check.CardValidCheckReq;
import kr.co.quavilor.mcardsdk.serverapi.data.sms_num_request.SmsNumRequestReq;
import kr.co.quavilor.mcardsdk.serverapi.data.sms_verify.SmsVerifyReq;
import kr.co.quavilor.mcardsdk.serverapi.data.uid_request.UidRequestReq;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {
    /**
     * The paths begin with a slash, so Retrofit resolves them against the host root of the base
     * URL and drops any path the base URL itself carries.
     */
    @POST("/adtms/sdk/uidRequest")
    Call<Data<UidRequestReq, JsonObject>> postUidRequest(@Body Data<UidRequestReq, JsonObject> data);

    @POST("/adtms/sdk/cardValidCheck")
    Call<Data<CardValidCheckReq, JsonObject>> postCardValidCheck(@Body Data<CardValidCheckReq, JsonObject> data);

    @POST("/adtms/sdk/acceptTerms")
    Call<Data<AcceptTermsReq, JsonObject>> postAcceptTerms(@Body Data<AcceptTermsReq, JsonObject> data);

    @POST("/adtms/sdk/smsNumRequest")
    Call<Data<SmsNumRequestReq, JsonObject>> postSmsNumRequest(@Body Data<SmsNumRequestReq, JsonObject> data);

    @POST("/adtms/sdk/smsVerify")
    Call<Data<SmsVerifyReq, JsonObject>> postSmsVerify(@Body Data<SmsVerifyReq, JsonObject> data);

    @POST("/adtms/sdk/cardIssue")
    Call<Data<CardIssueReq, JsonObject>> postCardIssue(@Body Data<CardIssueReq, JsonObject> data);

    @POST("/adtms/sdk/cardList")
    Call<Data<CardListReq, JsonObject>> postCardListRequest(@Body Data<CardListReq, JsonObject> data);
}
