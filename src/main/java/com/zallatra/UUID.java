package com.zallatra;

/**
 * Identificador unico de cliente (admkey de twin_clientes).
 */
public class UUID {

	public UUID() {
	}

	//Devuelve un identificador aleatorio distinto para cada cliente
	public String getClientUID() {
		return java.util.UUID.randomUUID().toString();
	}
}
