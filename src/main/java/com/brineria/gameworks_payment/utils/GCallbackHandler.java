/*
 * Callback interface with two methods: one takes no argument, the other receives a result string.
 */
package com.brineria.gameworks_payment.utils;

public interface GCallbackHandler {
	void Execute();
	void Regist(String result);
}
