// Stand-in for Firebase instance id's InstanceIdResult (com.google.firebase.iid): what
// FirebaseInstanceId.getInstanceId() resolves to.
package com.google.firebase.iid;

/**
 * Unlike Firebase's, this declares no getId().
 */
public interface InstanceIdResult {

    /** The token the push service delivers messages to. */
    String getToken();
}
