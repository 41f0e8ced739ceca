/*
 * Tracks a single order by its identifier together with a paid flag; both are plain mutable values
 * that start as an empty identifier and unpaid.
 */
package com.bradaria.sdkplay.open.usual.info;

public class OrderInfo {
	/**
	 * 订单内部ID
	 */
	private String outtradeno = "";
	
	/**
	 * 是否支付
	 */
	private boolean paid = false;

	/************************************************************
		DESC:获取订单内部ID
		RETURN:String
	************************************************************/
	public String getOuttradeno() {
		return outtradeno;
	}
	/************************************************************
		DESC:设置订单内部ID
		RETURN:void
	************************************************************/
	public void setOuttradeno(String outtradeno) {
		this.outtradeno = outtradeno;
	}
	
	/************************************************************
		DESC:用于判断支付是否完成
		RETURN:boolean
	************************************************************/
	public boolean isPaid() {
		// Stays false until setPaid(true) is called; nothing in the class changes it on its own.
		return paid;
	}
	/************************************************************
		DESC:设置支付是否完成
		RETURN:void
	************************************************************/
	public void setPaid(boolean paid) {
		this.paid = paid;
	}
}
