// Stand-in for Firebase Instance ID: the served one (firebase-iid) needs the google-services setup (a FirebaseApp
// with this app's project keys) and gets its token from Google Play services, a host absent here. This one hands
// out this app instance's push token, made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
