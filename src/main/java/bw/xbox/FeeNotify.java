/*
 * Callbacks through which XboxFee reports, once, how a fee request ended.
 */
package bw.xbox;

/**
 * Told by XboxFee how a fee request ended.
 */
public interface FeeNotify {
	/**
	 * @param fee the fee charged, or null when nothing was charged
	 */
	void notify(int[] fee);

	void timeOut();

	void block();
}
