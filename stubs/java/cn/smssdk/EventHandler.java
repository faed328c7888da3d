// Stand-in for Mob SMSSDK (cn.smssdk, not served here): the listener SMSSDK reports its events to.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
