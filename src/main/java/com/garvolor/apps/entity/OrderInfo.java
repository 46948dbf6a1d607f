/*
 * Holds one order as plain fields with getters and setters: product, quantity, prices, notes,
 * payment, status, delivery mode and receiver contact. Money is kept in int fields, with amount in
 * fen. Only the value 0 is defined for pay_status and is_delivery.
 */
package com.garvolor.apps.entity;

/**
 * 订单信息
 */
public class OrderInfo {
	/** 订单ID */
	private int order_id;
	/** 商品ID */
	private int product_id;
	/** 商品名称 */
	private String product_name;
	/** 商品图标 */
	private String product_icon;
	/** 数量 */
	private int quantity;
	/** 单价 */
	private int unit_price;
	/** 订单金额(单位：分) */
	private int amount;
	/** 备注 */
	private String notes;
	/** 支付方式 */
	private int pay_type;
	/** 支付状态 0：未支付 */
	private int pay_status;
	/** 订单状态 */
	private int status;
	/** 是否配送 0：自提 */
	private int is_delivery;
	/** 收货人 */
	private String receive_name;
	/** 收货电话 */
	private String phone;
	/** 收货地址 */
	private String address;

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public int getProduct_id() {
		return product_id;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_icon() {
		return product_icon;
	}

	public void setProduct_icon(String product_icon) {
		this.product_icon = product_icon;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Each setter stores its value as given; nothing here ties amount to quantity and unit_price.
	 */
	public int getUnit_price() {
		return unit_price;
	}

	public void setUnit_price(int unit_price) {
		this.unit_price = unit_price;
	}

	/**
	 * Whole fen: 1999 means 19.99 yuan, but integer division 1999 / 100 gives 19, so display needs
	 * a fractional division such as 1999 / 100.0.
	 */
	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getPay_type() {
		return pay_type;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	/**
	 * A new order reads pay_status 0 and is_delivery 0, that is unpaid and self pickup, until
	 * these are set.
	 */
	public int getPay_status() {
		return pay_status;
	}

	public void setPay_status(int pay_status) {
		this.pay_status = pay_status;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIs_delivery() {
		return is_delivery;
	}

	public void setIs_delivery(int is_delivery) {
		this.is_delivery = is_delivery;
	}

	public String getReceive_name() {
		return receive_name;
	}

	public void setReceive_name(String receive_name) {
		this.receive_name = receive_name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Receiver name, phone and address matter only for delivered orders; nothing here checks them
	 * against is_delivery.
	 */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
