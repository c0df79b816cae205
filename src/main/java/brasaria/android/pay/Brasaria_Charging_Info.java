/*
 * Holds, as strings, a pay configuration and the order fields the billing server returns. Each
 * field is filled by its setter. Only cost, localid, paytype, the order id (oid) and the product
 * id (pbid) can be read back. Brasaria_Entry_Model gives the instance it keeps for the selected
 * pay configuration an empty cost and localid, so those two read "" rather than null there.
 */
package brasaria.android.pay;

//计费信息: the pay configuration and the order the billing server made
public class Brasaria_Charging_Info {
	/**
	 * Every field starts null and stays null until its setter runs, since nothing here parses or
	 * checks values.
	 */
	private String cost;
	private String localid;
	private String pbid;
	private String gwcashtype;
	private String paytype;
	private String gatewaybillno;
	private String chaid;
	private String channelnumber;
	private String extend;
	private String localidCount;
	private String oid;

	public String get_cost() {
		return cost;
	}

	public void set_cost(String cost) {
		this.cost = cost;
	}

	public String get_localid() {
		return localid;
	}

	public void set_localid(String localid) {
		this.localid = localid;
	}

	/**
	 * getPropId reads this same field, so the product id set here is what it returns.
	 */
	public void set_pbid(String pbid) {
		this.pbid = pbid;
	}

	public void set_gwcashtype(String gwcashtype) {
		this.gwcashtype = gwcashtype;
	}

	/** "10005": a subscription. */
	public String get_paytype() {
		return paytype;
	}

	public void set_paytype(String paytype) {
		this.paytype = paytype;
	}

	public void set_gatewaybillno(String gatewaybillno) {
		this.gatewaybillno = gatewaybillno;
	}

	public void set_chaid(String chaid) {
		this.chaid = chaid;
	}

	public void set_channelnumber(String channelnumber) {
		this.channelnumber = channelnumber;
	}

	public void set_extend(String extend) {
		this.extend = extend;
	}

	public void set_localidCount(String localidCount) {
		this.localidCount = localidCount;
	}

	public void set_oid(String oid) {
		this.oid = oid;
	}

	/** The billing server's order id. */
	public String getOrderId() {
		return oid;
	}

	/** The product the order is for. */
	public String getPropId() {
		return pbid;
	}
}
