package cn.smssdk;

/**
 * Stand-in for the SMS verification service's EventHandler: SMSSDK calls afterEvent on the main
 * thread with (event, result, data).
 */
public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
