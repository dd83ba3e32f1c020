/*
 * Gift skins mapped to skull owner names; RANDOM asks Utils.random for a constant on each call.
 */
package me.cyterix.gifts;

public enum GiftType {

	GREEN("MHF_Present1"),
	RED("MHF_Present2"),
	RANDOM("");

	private String account;

	private GiftType(String account){
		this.account = account;
	}

	public String getAccount() {
		return (this == RANDOM) ? Utils.random(values()).getAccount(): account;
	}
}
