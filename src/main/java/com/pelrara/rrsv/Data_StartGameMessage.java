/*
 * Collects the start-game parameters into one object that StartGameActivity serializes with Gson,
 * so the field names become JSON keys. The players list arrives as a JSON string and is parsed
 * here.
 */
package com.pelrara.rrsv;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

public class Data_StartGameMessage {

	private int gameSessionID;
	private String token;
	private int gameID;
	private String address;
	private int port;
	private int userID;
	private int loginSessionID;
	private int mode;
	private int joinGameTimeOut;
	
	private Data_PlayerData[] playersData;
	
	public Data_StartGameMessage(int gameSessionID, String token, int gameID, String address, int port, int userID, int loginSessionID, int mode, int joinGameTimeOut,  String playersData_JSON){
		this.gameSessionID = gameSessionID;
		this.token = token;
		this.gameID = gameID;
		this.address = address;
		this.port = port;
		this.userID = userID;
		this.loginSessionID = loginSessionID;
		this.mode = mode;
		this.joinGameTimeOut = joinGameTimeOut;
		
		// An empty string skips parsing and leaves playersData null.
		if(playersData_JSON.length()>0){
			try{
				if(playersData_JSON.contains("\"playersData\"")){
					// Accepts a bare array or an object wrapping it, so
					// {"playersData":[{"userID":5}]} is reduced to [{"userID":5}].
					playersData_JSON = JsonParser.parseString(playersData_JSON).getAsJsonObject().get("playersData").toString();
				}
				playersData = new Gson().fromJson(playersData_JSON, Data_PlayerData[].class);
			}
			catch(Exception e){
				// Malformed JSON is only logged; playersData stays null while the other fields are
				// kept.
				e.printStackTrace();
			}
		}
	}
	
}
