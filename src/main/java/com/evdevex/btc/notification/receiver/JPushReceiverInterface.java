/*
 * A one-method callback interface: implementers receive a result as an org.json JSONObject.
 */
package com.evdevex.btc.notification.receiver;

import org.json.JSONObject;

public interface JPushReceiverInterface {
    void onNotificationResult(JSONObject result);
}
