// Stand-in for the SMS sign-in SDK's event callback (cn.smssdk.EventHandler).
// Registered with SMSSDK; afterEvent is called on a worker thread after each request.
package cn.smssdk;

public class EventHandler {

	/**
	 * event: SMSSDK.EVENT_*; result: SMSSDK.RESULT_COMPLETE, or another value on failure,
	 * when data is the Throwable that tells why.
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
