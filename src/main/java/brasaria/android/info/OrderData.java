/*
 * Holds an order's billing fields: currency, product, count, ratio, order number and two prices.
 * Counts and ratio are ints, both prices floats, the rest strings. The class declares setters
 * only; each one overwrites its field, and nothing here checks or converts a value.
 */
package brasaria.android.info;

//订单数据
public class OrderData {
	private String CurrencyType;
	private String BillingIsView;
	private int BillingCount;
	private String BillingIdentifier;
	private String BillingOrderProductName;
	private String Billinguserid;
	private String ContinuOrderSwitch;
	private int BillingRatio;
	private String OrderNo;
	private float BillingRmbPrice;
	private float BillingPrice;

	public void setCurrencyType(String currencyType) {
		CurrencyType = currencyType;
	}

	public void setBillingIsView(String billingIsView) {
		BillingIsView = billingIsView;
	}

	public void setBillingCount(int billingCount) {
		BillingCount = billingCount;
	}

	public void setBillingIdentifier(String billingIdentifier) {
		BillingIdentifier = billingIdentifier;
	}

	public void setBillingOrderProductName(String billingOrderProductName) {
		BillingOrderProductName = billingOrderProductName;
	}

	public void setBillinguserid(String billinguserid) {
		Billinguserid = billinguserid;
	}

	public void setContinuOrderSwitch(String continuOrderSwitch) {
		ContinuOrderSwitch = continuOrderSwitch;
	}

	public void setBillingRatio(int billingRatio) {
		BillingRatio = billingRatio;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public void setBillingRmbPrice(float billingRmbPrice) {
		BillingRmbPrice = billingRmbPrice;
	}

	public void setBillingPrice(float billingPrice) {
		BillingPrice = billingPrice;
	}
}
