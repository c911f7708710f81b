/*
 * Holds one product of an order in public fields that callers read and write directly; nothing is
 * validated or copied, so the custom property list stays shared with the caller.
 */
package com.alnonia.tracker;

import android.util.Pair;

import java.util.ArrayList;

/** 产品信息 */
public class AlnoniaProduct {

	/** 产品名称 */
	public String name;

	/** 产品编号 */
	public String sku;

	/** 产品分类 */
	public String category;

	/** 数量 */
	public int quantity;

	/** 单价 */
	public double unitPrice;

	/** 货币（默认CNY） */
	public String currency;

	/** 产品附加属性（可选） */
	public ArrayList<Pair<String, String>> customProperties;

	public AlnoniaProduct(String name, String sku, String category, int quantity,
			double unitPrice, ArrayList<Pair<String, String>> custom) {
		// Delegates with currency "CNY"; quantity and unitPrice are kept as given, zero or
		// negative included.
		this(name, sku, category, quantity, unitPrice, "CNY", custom);
	}

	public AlnoniaProduct(String name, String sku, String category, int quantity,
			double unitPrice, String currency, ArrayList<Pair<String, String>> custom) {
		this.name = name;
		this.sku = sku;
		this.category = category;
		this.quantity = quantity;
		this.unitPrice = unitPrice;
		this.currency = currency;
		this.customProperties = custom;
	}
}
