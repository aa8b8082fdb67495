package it.garsadex.groups.entities;

import co.uk.rushorm.core.RushObject;

/**
 * A group the user belongs to, stored through Rush: name and code are its persisted fields.
 */
public class Group extends RushObject {

	private String name;
	private String code;

	// richiesto da Rush per ricostruire gli oggetti letti dal database
	public Group() {
	}

	public Group(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
