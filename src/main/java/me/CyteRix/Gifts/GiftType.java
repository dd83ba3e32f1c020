/*
 * Maps each gift colour to its skull's player account; RANDOM delegates to Utils.random over all
 * constants.
 */
package me.CyteRix.Gifts;

public enum GiftType {

	GREEN("MHF_Present1"),
	RED("MHF_Present2"),
	RANDOM("");

	private String account;

	private GiftType(String account) {
		this.account = account;
	}

	public String getAccount() {
		return this == RANDOM ? Utils.random(values()).getAccount() : account;
	}

}
