/*
 * Holds two public ints, startcode and length.
 */
package hrxq.hbsjkd;

public class CustomBufferHead {
	public int startcode;
	public int length;
}
