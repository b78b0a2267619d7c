// Stand-in for Firebase's FirebaseInstanceId: hands out one token made up here, a random UUID
// kept for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    /** The instance. */
    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The token. */
    public String getToken() {
        // Never null here, whereas Firebase's getToken may return null before a token exists.
        return token;
    }
}
