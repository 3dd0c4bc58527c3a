/*
 * Plain data holder describing a purchasable product, its price kept as text.
 */
package com.brineria.gameworks_payment.unity;

public class Product {

	public String Name;
	public String PurchaseID;
	public String Desc;
	public String Price;
	public boolean IsConsumable; 
	
}
