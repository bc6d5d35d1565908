package de.dortevik.truthforfriends.model;

import de.dortevik.truthforfriends.api.entities.User;

/**
 * The partner filter of a random game; only the gender can be chosen here.
 */
public class GameFilter {

	/**
	 * Null until the player picks one.
	 */
	private User.Gender gender;

	public User.Gender getGender() {
		return gender;
	}

	public void setGender(User.Gender gender) {
		this.gender = gender;
	}

	/**
	 * False while the gender is unset or NONE ("don't care").
	 */
	public boolean isGenderFiltered() {
		// NONE travels as -1 in requests. Unset and NONE both mean any partner.
		return gender != null && gender != User.Gender.NONE;
	}
}
