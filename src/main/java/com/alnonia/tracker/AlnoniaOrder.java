/*
 * Holds an order for e-commerce reporting: its id, total, currency, custom properties and a
 * product list. The product list starts empty and grows through addProduct. ParamEncoder reads
 * these fields to build the request strings.
 */
package com.alnonia.tracker;

import android.util.Pair;

import java.util.ArrayList;

/** 交易信息 */
public class AlnoniaOrder {

	/** 订单号 */
	public String orderId;

	/** 总销售额（不大于0时根据产品信息计算） */
	double total;

	/** 总量（自动跟产品信息中的量相加） */
	final String getQuantity() {
		// Sums the product quantities; with no products it returns "0".
		int quan = 0;
		for (AlnoniaProduct p : products)
			quan += p.quantity;
		return String.valueOf(quan);
	}

	/** 货币（默认CNY） */
	public String currency;

	/** 产品列表 */
	ArrayList<AlnoniaProduct> products;

	/** 订单附加属性（可选） */
	public ArrayList<Pair<String, String>> customProperties;

	public AlnoniaOrder(String orderId, double total,
			ArrayList<Pair<String, String>> custom) {
		// Defaults the currency to CNY.
		this(orderId, total, "CNY", custom);
	}

	public AlnoniaOrder(String orderId, double total, String currency,
			ArrayList<Pair<String, String>> custom) {
		this.orderId = orderId;
		this.total = total;
		this.currency = currency;
		this.products = new ArrayList<AlnoniaProduct>();
		// Kept as passed; null is allowed, since encoding skips a null or empty list.
		this.customProperties = custom;
	}

	public void addProduct(AlnoniaProduct product) {
		products.add(product);
	}
}
