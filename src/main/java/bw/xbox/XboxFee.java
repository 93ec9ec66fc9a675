/*
 * Charges a fee over HTTP on a thread of its own and reports the outcome to a FeeNotify, racing
 * the reply against a 30-second timer. Both the timer task and the request thread go through the
 * synchronized take, which hands out the listener once, so whichever finishes first reports and
 * the other is dropped.
 */
package bw.xbox;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The fee client: asks the billing server (system property xbox.url) to
 * charge a fee. The server answers "key=value" lines, fee=the fee charged.
 */
public final class XboxFee {
	private static final long TIMEOUT = 30000L;

	private final Timer timer = new Timer();
	private final int fee;
	private FeeNotify notify;

	private XboxFee(int fee, FeeNotify notify) {
		this.fee = fee;
		this.notify = notify;
	}

	/**
	 * Sends the request in a thread of its own and tells notify the result.
	 */
	public static void fee(int fee, FeeNotify notify) {
		final XboxFee request = new XboxFee(fee, notify);
		request.timer.schedule(new TimerTask() {
			public void run() {
				FeeNotify n = request.take();
				if (n != null) {
					n.timeOut();
				}
			}
		}, TIMEOUT);
		new Thread() {
			public void run() {
				request.request();
			}
		}.start();
	}

	/** the notify to tell, once: null after the first call */
	private synchronized FeeNotify take() {
		// Cancelling stops a pending timeout once the reply is in; when called from the timer task
		// itself it only ends the timer thread.
		timer.cancel();
		FeeNotify n = notify;
		notify = null;
		return n;
	}

	private void request() {
		String url = System.getProperty("xbox.url");
		if (url == null) {
			url = "http://localhost:8765/fee";
		}
		String answer;
		try {
			HttpConnection c = (HttpConnection) Connector.open(url + "?fee=" + fee);
			try {
				answer = StringUtil.readStream(c.openInputStream());
			} finally {
				c.close();
			}
		} catch (IOException e) {
			answer = null;
		} catch (SecurityException e) {
			answer = null;
		}
		String charged = answer == null ? null : StringUtil.extractValue("fee", answer);
		// An answer with no fee line gives 0; fee=500 gives 500 and notify gets {500}, while 0 or
		// less gives null.
		int paid = charged == null ? 0 : Integer.parseInt(charged);
		FeeNotify n = take();
		if (n == null) {
			return;
		}
		if (answer == null) {
			n.block();
		} else {
			n.notify(paid > 0 ? new int[] {paid} : null);
		}
	}
}
