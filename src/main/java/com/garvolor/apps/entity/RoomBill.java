/*
 * Plain bean for one room fee bill, with a getter and setter per field and, unlike RentHouse, no
 * xUtils annotations or Serializable marker. The amounts real_fee and discount_cash are whole ints
 * kept separately, and nothing here derives one from the other.
 */
package com.garvolor.apps.entity;

public class RoomBill {
	private int real_fee;// 应缴费用

	private String room_info;// 所属房产

	private int fee_item_id;// 费用项目 ID

	private int room_bill_id;// 账单 ID
	
	private String bill_info;// 账单信息
	
	/**
	 * pay_date is kept as a String, so its format is whatever the source supplies; nothing here
	 * parses or checks it.
	 */
	private String pay_date;// 缴费日期		

	private int room_id;// 房间 ID

	private int discount_cash;// 优惠金额

	public int getReal_fee() {
		return real_fee;
	}

	public void setReal_fee(int real_fee) {
		this.real_fee = real_fee;
	}

	public String getRoom_info() {
		return room_info;
	}

	public void setRoom_info(String room_info) {
		this.room_info = room_info;
	}

	public int getFee_item_id() {
		return fee_item_id;
	}

	public void setFee_item_id(int fee_item_id) {
		this.fee_item_id = fee_item_id;
	}

	public int getRoom_bill_id() {
		return room_bill_id;
	}

	public void setRoom_bill_id(int room_bill_id) {
		this.room_bill_id = room_bill_id;
	}

	public String getBill_info() {
		return bill_info;
	}

	public void setBill_info(String bill_info) {
		this.bill_info = bill_info;
	}

	public String getPay_date() {
		return pay_date;
	}

	public void setPay_date(String pay_date) {
		this.pay_date = pay_date;
	}

	public int getRoom_id() {
		return room_id;
	}

	public void setRoom_id(int room_id) {
		this.room_id = room_id;
	}

	public int getDiscount_cash() {
		return discount_cash;
	}

	public void setDiscount_cash(int discount_cash) {
		this.discount_cash = discount_cash;
	}

}
