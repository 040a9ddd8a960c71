/*
 * Turns an incoming SMS broadcast into one text string for a single registered listener.
 */
package com.evdevex.btc.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives android.provider.Telephony.SMS_RECEIVED and hands the message text to its listener.
 * The PDUs of one broadcast are the parts of one message, so their bodies are joined.
 */
public class SMSReceiver extends BroadcastReceiver {

    private MessageListener mMessageListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener nobody can take the text, and other actions carry no SMS extras, so
        // both cases return early.
        if (mMessageListener == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) {
            return;
        }
        StringBuilder body = new StringBuilder();
        // A null part or body is skipped, and if every part is skipped the listener still gets an
        // empty string; parts "Code 12" and "34" arrive as "Code 1234".
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        mMessageListener.onReceived(body.toString());
    }

    public void setOnReceivedMessageListener(MessageListener messageListener) {
        this.mMessageListener = messageListener;
    }

    public interface MessageListener {
        void onReceived(String messageBody);
    }
}
