/*
 * Holds one player's profile; Gson fills these private fields by reflection.
 */
package com.pelrara.rrsv;

public class Data_PlayerData {

	private int userID;
	private String nick;
	private String sex;
	private String birthdate;
	private int countryID;
	private String avatarURL;
	
}
