package billing;

/**
 * Stand-in for the payment gateway behind PayActivity (online banking through Baofu, Alipay,
 * WeChat Pay), which can't be had here. It takes no money and reaches no one: every payment
 * answers UNPAID, unless a test's own call to setPaidForTest(true) made it answer PAID.
 */
public class PaymentGateway {

	/** The gateway's answer to a payment. */
	public enum Result {
		PAID, UNPAID
	}

	private static boolean paidForTest = false;

	/** For tests only: makes the following payments answer PAID (true) or UNPAID (false). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/**
	 * Pays an order.
	 *
	 * @param payType      "2" online banking, "3" Alipay, "4" WeChat Pay
	 * @param orderNo      the app's order number
	 * @param baofuOrderId the Baofu order id for online banking, may be null
	 * @param amount       the amount in fen
	 * @return UNPAID, or PAID when a test set it so
	 */
	public static Result pay(String payType, String orderNo, String baofuOrderId, int amount) {
		return paidForTest ? Result.PAID : Result.UNPAID;
	}
}
