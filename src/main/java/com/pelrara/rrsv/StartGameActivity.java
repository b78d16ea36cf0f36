/*
 * Starts the Unity player and prepares the instruction for the game scene. onCreate reads the
 * launch extras. A "practice" key selects a practice game; otherwise the session fields and
 * players JSON are packed into a Data_StartGameMessage and kept as JSON text. sendMessage delivers
 * this to the Unity object "Nemesis", so it relies on onCreate having run first.
 */
package com.pelrara.rrsv;

import android.os.Bundle;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class StartGameActivity extends UnityPlayerActivity{
	
	Bundle extras;
	String message = "";
	boolean isPractice;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();
        
        message = "";
        isPractice = false;
        
        // Without either key, isPractice stays false and message stays empty.
        if(extras != null && extras.size()>0 && (extras.containsKey("gameSessionID") || extras.containsKey("practice"))){
        	try{
        		// Only the key's presence counts, and it wins even when session fields are also
        		// present.
        		if(extras.containsKey("practice")){
        			isPractice = true;
        		}
        		else{
	        		// Missing int extras read as 0 and missing strings as null, and they pass
	        		// through unchecked.
	        		int gameSessionID = extras.getInt("gameSessionID");
	                String token = extras.getString("token");
	                int gameID = extras.getInt("gameID");
	                String address = extras.getString("address");
	                int port = extras.getInt("port");
	                int userID = extras.getInt("userID");
	                int loginSessionID = extras.getInt("loginSessionID");
	                int mode = extras.getInt("mode");
	                int joinGameTimeOut = extras.getInt("joinGameTimeOut");
	                
	                Data_StartGameMessage msg;
	                
	                if(extras.containsKey("playersData")){
	                	String playersData_JSON = extras.getString("playersData");
	                	msg = new Data_StartGameMessage(gameSessionID, token, gameID, address, port, userID, loginSessionID, mode, joinGameTimeOut, playersData_JSON);
                	}
	                else{
	                	msg = new Data_StartGameMessage(gameSessionID, token, gameID, address, port, userID, loginSessionID, mode, joinGameTimeOut, "");
	                }
	                
	                // Gson leaves null fields out by default, so a missing token or players list
	                // is simply absent from the JSON.
	                message = new Gson().toJson(msg);
        		}
        	}
        	catch(Exception e){
        		// Any exception leaves message empty, so sendMessage would then send StartGame
        		// with no data.
        		e.printStackTrace();
        	}
        }
    }
    
	public void sendMessage(){
		if(isPractice){
			UnityPlayer.UnitySendMessage("Nemesis", "StartPracticeGame", "");
		}
		else{
			UnityPlayer.UnitySendMessage("Nemesis", "StartGame", message);
		}
	}
}
