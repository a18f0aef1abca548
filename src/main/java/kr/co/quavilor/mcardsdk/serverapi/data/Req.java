package kr.co.quavilor.mcardsdk.serverapi.data;

/**
 * Marker of the request objects a Data envelope carries.
 */
public interface Req {
}
