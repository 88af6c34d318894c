/*
 * A small stand-in for FirebaseMessaging of Firebase Cloud Messaging
 * (com.google.firebase:firebase-messaging), written from the app's calls. The push service can't be
 * reached here, so getToken() gives an already completed Task (the served play-services-tasks)
 * with a token made once and kept for this install (this process).
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/** Hands out this install's push token. */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** A completed, successful Task with the install's token (the same on every call). */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
