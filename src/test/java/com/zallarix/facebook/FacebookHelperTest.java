/*
 * Drives FacebookHelper's static entry points under Robolectric and records each answer with three
 * small recorders: Answers for log-in and dialog results, Profile for the business-token and
 * profile flow, and Responses for raw Graph responses. Most answers are posted to the main looper,
 * so tests call idle() to drain it before they assert. The friends test also checks that nothing
 * has arrived before that call. Every Graph request here is expected to fail with an error message
 * that names its HTTP method and path, so each path the helper builds is checked through that
 * message.
 */
package com.zallarix.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FacebookHelper as the Facebook plugin calls it, against the Facebook SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {

    /**
     * The delete test expects its path to end in "_9", so deleteRequest joins the request id with
     * this token's "9". The expiry is one hour (3600000 ms) past construction, so the token stays
     * unexpired for the whole run.
     */
    private final AccessToken token = new AccessToken("9", new Date(System.currentTimeMillis() + 3600000));

    /** Records how a log-in or dialog ended: "success", "cancel" or "error:message". */
    static class Answers<T> implements FacebookCallback<T> {
        /**
         * Outcomes are kept in arrival order, so one toString() checks the whole history:
         * "[cancel]" proves exactly one callback fired and that it was a cancel.
         */
        final List<String> seen = new ArrayList<String>();

        @Override
        public void onSuccess(T result) {
            seen.add("success");
        }

        @Override
        public void onCancel() {
            seen.add("cancel");
        }

        @Override
        public void onError(FacebookException error) {
            // The message is kept so a test can tell one failure from another.
            seen.add("error:" + error.getMessage());
        }
    }

    /**
     * Keeps the last ProfileListener answer of either kind; calls counts both kinds, so a test can
     * prove the listener fired exactly once, or not yet.
     */
    static class Profile implements ProfileListener {
        String businessId;
        UserInfo info;
        FacebookRequestError error;
        int calls;

        @Override
        public void onSuccess(String businessId, UserInfo info) {
            calls++;
            this.businessId = businessId;
            this.info = info;
        }

        @Override
        public void onError(FacebookRequestError error) {
            calls++;
            this.error = error;
        }
    }

    /**
     * Collects every GraphResponse in order, so a test can check that none has come yet and then
     * read the first one.
     */
    static class Responses implements GraphRequest.Callback {
        final List<GraphResponse> seen = new ArrayList<GraphResponse>();

        @Override
        public void onCompleted(GraphResponse response) {
            seen.add(response);
        }
    }

    private static void idle() {
        // Runs every task already queued on the main looper without moving the clock forward;
        // callbacks posted there arrive only after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logInEndsCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookHelper.init(activity.getApplicationContext());
        // A session is set first so the assertion below can show that logIn cleared it.
        AccessToken.setCurrentAccessToken(token);
        Answers<com.facebook.login.LoginResult> login = new Answers<com.facebook.login.LoginResult>();

        FacebookHelper.logIn(activity, login);
        idle();

        assertEquals("[cancel]", login.seen.toString());
        // logIn logs the old session out first.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void shareAndGameRequestDialogsEndCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answers<com.facebook.share.Sharer.Result> share = new Answers<com.facebook.share.Sharer.Result>();
        Answers<com.facebook.share.widget.GameRequestDialog.Result> invite =
                new Answers<com.facebook.share.widget.GameRequestDialog.Result>();
        Answers<com.facebook.share.widget.GameRequestDialog.Result> gift =
                new Answers<com.facebook.share.widget.GameRequestDialog.Result>();

        // One dialog at a time, as the player opens them.
        FacebookHelper.shareLink(activity, "http://127.0.0.1/game", "title", "msg", "http://127.0.0.1/t.png", share);
        // Idling after each open lets that dialog's answer land before the next dialog opens.
        idle();
        FacebookHelper.sendGameRequest(activity, "title", "msg", null, invite);
        idle();
        FacebookHelper.sendGameRequestAction(activity, "obj", "title", "msg", "data", null, gift);
        idle();

        assertEquals("[cancel]", share.seen.toString());
        assertEquals("[cancel]", invite.seen.toString());
        assertEquals("[cancel]", gift.seen.toString());
    }

    @Test
    public void friendsAndDeleteRequestsAnswerTheServiceErrorOnTheirPaths() {
        Responses friends = new Responses();
        Responses invitable = new Responses();
        Responses taggable = new Responses();
        Responses delete = new Responses();

        // The second int selects the edge the test expects: 1 gives /me/friends, 2 gives
        // /me/invitable_friends and 7 gives /me/taggable_friends.
        FacebookHelper.requestFriends(token, 10, 1, 50, 50, friends);
        FacebookHelper.requestFriends(token, 0, 2, 0, 0, invitable);
        FacebookHelper.requestFriends(token, 10, 7, 50, 50, taggable);
        FacebookHelper.deleteRequest(token, "123", delete);
        // No response is delivered inside the request calls; it comes only once the looper is
        // drained.
        assertTrue(friends.seen.isEmpty());
        idle();

        // No body came back, so the raw response is null and only the error is set.
        assertNull(friends.seen.get(0).getRawResponse());
        assertEquals("Graph API not reachable: GET /me/friends", friends.seen.get(0).getError().getErrorMessage());
        assertEquals("Graph API not reachable: GET /me/invitable_friends",
                invitable.seen.get(0).getError().getErrorMessage());
        assertEquals("Graph API not reachable: GET /me/taggable_friends",
                taggable.seen.get(0).getError().getErrorMessage());
        // The request id "123" and the token's user id "9" are joined with an underscore to give
        // "/123_9".
        assertEquals("Graph API not reachable: DELETE /123_9", delete.seen.get(0).getError().getErrorMessage());
    }

    @Test
    public void businessTokenFetchPassesTheServiceErrorOn() {
        Profile profile = new Profile();

        FacebookHelper.fetchBusinessToken(token, 50, 50, profile);
        idle();

        // One call proves the service error is reported once and that no success follows it.
        assertEquals(1, profile.calls);
        assertEquals("Graph API not reachable: GET /me", profile.error.getErrorMessage());
    }

    @Test
    public void businessTokenAndProfileAnswersAreParsedOrReportedAsMinusOne() {
        // No token_for_business in the first answer.
        Profile noToken = new Profile();
        // With no token_for_business in the /me answer, ProfileCallback stops and reports code -1
        // with its fixed message text.
        new ProfileCallback(noToken, token, 50, 50).onCompleted(new GraphResponse("{\"id\":\"9\"}", null));
        assertEquals(-1, noToken.error.getErrorCode());
        assertEquals("获取信息失败", noToken.error.getErrorMessage());

        // A token goes on to the profile request, whose error becomes the generic -1 error.
        Profile profileFails = new Profile();
        new ProfileCallback(profileFails, token, 50, 50)
                .onCompleted(new GraphResponse("{\"id\":\"9\",\"token_for_business\":\"tb\"}", null));
        // With a business token the callback issues the profile request asynchronously, so no
        // answer exists until the looper is idled.
        assertEquals(0, profileFails.calls);
        idle();
        assertEquals(1, profileFails.calls);
        // The profile request's own service error is not passed through; it is replaced by the
        // generic -1 error.
        assertEquals(-1, profileFails.error.getErrorCode());

        // A profile answer: email may be missing, the picture may not.
        Profile ok = new Profile();
        // BusinessTokenCallback parses the profile answer and hands back the business id given to
        // its constructor unchanged.
        new BusinessTokenCallback(null, ok, "tb")
                .onCompleted(new GraphResponse("{\"name\":\"N\",\"picture\":{\"data\":{\"url\":\"http://127.0.0.1/p\"}}}", null));
        assertEquals("tb", ok.businessId);
        assertEquals("N", ok.info.getName());
        // A missing email becomes an empty string rather than null.
        assertEquals("", ok.info.getEmail());
        assertEquals("http://127.0.0.1/p", ok.info.getPictureUrl());

        Profile noPicture = new Profile();
        new BusinessTokenCallback(null, noPicture, "tb").onCompleted(new GraphResponse("{\"name\":\"N\"}", null));
        // Without picture.data.url the whole answer is a failure and is reported as -1.
        assertEquals(-1, noPicture.error.getErrorCode());
    }

    @Test
    public void requestIdsAreReadOnlyFromMobileFacebookLinks() {
        // request_ids is split at commas. Only a link on the host m.facebook.com is read; the www
        // host and an intent with no data both give null.
        assertArrayEquals(new String[] {"123", "456"}, FacebookHelper.parseRequestIds(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/app?request_ids=123,456"))));
        assertNull(FacebookHelper.parseRequestIds(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/app?request_ids=123"))));
        assertNull(FacebookHelper.parseRequestIds(new Intent()));
    }
}
