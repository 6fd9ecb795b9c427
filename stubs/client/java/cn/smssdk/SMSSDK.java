// Stand-in for the SMS sign-in SDK (cn.smssdk.SMSSDK): instead of sending a text message it issues
// a random 4-digit code per phone number, keeps it in memory (lastCode tells it, in place of the
// phone), and checks the code that is submitted. Registered handlers hear of each request on a
// worker thread, as with the SDK.
package cn.smssdk;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

	public static final int RESULT_COMPLETE = 1;
	private static final int RESULT_FAILED = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 1;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 2;

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final Random random = new Random();

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	/** 为该号码生成验证码（代替短信） */
	public static void getVerificationCode(String country, String phone) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		codes.put(country + phone, code);
		System.out.println("SMSSDK stand-in: code " + code + " for " + phone);
		notifyHandlers(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	/** 校验提交的验证码 */
	public static void submitVerificationCode(String country, String phone, String code) {
		String issued = codes.get(country + phone);
		if (issued != null && issued.equals(code)) {
			codes.remove(country + phone);
			notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
		} else {
			notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_FAILED,
					new Throwable("verification code does not match"));
		}
	}

	/** The code last issued to this number (country 86) and not yet used, or null. */
	public static String lastCode(String phone) {
		return codes.get("86" + phone);
	}

	private static void notifyHandlers(final int event, final int result, final Object data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (EventHandler handler : handlers) {
					handler.afterEvent(event, result, data);
				}
			}
		}).start();
	}
}
