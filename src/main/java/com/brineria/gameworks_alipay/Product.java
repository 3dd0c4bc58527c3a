/*
 * Plain data holder for one purchasable item and whether it is consumable.
 */
package com.brineria.gameworks_alipay;

public class Product
{
	public String Name;
	public String Desc;
	public String PurchaseID;
	public String Price;
	public boolean IsConsumable;
}
