package kr.ac.caldania.kmobile.utils;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * 이 앱의 푸시(FCM) 토큰
 */
public class TokenAttributes {

    public static String getToken(Context context) {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
