/*
 * The game's callback for payment results; each method receives a result code, an order id and a
 * prop id.
 */
package brasaria.android.callback;

/** The game's answers from a payment. */
public interface Brasaria_PaymentCallBack {
	void Brasaria_PaymentSuccess(int code, String orderId, String propId);
	void Brasaria_PaymentFail(int code, String orderId, String propId);
	void Brasaria_OrderSuccess(int code, String orderId, String propId);
}
