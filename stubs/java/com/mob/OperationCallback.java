// Stand-in for the Mob SDK (com.mob, not served here): the callback type of MobSDK.submitPolicyGrantResult.
package com.mob;

public abstract class OperationCallback<T> {
    public void onComplete(T data) {
    }

    public void onFailure(Throwable t) {
    }
}
