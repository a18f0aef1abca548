package kr.co.quavilor.mcardsdk.serverapi.data;

/**
 * The part of every response that ApiModule reads itself.
 */
public class CommonResult {
    public CommunicationBody.Result result;
}
