/*
 * Launches StartGameActivity with match extras and checks the message it sends to Unity, which is
 * read back from the log under the tag Unity. The expected message is "Nemesis StartGame "
 * followed by the match as JSON, whose playersData must come out as the plain two-player array
 * whether it arrived bare or wrapped in an object under a playersData key. A practice extra
 * instead yields "Nemesis StartPracticeGame " with nothing after the trailing space.
 */
package com.pelrara.rrsv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartGameActivityTest {

  /**
   * The second player has no countryID and adds an avatarURL, so the check shows that each player
   * keeps its own keys.
   */
  static final String PLAYERS = "[{\"userID\":7,\"nick\":\"Ann\",\"countryID\":3},"
      + "{\"userID\":9,\"nick\":\"Bob\",\"avatarURL\":\"http://a/b.png\"}]";

  /** Launches the activity as Android does, lets the scene call sendMessage, returns what Unity got. */
  private String launch(Intent extras) {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtras(extras);
    Robolectric.buildActivity(StartGameActivity.class, intent).setup().get().sendMessage();
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
    // Takes the last log entry, because playersWrappedInAnObjectAreKept launches twice in one test
    // and each call must see its own message.
    return logs.get(logs.size() - 1).msg;
  }

  private static Intent match(String playersData) {
    return new Intent().putExtra("gameSessionID", 11).putExtra("token", "tok").putExtra("gameID", 2)
        .putExtra("address", "game.local").putExtra("port", 7777).putExtra("userID", 7)
        .putExtra("loginSessionID", 55).putExtra("mode", 1).putExtra("joinGameTimeOut", 30)
        .putExtra("playersData", playersData);
  }

  private static void assertMatchWithBothPlayers(String got) {
    String prefix = "Nemesis StartGame ";
    // The prefix, trailing space included, is compared exactly before the remainder is parsed as
    // JSON.
    assertEquals(prefix, got.substring(0, prefix.length()));
    JsonObject match = JsonParser.parseString(got.substring(prefix.length())).getAsJsonObject();
    assertEquals(11, match.get("gameSessionID").getAsInt());
    assertEquals("game.local", match.get("address").getAsString());
    assertEquals(7777, match.get("port").getAsInt());
    assertEquals(30, match.get("joinGameTimeOut").getAsInt());
    JsonArray players = match.getAsJsonArray("playersData");
    assertEquals(2, players.size());
    assertEquals("Ann", players.get(0).getAsJsonObject().get("nick").getAsString());
    assertEquals("http://a/b.png", players.get(1).getAsJsonObject().get("avatarURL").getAsString());
  }

  @Test
  public void matchLaunchSendsStartGameWithPlayers() {
    assertMatchWithBothPlayers(launch(match(PLAYERS)));
  }

  @Test
  public void playersWrappedInAnObjectAreKept() {
    assertMatchWithBothPlayers(launch(match("{\"playersData\":" + PLAYERS + "}")));
    // Spaces around the key and colon must not stop the wrapper from being recognised.
    assertMatchWithBothPlayers(launch(match("{ \"playersData\" : " + PLAYERS + " }")));
  }

  @Test
  public void practiceLaunchSendsStartPracticeGame() {
    // The practice extra alone, with no match extras, gives an empty message, so the string ends
    // at the space after the method name.
    assertEquals("Nemesis StartPracticeGame ", launch(new Intent().putExtra("practice", true)));
  }
}
