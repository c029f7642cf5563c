/*
 * Static helpers over the Facebook SDK for login, Graph API requests, link sharing and game
 * requests. One shared CallbackManager collects the login, share and game-request callbacks, so
 * the host Activity must forward its onActivityResult here, or none of those callbacks will fire.
 * Graph requests run through executeAsync and report to the callback they are given.
 * fetchBusinessToken chains two requests: the /me token_for_business result goes to
 * ProfileCallback, which then calls requestUserProfile with a BusinessTokenCallback that delivers
 * token plus UserInfo to a ProfileListener. Request ids parsed from an incoming Intent can be
 * passed to deleteRequest.
 */
package com.zallarix.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * facebook 相关功能封装。
 * 1：facebook登录，获取access token。
 * 2：获取用户信息/好友信息
 * {@link #requestUserProfile(AccessToken, int, int, GraphRequest.Callback)}，
 * {@link #requestFriends(AccessToken, int, int, int, int, GraphRequest.Callback)}
 * <p>
 * 3：分享到facebook，支持链接内容分享{@link #shareLink(Activity, String, String, String, String, FacebookCallback)}。
 * 发送游戏邀请：
 * {@link #sendGameRequest(Activity, String, String, List, FacebookCallback)},
 * {@link #sendGameRequestAction(Activity, String, String, String, String, List, FacebookCallback)}
 * 1）解析请求 id（ {@link #parseRequestIds(Intent)}）
 * 2) 删除请求,{@link #deleteRequest(AccessToken, String, GraphRequest.Callback)}
 */
public class FacebookHelper {
    /**
     * Created once when the class loads and shared by all dialogs and login calls; each
     * registerCallback below attaches another callback to this same manager.
     */
    private static CallbackManager callbackManager = CallbackManager.Factory.create();

    public static void init(Context context) {
        // Should run before any other helper here, since login, dialogs and Graph requests all
        // rely on the SDK being initialised.
        FacebookSdk.sdkInitialize(context, new SdkInitCallback());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 先登出再登录，默认申请 email 和 user_friends 权限
     */
    public static void logIn(Activity activity, FacebookCallback<LoginResult> callback, String... permissions) {
        // Logging out first drops any cached session, so each login goes through the login flow
        // again instead of silently reusing the previous token.
        logOut();
        // The login result is only delivered after the host forwards its activity result through
        // onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        List<String> perms = new ArrayList<>();
        perms.add("email");
        perms.add("user_friends");
        // A null varargs array is tolerated; extra permissions are appended after the two
        // defaults, and duplicates are not removed.
        if (permissions != null) {
            for (String permission : permissions) {
                perms.add(permission);
            }
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, perms);
    }

    public static void logOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * 获取用户的一组BusinessIdInfo和userinfo
     *
     * @param accessToken
     * @param width         头像宽
     * @param height        头像高
     * @param profileListener
     */
    public static void fetchBusinessToken(final AccessToken accessToken, final int width, final int height, final ProfileListener profileListener) {
        // Width and height travel inside ProfileCallback, because the picture size is only needed
        // by the second request.
        requestBusinessToken(accessToken, new ProfileCallback(profileListener, accessToken, width, height));
    }

    public static void requestBusinessToken(final AccessToken accessToken, final GraphRequest.Callback profileCallback) {
        Bundle parameters = new Bundle();
        // Only token_for_business is requested, but BusinessIdInfo also reads id; the Graph API
        // includes id in the response here, which the parser relies on.
        parameters.putString("fields", "token_for_business");
        GraphRequest request = new GraphRequest(accessToken, "/me", parameters, HttpMethod.GET, profileCallback);
        request.executeAsync();
    }

    /**
     * 获取用户基本信息（name、email、头像）
     *
     * @param accessToken
     * @param width         头像宽
     * @param height        头像高
     * @param profileCallback
     */
    public static void requestUserProfile(final AccessToken accessToken, final int width, final int height,
                                          final GraphRequest.Callback profileCallback) {
        Bundle parameters = new Bundle();
        StringBuilder fields = new StringBuilder();
        fields.append("name,email,");
        String pictureField;
        // Both sides must be positive to ask for a sized picture; for example width 100 with
        // height 0 falls back to the plain "picture" field.
        if (width <= 0 || height <= 0) {
            pictureField = "picture";
        } else {
            // For example width 200 and height 100 give the field string
            // "name,email,picture.width(200).height(100)".
            pictureField = String.format("picture.width(%d).height(%d)", width, height);
        }
        fields.append(pictureField);
        parameters.putString("fields", fields.toString());
        GraphRequest request = new GraphRequest(accessToken, "/me", parameters, HttpMethod.GET, profileCallback);
        request.executeAsync();
    }

    /**
     * 分享到facebook，支持链接内容分享。
     *
     * @param activity
     * @param link
     * @param title
     * @param description
     * @param imageUrl
     * @param shareCallback
     */
    public static void shareLink(final Activity activity, final String link, final String title, final String description,
                                 final String imageUrl, final FacebookCallback<Sharer.Result> shareCallback) {
        // Checks whether the share dialog can show link content at all; if not, the callback gets
        // an error straight away and no dialog is created.
        boolean canShowLink = ShareDialog.canShow(ShareLinkContent.class);
        if (canShowLink) {
            ShareDialog dialog = new ShareDialog(activity);
            dialog.registerCallback(callbackManager, shareCallback);
            // When the dialog is set to fail on data errors, this helper reports an error without
            // showing anything.
            if (dialog.getShouldFailOnDataError()) {
                shareCallback.onError(new FacebookException("内容出错，不能分享到facebook"));
            } else {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentUrl(Uri.parse(link))//分享的网址
                        .setContentDescription(description)
                        .setImageUrl(imageUrl == null ? null : Uri.parse(imageUrl))//设置分享网址图片
                        .build();
                dialog.show(linkContent);
            }
        } else {
            shareCallback.onError(new FacebookException("不能分享到facebook"));
        }
    }

    /**
     * 向游戏玩家发送邀请
     *
     * @param activity
     * @param title
     * @param message
     * @param to             未使用
     * @param requestCallback
     */
    public static void sendGameRequest(final Activity activity, final String title, final String message,
                                       final List<String> to, final FacebookCallback<GameRequestDialog.Result> requestCallback) {
        Log.i("send ", "show " + GameRequestDialog.canShow());
        if (GameRequestDialog.canShow()) {
            GameRequestContent.Builder builder = new GameRequestContent.Builder();
            // Only title and message are set; the recipient list passed as "to" is never read.
            builder.setTitle(title).setMessage(message);
            GameRequestContent content = builder.build();
            GameRequestDialog requestDialog = new GameRequestDialog(activity);
            requestDialog.registerCallback(callbackManager, requestCallback);
            requestDialog.show(content);
        } else {
            requestCallback.onError(new FacebookException("can't send game request"));
        }

    }

    /**
     * @param activity
     * @param objectId       邀请/分享的对象ID
     * @param title          邀请/分享的标题
     * @param message        邀请/分享的信息
     * @param data           分享/邀请的数据
     * @param to             未使用
     * @param requestCallback
     */
    public static void sendGameRequestAction(final Activity activity,
                                             final String objectId, final String title, final String message,
                                             final String data, final List<String> to, final FacebookCallback<GameRequestDialog.Result> requestCallback) {
        Log.i("send ", "show " + GameRequestDialog.canShow());
        if (GameRequestDialog.canShow()) {
            GameRequestContent.Builder builder = new GameRequestContent.Builder();
            // The SEND action type ties the request to objectId and attaches data as the request's
            // payload; "to" is again ignored.
            builder.setActionType(GameRequestContent.ActionType.SEND)
                    .setObjectId(objectId)
                    .setTitle(title).setMessage(message)
                    .setData(data);
            GameRequestContent content = builder.build();
            GameRequestDialog requestDialog = new GameRequestDialog(activity);
            requestDialog.registerCallback(callbackManager, requestCallback);
            requestDialog.show(content);
        } else {
            requestCallback.onError(new FacebookException("can't send game request"));
        }
    }

    /**
     * 从 m.facebook.com 的 intent 数据中解析 request_ids
     *
     * @param intent
     * @return 请求 id 数组，没有时返回 null
     */
    public static String[] parseRequestIds(Intent intent) {
        Uri targetUri = intent.getData();
        // Only URIs whose host is exactly m.facebook.com are considered; any other host, or an
        // Intent with no data, returns null.
        if (targetUri != null && "m.facebook.com".equals(targetUri.getHost())) {
            String requestIds = targetUri.getQueryParameter("request_ids");
            if (!TextUtils.isEmpty(requestIds)) {
                // For example "123,456" becomes ["123", "456"]; an empty or missing parameter
                // returns null instead of an empty array.
                return requestIds.split(",");
            }
        }
        return null;
    }

    /**
     * 删除请求
     *
     * @param accessToken
     * @param requestId       由{@link #parseRequestIds(Intent)}解析得到
     * @param deleteCallback
     */
    @SuppressWarnings("StringBufferReplaceableByString")
    public static void deleteRequest(final AccessToken accessToken, final String requestId, GraphRequest.Callback deleteCallback) {
        // The path joins request id and user id with an underscore, for example request "123" and
        // user "456" give "/123_456".
        String path = new StringBuilder()
                .append("/").append(requestId)
                .append("_").append(accessToken.getUserId()).toString();
        // No parameters are needed for a delete, so null is passed in place of a Bundle.
        GraphRequest req = new GraphRequest(accessToken, path, null, HttpMethod.DELETE, deleteCallback);
        req.executeAsync();
    }

    /**
     * 获取好友列表
     *
     * @param accessToken
     * @param limit          取limit个好友
     * @param friendtype     1: friends，2: invitable_friends，其他: taggable_friends
     * @param width          头像宽
     * @param height         头像高
     * @param profileCallback
     */
    public static void requestFriends(final AccessToken accessToken, final int limit, int friendtype, int width, int height,
                                      final GraphRequest.Callback profileCallback) {
        String edge;
        // Any value other than 1 or 2, including 0 or a negative number, selects taggable_friends.
        switch (friendtype) {
            case 1:
                edge = "friends";
                break;
            case 2:
                edge = "invitable_friends";
                break;
            default:
                edge = "taggable_friends";
                break;
        }
        String pictureField;
        if (width <= 0 || height <= 0) {
            pictureField = "picture";
        } else {
            pictureField = String.format("picture.width(%d).height(%d)", width, height);
        }
        Bundle parameters = new Bundle();
        // Friends always get id and name, plus the picture field chosen with the same width and
        // height rule as requestUserProfile.
        parameters.putString("fields", "id,name," + pictureField);
        // A limit of 0 or less leaves the parameter out, so the server's default page size
        // applies.
        if (limit > 0) {
            parameters.putInt("limit", limit);
        }
        GraphRequest request = new GraphRequest(accessToken, "/me/" + edge, parameters, HttpMethod.GET, profileCallback);
        request.executeAsync();
    }
}
