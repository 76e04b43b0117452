/*
 * Pairs a CustomBufferHead with a byte array payload.
 */
package hrxq.hbsjkd;

public class CustomBufferData {
	public CustomBufferHead head;
	public byte data[];
}
