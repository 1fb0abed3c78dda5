/*
 * Robolectric tests that drive the SDK's customer-service and Play Games jobs from a plain
 * Activity as the game, and check the intents the SDK starts and the values it reports to
 * listeners. setUp gives each test a fresh Host, SDK and activity, and signs out of Play Games
 * before anything runs. Sign-in is finished by handing the started request's code back through
 * onActivityResult, as signIn does. The achievement, leaderboard and screen calls after it depend
 * on the connection state that sign-in leaves behind.
 */
package com.galnotra.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.BundleCallback;
import com.galnotra.sdk.Host;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.RateActionListener;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.helpshift.Helpshift;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceAndGamesTest {
  /**
   * Rebuilt in setUp for every test; sdk is the host's instance, and game is the activity whose
   * started intents each test reads.
   */
  private Host host;
  private LilithSDK sdk;
  private Activity game;

  @Before
  public void setUp() throws Exception {
    host = Host.start();
    sdk = host.sdk;
    game = Robolectric.buildActivity(Activity.class).setup().get();
    sdk.getRemoteService().signOutGoogleGames(null); // Play services outlives the game between tests
  }

  @After
  public void tearDown() throws Exception {
    host.stop();
  }

  /**
   * Removes and returns one started intent from the game, newest first, or null once none are
   * left, so each call consumes a start.
   */
  private Intent next() {
    return shadowOf(game).getNextStartedActivity();
  }

  @Test
  public void conversationFaqsAndAgentReplies() {
    List<Integer> notified = new ArrayList<>();
    // The listener values are collected in the order they arrive, so the assertion below checks
    // both the values and their sequence.
    sdk.setCustomerServiceListener(notified::add);
    // Locale.FRANCE is expected to reach the conversation as the language tag "fr-FR".
    sdk.setLocale(Locale.FRANCE);
    Bundle extras = new Bundle();
    extras.putString("tags", "vip");
    // The extras bundle is expected to come back unchanged as the config extra of both the
    // conversation and the FAQ intents.
    sdk.showConversation(game, extras);
    Intent conversation = next();
    assertEquals(Helpshift.ACTION_CONVERSATION, conversation.getAction());
    assertEquals("vip", conversation.getBundleExtra(Helpshift.EXTRA_CONFIG).getString("tags"));
    assertEquals("fr-FR", conversation.getStringExtra(Helpshift.EXTRA_LANGUAGE));
    sdk.showFAQs(game, extras);
    Intent faqs = next();
    assertEquals(Helpshift.ACTION_FAQS, faqs.getAction());
    assertEquals("vip", faqs.getBundleExtra(Helpshift.EXTRA_CONFIG).getString("tags"));

    // The user id the SDK put on the conversation intent is the key that agent replies are matched
    // against.
    String user = conversation.getStringExtra(Helpshift.EXTRA_USER_ID);
    Helpshift.postAgentReply(user, "Your gems are back.");
    // A reply to a different id must not raise this user's unread count.
    Helpshift.postAgentReply(user + "-other", "Not for you.");
    assertEquals(1, sdk.getUnreadMsgCount());
    // Two values are heard: 0 first, then 1 after the matching reply. The reply for the other id
    // adds nothing.
    assertEquals(List.of(0, 1), notified);

    // Reopening with null extras still lists the reply and brings the unread count back to zero.
    sdk.showConversation(game, null);
    assertTrue(next().getStringArrayListExtra(Helpshift.EXTRA_MESSAGES).contains("Your gems are back."));
    assertEquals(0, sdk.getUnreadMsgCount());
  }

  @Test
  public void rateChoicesReachTheListener() {
    List<Integer> choices = new ArrayList<>();
    RateActionListener listener = choices::add;
    String url = "https://play.google.com/store/apps/details?id=games.aoi.bumper";
    // Each pass shows a new rate dialog and clicks one button on it; the latest dialog is always
    // the one just shown.
    for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
        DialogInterface.BUTTON_NEGATIVE}) {
      sdk.showRate(game, url, listener);
      AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
      dialog.getButton(button).performClick();
    }
    sdk.showRate(game, url, listener);
    // Cancelling the dialog, rather than pressing a button, is the fourth choice.
    ShadowAlertDialog.getLatestDialog().cancel();
    // Listener calls may arrive later than the clicks, so the test waits until all four are in.
    host.await(() -> choices.size() == 4);
    // The choices map in order: positive to rate, neutral to feedback, and both negative and
    // cancel to close.
    assertEquals(List.of(RateActionListener.ACTION_RATE, RateActionListener.ACTION_FEEDBACK,
        RateActionListener.ACTION_CLOSE, RateActionListener.ACTION_CLOSE), choices);
    assertEquals(Helpshift.ACTION_CONVERSATION, next().getAction()); // newest first
    // The rate choice opened the store url in a VIEW intent. It was started before the feedback
    // conversation, so it comes out second.
    Intent review = next();
    assertEquals(Intent.ACTION_VIEW, review.getAction());
    assertEquals(url, review.getDataString());
    // No further starts: neither close choice opens a screen.
    assertNull(next());
  }

  /** Starts the Play Games sign-in from the game and delivers the player's choice as the host does. */
  private void signIn(int result, String account) {
    // Takes the latest for-result start from the game and checks that it is the sign-in request,
    // so its request code can be returned.
    ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
    assertEquals(GamesSignInClient.ACTION_SIGN_IN, request.intent.getAction());
    // The result code alone decides whether the SDK counts the player as connected; the account
    // name rides along in the result intent.
    sdk.onActivityResult(game, request.requestCode, result,
        new Intent().putExtra(GamesSignInClient.EXTRA_ACCOUNT_NAME, account));
  }

  @Test
  public void playGamesSignInAchievementsLeaderboardAndSignOut() throws Exception {
    sdk.reportOnCreate(game);
    sdk.googleSignIn(game);
    signIn(Activity.RESULT_OK, "ann@example.com");
    assertTrue(sdk.getRemoteService().isGoogleGamesConnected());

    sdk.googleAchievements("first_win");
    sdk.googleAchievementsIncrement("jumps_100", 3);
    // Increments add up, so 3 + 4 gives the 7 steps read back from the achievements screen.
    sdk.googleAchievementsIncrement("jumps_100", 4);
    sdk.googleLeaderBoard("high_score", 1200);
    // Only the higher score is expected to remain: 1200 stays after the later 900.
    sdk.googleLeaderBoard("high_score", 900);
    sdk.showGoogleAchievements();
    Intent achievements = shadowOf(game).getNextStartedActivityForResult().intent;
    assertEquals(List.of("first_win"), achievements.getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED));
    assertEquals(7, achievements.getBundleExtra(AchievementsClient.EXTRA_STEPS).getInt("jumps_100"));
    sdk.showGoogleLeaderBoard("high_score");
    Intent board = shadowOf(game).getNextStartedActivityForResult().intent;
    assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, board.getAction());
    Bundle scores = board.getBundleExtra(LeaderboardsClient.EXTRA_SCORES);
    // The scores bundle is read through its first key; only the stored value is checked.
    assertEquals(1200L, scores.getLong(scores.keySet().iterator().next()));

    boolean[] answer = new boolean[1];
    // A one-slot array holds the result because a lambda can only capture effectively final
    // locals.
    sdk.googleSignOut((success, code, data) -> answer[0] = success);
    assertTrue(answer[0]);
    assertFalse(sdk.getRemoteService().isGoogleGamesConnected());
  }

  @Test
  public void autoSignInHappensAtTheNextActivity() throws Exception {
    sdk.reportOnCreate(game);
    // Auto sign-in has not been turned on yet, so creating the game starts no sign-in request.
    assertNull(shadowOf(game).getNextStartedActivityForResult());
    sdk.setIsGoogleAutoSignIn(true);
    // The flag takes effect at the next reportOnCreate, which needs a new activity.
    game = Robolectric.buildActivity(Activity.class).setup().get();
    sdk.reportOnCreate(game);
    signIn(Activity.RESULT_OK, "bo@example.com");
    assertTrue(sdk.getRemoteService().isGoogleGamesConnected());

    // already signed in: no new prompt; the SDK process's sign-out ends the same state
    game = Robolectric.buildActivity(Activity.class).setup().get();
    sdk.reportOnCreate(game);
    assertNull(shadowOf(game).getNextStartedActivityForResult());
    // -2 means the callback never ran and -1 means it failed, so a final 0 proves success with
    // code 0.
    int[] code = {-2};
    sdk.getRemoteService().signOutGoogleGames(new BundleCallback.Stub() {
      @Override
      public void onResult(boolean success, int c, Bundle data) {
        code[0] = success ? c : -1;
      }
    });
    assertEquals(0, code[0]);
    assertFalse(sdk.getRemoteService().isGoogleGamesConnected());
  }

  @Test
  public void signedOutPlayerGetsNoAchievementsOrScreens() throws Exception {
    sdk.reportOnCreate(game);
    sdk.googleSignIn(game);
    // A cancelled result leaves the player signed out, even though an account name is passed.
    signIn(Activity.RESULT_CANCELED, "cy@example.com");
    assertFalse(sdk.getRemoteService().isGoogleGamesConnected());
    sdk.googleAchievements("first_win");
    sdk.googleLeaderBoard("high_score", 50);
    sdk.showGoogleAchievements();
    sdk.showGoogleLeaderBoard("high_score");
    // None of the four calls made while signed out started a screen.
    assertNull(shadowOf(game).getNextStartedActivityForResult());

    sdk.googleSignIn(game);
    signIn(Activity.RESULT_OK, "cy@example.com");
    sdk.showGoogleAchievements();
    Intent achievements = shadowOf(game).getNextStartedActivityForResult().intent;
    // The achievement reported while signed out was not kept, so after signing in the unlocked
    // list is empty.
    assertTrue(achievements.getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED).isEmpty());
  }
}
