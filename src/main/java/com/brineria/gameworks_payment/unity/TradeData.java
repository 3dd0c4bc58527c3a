/*
 * Plain data holder for one trade, with a validity flag that starts false.
 */
package com.brineria.gameworks_payment.unity;

public class TradeData {
	public String state;
	public String value;
	public String paymethod;
	public String price;
	public String tradeno;
	
	public boolean isVaild = false;
	
}
