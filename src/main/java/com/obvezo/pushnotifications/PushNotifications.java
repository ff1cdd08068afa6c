/*
 * Wraps Google Cloud Messaging registration and a push server's HTTP API for an Android app. The
 * outer class keeps the registration token, the app version and an expiry time in default shared
 * preferences, and hands each server request to the nested ApiClient. ApiClient adds token, os and
 * lang parameters to every request, and applies OAuth 1.0 HMAC-SHA1 signing when it is built with
 * a non-empty consumer key and secret. Results come back through the nested handler interfaces,
 * sometimes through wrappers that update stored state, as unregisterToken does with
 * UnregisterCallback. MessageReceiver handles incoming GCM broadcasts on its own and posts a
 * system notification for each readable message.
 */
package com.obvezo.pushnotifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import com.obvezo.pushnotifications.objects.Categories;
import com.obvezo.pushnotifications.objects.Post;
import com.obvezo.pushnotifications.objects.Posts;
import com.obvezo.pushnotifications.objects.UserCategories;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps one ApiClient for its whole lifetime, so os and user agent changes made through the
 * setters apply to every later request.
 */
public class PushNotifications {
    /**
     * Intent extra keys under which MessageReceiver puts the message id and title for the activity
     * that the notification opens.
     */
    public static final String ID = "id";
    public static final String TITLE = "title";
    private static final String TAG = PushNotifications.class.toString();
    /**
     * Package-visible so RegisterTask can call api.register directly once GCM has returned a new
     * token.
     */
    ApiClient api;
    /**
     * Set only by the deprecated constructors; otherwise it stays null and is passed on as null by
     * the refreshToken overloads that take no senderId.
     */
    private String senderId;
    private Context context;
    /**
     * Created lazily by getGcm and cached after that.
     */
    private GoogleCloudMessaging gcm;

    /**
     * Builds an unsigned client that reports os as Android; with this constructor, refreshToken
     * needs an explicit senderId.
     */
    public PushNotifications(Context context) {
        this(context, new ApiClient(context, "Android"));
    }

    private PushNotifications(Context context, ApiClient api){
        this.context = context;
        this.api = api;

    }

    @Deprecated
    public PushNotifications(Context context, String senderId) {
        this(context, senderId, new ApiClient(context, "Android"));
    }


    private PushNotifications(Context context, String senderId, ApiClient api){
        this.context = context;
        this.senderId = senderId;
        this.api = api;

    }

    /**
     * Requests are signed only when both key and secret are non-empty, as ApiClient's
     * four-argument constructor decides; otherwise they go out unsigned.
     */
    public PushNotifications(Context context, String oauthConsumerKey, String oauthConsumerSecret) {
        this(context, new ApiClient(context, "Android", oauthConsumerKey, oauthConsumerSecret));
    }

    @Deprecated
    public PushNotifications(Context context, String senderId, String oauthConsumerKey, String oauthConsumerSecret){
        this(context, senderId, new ApiClient(context, "Android", oauthConsumerKey, oauthConsumerSecret));
    }

    /**
     * Filter for registering MessageReceiver at runtime: the GCM receive action, limited to
     * broadcasts in this app's package category, with priority 1 so it is placed ahead of
     * default-priority receivers of an ordered broadcast.
     */
    public static IntentFilter getIntentFilter(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.google.android.c2dm.intent.RECEIVE");
        intentFilter.addCategory(context.getPackageName());
        intentFilter.setPriority(1);
        return intentFilter;
    }

    /**
     * Integer.MIN_VALUE means nothing is stored. getAppVersion returns the same value when its
     * package lookup fails, so in that case the version check in isExpired sees no change.
     */
    private int getStoredAppVersion() {
        return getPreferences().getInt("appVersion", Integer.MIN_VALUE);
    }

    /**
     * Stores the token together with the current app version and an expiry 604800000 ms (seven
     * days) from now; isExpired checks both. Passing null, as UnregisterCallback does, stores a
     * null token but still resets the version and expiry. apply writes to disk asynchronously.
     */
    final void saveRegistration(String token) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("registration_id", token);
        editor.putInt("appVersion", getAppVersion());
        editor.putLong("onServerExpirationTimeMs", System.currentTimeMillis() + 604800000L);
        editor.apply();
    }

    /**
     * Cancels requests tied to the stored Context, interrupting any that are already running.
     */
    public void cancelAllRequests() {
        api.cancelAll();
    }

    /**
     * Long.MIN_VALUE when unset, so isExpired reports true until saveRegistration has run once.
     */
    private long getExpirationTime() {
        return getPreferences().getLong("onServerExpirationTimeMs", Long.MIN_VALUE);
    }

    public String getToken() {
        return getPreferences().getString("registration_id", null);
    }

    /**
     * True if the installed version differs from the one saved with the token, or if the seven-day
     * expiry has passed. Example: a token saved under versionCode 3, with the app now at 4, gives
     * true whatever the time.
     */
    public boolean isExpired() {
        return getStoredAppVersion() != getAppVersion() || System.currentTimeMillis() > getExpirationTime();
    }

    /**
     * Delegates with no extra map; updateIfEarlier is still added to the request.
     */
    public void link(String url, String email, int updateIfEarlier, LinkHandler handler) {
                link(url, email, updateIfEarlier, null, handler);
    }

    /**
     * Copies extraParams into a new map so the caller's map is not changed, then adds
     * updateIfEarlier as a decimal string, replacing any caller entry with that key. This copy,
     * including updateIfEarlier, is what ApiClient.link sends and hands to LinkCallback.
     */
    public void link(String url, String email, int updateIfEarlier, Map<String, String> extraParams, LinkHandler handler) {

        Map<String,String> hashParams = new HashMap<>();
        if(extraParams != null) {
            Iterator<Map.Entry<String, String>> it = extraParams.entrySet().iterator();

            while(it.hasNext()){
                Map.Entry<String, String> e = it.next();
                hashParams.put(e.getKey(),e.getValue());
            }
        }

        hashParams.put("updateIfEarlier", String.valueOf(updateIfEarlier));


        api.link(url, email, hashParams,handler);
    }

    /**
     * Unlike the updateIfEarlier overloads, this one adds nothing and passes a null extra map
     * straight to ApiClient.
     */
    public void link(String url, String email, LinkHandler handler){
        api.link(url, email, null, handler);
    }

    public void link(String url, String email, Map<String,String> extraParams, LinkHandler handler){
        api.link(url, email, extraParams, handler);
    }

    /**
     * A null timestamp leaves out the timestamp parameter; otherwise ApiClient sends it in whole
     * seconds.
     */
    public void loadCategories(String url, Date timestamp, CategoriesLoadHandler handler){
        api.loadCategories(url, timestamp, handler);
    }

    public void loadPost(String url, int id, PostLoadHandler handler){

        api.getPost(url, id, handler);
    }

    public void loadPosts(String url, Date timestamp, PostsLoadHandler handler){
        api.loadPosts(url, timestamp, handler);
    }

    public void loadUserCategories(String url, Date timestamp, UserCategoriesLoadHandler handler){
        api.loadUserCategories(url, timestamp, handler);
    }

    /**
     * Uses the senderId from the deprecated constructors, and no handler receives the outcome.
     */
    @Deprecated
    public void refreshToken(String url) {
        refreshToken(url, senderId, null);
    }

    @Deprecated
    public void refreshToken(String url, RegisterHandler handler) {
        refreshToken(url, senderId, handler);
    }

    public void refreshToken(String url, String senderId) {
        refreshToken(url, senderId, null);
    }
    /**
     * Starts an AsyncTask: GCM registration runs off the main thread, and the new token is then
     * posted to url together with the previously stored token.
     */
    public void refreshToken(String url, String senderId, RegisterHandler handler) {
        new RegisterTask(this, senderId, handler, url).execute();
    }

    /**
     * Posts the given tokens directly; unlike refreshToken, nothing is obtained from GCM or stored
     * locally here.
     */
    public void register(String url, String newToken, String oldToken, RegisterHandler handler){
        api.register(url, newToken, oldToken, handler);
    }

    /**
     * All stored values live in the app's default shared preferences, which ApiClient.getToken
     * reads as well, so both see the same token.
     */
    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns the installed versionCode, or Integer.MIN_VALUE if the package lookup throws.
     */
    private int getAppVersion() {
        int appVersion = Integer.MIN_VALUE;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return appVersion;
    }

    /**
     * Creates the GCM instance on the first call and returns the cached one after that.
     */
    final GoogleCloudMessaging getGcm() {
        if (gcm == null) {
            gcm = GoogleCloudMessaging.getInstance(context);
        }
        return gcm;
    }

    public void setOperatingSystem(String os) {
        api.setOperatingSystem(os);
    }

    public void setUserAgent(String userAgent) {
        api.setUserAgent(userAgent);
    }

    /**
     * Unregisters whatever token is passed in; the locally stored registration is left as it is.
     */
    public void unregister(String url,  String oldToken, UnregisterHandler handler) {
        api.unregister(url,oldToken, handler);
    }

    /**
     * Unregisters the stored token; the UnregisterCallback wrapper clears it locally only after a
     * success report.
     */
    public void unregisterToken(String url, UnregisterHandler handler) {
        api.unregister(url, getToken(), new UnregisterCallback(this, handler));
    }

    public void updateCategory(String url, int id, boolean exclude, CategoryUpdateHandler handler){
        api.updateCategory(url, id, exclude, handler);
    }

    public void updateUserCategory(String  url, int id, UserCategoryUpdateHandler handler){
        api.updateUserCategory(url, id, handler);
    }

    public interface UserCategoryUpdateHandler{
        void onUpdated();

        void onUpdateFailed(String errMessage);
    }

    public interface UserCategoriesLoadHandler {
        void onLoaded(UserCategories userCategories);

        void onUnchanged();

        void onLoadFailed(String errorMessage);
    }

    public interface CategoryUpdateHandler {
        void onUpdated();

        void onUpdateFailed(String errorMessage);
    }

    public interface CategoriesLoadHandler {
        void onLoaded(Categories categories);

        void onUnchanged();

        void onLoadFailed(String errorMessage);
    }

    public interface PostsLoadHandler {
        void onLoaded(Posts posts);

        void onUnchanged();

        void onLoadFailed(String errorMessage);
    }

    public interface PostLoadHandler{
        void onLoaded(Post post);

        void onUnchanged();

        void onLoadFailed(String errorMessage);
    }

    public interface LinkHandler{
        void onLinked(String email, Map<String,String> extraParams);

        void onLinkFailed(String errorMessage);
    }

    public interface UnregisterHandler {
        void onUnregistered();

        void onUnregisterFailed(String errorMessage);
    }

    /**
     * Optional wherever it is accepted: RegisterTask and UnregisterCallback skip a null handler.
     */
    public interface RegisterHandler {
        void onRegistered();

        void onRegisterFailed(String errorMessage);
    }

    /**
     * Receives GCM broadcasts and posts a notification for each message that carries a numeric id
     * and a title.
     */
    public static class MessageReceiver extends BroadcastReceiver{
        /**
         * Looks up the activity class named by the string resource receiver_class and the drawable
         * ic_notification in the app's package; a missing resource or unknown class throws, and
         * onReceive logs it. The message id is both the PendingIntent request code and the
         * notification id, so a later message with the same id replaces the earlier notification,
         * and FLAG_UPDATE_CURRENT replaces its extras.
         */
        private void showNotification(Context context, String title, int index) throws ClassNotFoundException {
            int manifestReceiverClassResId = context.getResources().getIdentifier("receiver_class", "string", context.getPackageName());
            int smallIconResId = context.getResources().getIdentifier("ic_notification", "drawable", context.getPackageName());
            Intent intent = new Intent(context, Class.forName(context.getString(manifestReceiverClassResId)));
            intent.putExtra(ID, index);
            intent.putExtra(TITLE, title);
            // SINGLE_TOP together with CLEAR_TOP brings an already running instance of the target
            // activity to the front and delivers the extras through onNewIntent, rather than
            // stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The app label is the title and the message title is the body text; auto-cancel
            // dismisses the notification when it is tapped.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIconResId)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(title)
                .setContentIntent(pendingIntent);
            notificationManager.notify(index, notificationBuilder.build());
        }

        /**
         * Skips only the send_error and deleted_messages types; every other type is parsed.
         * Missing extras or a missing or non-numeric id throws inside the try and is logged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = null;
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String messageType = gcm.getMessageType(intent);
            if(!"send_error".equals(messageType) && !"deleted_messages".equals(messageType)) {
                try {
                    data = intent.getExtras();
                    int id = Integer.parseInt(data.getString("id"));
                    String title = data.getString("title");
                    this.showNotification(context, title, id);
                } catch (Exception e) {
                    // Malformed messages and notification setup errors are skipped, with a trace.
                    Log.e("PushNotifications", "Push message not shown", e);
                }
            }
            // Set on every path, including skipped and failed messages, so an ordered broadcast
            // always carries RESULT_OK onward.
            this.setResultCode(Activity.RESULT_OK);
        }
    }

    /**
     * Each request method builds a fresh SignedParams holding token, os and the default locale's
     * language. It sends the request signed when the client is an OAuthHttpClient and plain
     * otherwise, and wraps the handler in a callback class.
     */
    static class ApiClient{
        /**
         * Either a plain AsyncHttpClient or an OAuthHttpClient, fixed at construction; the request
         * methods branch on this type.
         */
        private final AsyncHttpClient client;
        private String os;
        private final Context context;

        public ApiClient(Context context, String os) {
            this(context, os, new AsyncHttpClient());
        }

        private ApiClient(Context context, String os, AsyncHttpClient client){
            this.client = client;
            // Default user agent; setUserAgent can replace it later.
            this.client.setUserAgent("PushNotifications/1.5");
            this.context = context;
            this.os = os;
        }

        public ApiClient(Context context, String os, String consumerKey, String consumerSecret) {
            // The OAuth client is chosen only when both key and secret are non-empty; otherwise
            // requests go out unsigned.
            this(context, os, !consumerKey.isEmpty() && !consumerSecret.isEmpty() ? new OAuthHttpClient(consumerKey, consumerSecret) : new AsyncHttpClient());
        }

        public void cancelAll(){
            client.cancelRequests(context, true);
        }

        public void setUserAgent(String userAgent) {
            client.setUserAgent(userAgent);
        }

        /**
         * GET using the stored token, with id sent as a decimal string.
         */
        public void getPost(String url, int id, PostLoadHandler handler){
            SignedParams params = new SignedParams();
            params.put("token", getToken());
            params.put("os", os);
            params.put("lang", Locale.getDefault().getLanguage());
            params.put("id", String.valueOf(id));
            PostCallback callback = new PostCallback(this, handler);
            // For a signed GET, the OAuth entries are added to params before sending, so they
            // travel in the query string with the others.
            if(client instanceof OAuthHttpClient){
                ((OAuthHttpClient) client).getSigned(context, url, params, callback);
            } else {
                client.get(context,url,params,callback);
            }
        }

        public void updateUserCategory(String url, int userCategory, UserCategoryUpdateHandler handler){
            SignedParams params = new SignedParams();
            params.put("token", getToken());
            params.put("os", os);
            params.put("lang", Locale.getDefault().getLanguage());
            params.put("id", String.valueOf(userCategory));

            UserCategoryUpdateCallback callback = new UserCategoryUpdateCallback(this, handler);
            if(client instanceof OAuthHttpClient){
                ((OAuthHttpClient) client).postSigned(context, url, params, callback);
            } else {
                client.post(context,url,params,callback);
            }
        }

        /**
         * exclude is sent as the text true or false.
         */
        public void updateCategory(String url, int id, boolean exclude, CategoryUpdateHandler handler){
            SignedParams params = new SignedParams();
            params.put("token", getToken());
            params.put("os", os);
            params.put("lang", Locale.getDefault().getLanguage());
            params.put("id", String.valueOf(id));
            params.put("exclude", String.valueOf(exclude));

            CategoryUpdateCallback callback = new CategoryUpdateCallback(this, handler);
            if(client instanceof OAuthHttpClient){
                ((OAuthHttpClient) client).postSigned(context, url, params, callback);
            } else {
                client.post(context,url,params,callback);
            }
        }

        /**
         * Sends the given token rather than the stored one, so callers choose which registration
         * is removed.
         */
        public void unregister(String url, String oldToken, UnregisterHandler handler) {
            SignedParams params = new SignedParams();

            params.put("token",oldToken);
            params.put("os", os);
            params.put("lang", Locale.getDefault().getLanguage());
            UnregisterApiCallback callback= new UnregisterApiCallback(this, handler);
            if(client instanceof OAuthHttpClient){
                ((OAuthHttpClient) client).postSigned(context,  url, params, callback);
            } else {
                client.post(context, url, params, callback);
            }
        }

        /**
         * The token parameter carries newToken here. prevToken is added only when oldToken is
         * non-null, so a first registration sends just the new token.
         */
        public void register(String url, String newToken, String oldToken, RegisterHandler handler){
            SignedParams params = new SignedParams();

            params.put("os", os);
            params.put("token",newToken);
            params.put("lang", Locale.getDefault().getLanguage());
            if(oldToken != null){
                params.put("prevToken",oldToken);
            }

            RegisterApiCallback callback = new RegisterApiCallback(this, handler);
            if(client instanceof OAuthHttpClient) {
                ((OAuthHttpClient) client).postSigned( context, url, params, callback);
            } else {
                client.post(context, url, params, callback);
            }

        }

        /**
         * os, token, lang and email are put after the extraParams entries, so they override caller
         * entries with the same names. LinkCallback still receives the map exactly as passed in.
         */
        public void link(String url, String email, Map<String, String> extraParams,LinkHandler handler){
            SignedParams params = new SignedParams(extraParams);

            params.put("os",os);
            params.put("token", getToken());
            params.put("lang", Locale.getDefault().getLanguage());
            params.put("email",email);

            LinkCallback callback = new LinkCallback(this,handler,email,extraParams);
            if(client instanceof OAuthHttpClient){
                ((OAuthHttpClient) client).postSigned(context,url,params,callback);
            } else {
                client.post(context,url,params,callback);
            }
        }

        /**
         * timestamp is whole seconds since the epoch, truncated: a Date of 1,500,999 ms is sent as
         * 1500.
         */
        public void loadCategories(String url, Date timestamp, CategoriesLoadHandler handler){
            SignedParams params = new SignedParams();

            params.put("token", getToken());
            params.put("os", os);
            params.put("lang", Locale.getDefault().getLanguage());
            if(null != timestamp) {
                params.put("timestamp", String.valueOf(timestamp.getTime() / 1000L));
            }
            CategoriesCallback callback = new CategoriesCallback(this, handler);
            if(client instanceof OAuthHttpClient) {
                ((OAuthHttpClient) client).getSigned(context, url, params, callback);
            } else {
                client.get(context,url,params,callback);
            }
        }

        public void loadPosts(String url, Date timestamp, PostsLoadHandler handler) {
            SignedParams params = new SignedParams();

            params.put("token", getToken());
            params.put("os", os);
            params.put("lang", Locale.getDefault().getLanguage());
            if(null != timestamp) {
                params.put("timestamp", String.valueOf(timestamp.getTime() / 1000L));
            }

            PostsCallback callback = new PostsCallback(this, handler);
            if(client instanceof OAuthHttpClient) {
                ((OAuthHttpClient)client).getSigned(context,url, params, callback);
            } else {
                client.get(context,url, params, callback);
            }
        }

        public void loadUserCategories(String url, Date timestamp, UserCategoriesLoadHandler handler) {

            SignedParams params = new SignedParams();

            params.put("token", getToken());
            params.put("os", os);
            params.put("lang", Locale.getDefault().getLanguage());
            if(null != timestamp) {
                params.put("timestamp", String.valueOf(timestamp.getTime() / 1000L));
            }
            UserCategoriesCallback callback = new UserCategoriesCallback(this, handler);

            if(client instanceof OAuthHttpClient) {
                ((OAuthHttpClient)client).getSigned(context, url, params, callback);
            } else {
                client.get(context, url, params, callback);
            }
        }

        /**
         * Reads the same preference key that saveRegistration writes; returns null before the
         * first save or after the token is cleared.
         */
        public String getToken() {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("registration_id", null);
        }

        public void setOperatingSystem(String os) {
            this.os = os;
        }

        /**
         * RequestParams that can compute an OAuth 1.0 HMAC-SHA1 signature over its own current
         * entries, so the signature covers only what was put before sign is called.
         */
        static class SignedParams extends RequestParams
        {
            public SignedParams() {
            }

            public SignedParams(Map<String, String> source)
            {
                super(source);
            }

            /**
             * Builds the parameter part of the signature base. Each name and value is
             * percent-encoded, the pairs are sorted by encoded name and then by value, and they
             * are joined as name=value with &. Example: b=2 and a=x y become a=x%20y&b=2.
             */
            private String normalizedParams()
            {
                List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
                Iterator<BasicNameValuePair> paramsIterator = getParamsList().iterator();
                while (paramsIterator.hasNext()) {
                    BasicNameValuePair param = paramsIterator.next();
                    params.add(new BasicNameValuePair(percentEncode(param.getName()), percentEncode(param.getValue())));
                }
                Collections.sort(params, new ParamComparator());

                StringBuilder normalizedParams = new StringBuilder();
                Iterator<BasicNameValuePair> sortedIterator = params.iterator();
                while (sortedIterator.hasNext()) {
                    BasicNameValuePair param = sortedIterator.next();
                    if (normalizedParams.length() > 0) {
                        normalizedParams.append("&");
                    }
                    normalizedParams.append(param.getName()).append("=").append(param.getValue());
                }

                return normalizedParams.toString();
            }

            /**
             * Keeps the scheme and authority in lowercase and the path unchanged; the query string
             * and fragment are dropped, and a port written in the URL stays in the authority. A
             * malformed URL surfaces as an unchecked RuntimeException.
             */
            private String normalizeUrl(String url)
            {
                try {
                    URL u = new URL(url);
                    return u.getProtocol().toLowerCase(Locale.ENGLISH) + "://" + u.getAuthority().toLowerCase(Locale.ENGLISH) + u.getPath();
                }
                catch (MalformedURLException malformedUrlException) {
                    throw new RuntimeException(malformedUrlException.getMessage(), malformedUrlException);
                }
            }

            /**
             * Joins method, encoded URL and encoded parameter string with &. The parameter string
             * is encoded a second time, so its & separators appear as %26 and an existing %20
             * becomes %2520.
             */
            private String signatureBase(String method, String url)
            {
                return method + "&" + percentEncode(normalizeUrl(url)) + "&" + percentEncode(normalizedParams());
            }

            /**
             * Signs with no token secret; percentEncode turns that null into an empty string, so
             * the key is the encoded consumer secret followed by &.
             */
            public String sign(String method, String url, String consumerSecret) {
                return hmacSha1(method, url, consumerSecret, null);
            }

            /**
             * The key is the encoded consumer secret, &, and the encoded token secret, as UTF-8
             * bytes; the MAC runs over signatureBase. Any failure, including a malformed URL, is
             * rethrown unchecked.
             */
            public String hmacSha1(String method, String url, String consumerSecret, String tokenSecret) {
                try {
                    String keyString = percentEncode(consumerSecret) + '&' + percentEncode(tokenSecret);
                    SecretKeySpec key = new SecretKeySpec(keyString.getBytes("UTF-8"), "HmacSHA1");
                    Mac mac = Mac.getInstance("HmacSHA1");
                    mac.init(key);

                    byte[] bytes = mac.doFinal(signatureBase(method, url).getBytes("UTF-8"));
                    // Base64.DEFAULT appends a line break; trim drops it before the value is used
                    // as a parameter.
                    return Base64.encodeToString(bytes, Base64.DEFAULT).trim();
                } catch (Exception e) {
                    throw new RuntimeException(e.getMessage(), e);
                }
            }

            /**
             * Form-encodes as UTF-8, then converts to RFC 3986 style: + becomes %20, * becomes %2A
             * and %7E goes back to ~. Example: a b*~ comes out of URLEncoder as a+b*%7E and ends
             * as a%20b%2A~. A null input encodes as an empty string.
             */
            private static String percentEncode(String s)
            {
                if (s == null) {
                    return "";
                }
                try {
                    return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
                }
                catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
        }

        /**
         * AsyncHttpClient whose signed variants add OAuth entries and a signature to the params
         * before calling the plain post or get.
         */
        private static class OAuthHttpClient extends AsyncHttpClient {
            private NonceGenerator nonceGenerator = new NonceGenerator();
            private String consumerKey;
            private String consumerSecret;

            public OAuthHttpClient(String consumerKey, String consumerSecret) {
                this.consumerKey = consumerKey;
                this.consumerSecret = consumerSecret;
            }

            /**
             * Order matters here. The four oauth_ entries are put first so the signature covers
             * them, and oauth_signature is put last so it is not part of its own base. params is
             * changed in place.
             */
            private SignedParams addOAuthParams(SignedParams params, String method, String url) {
                params.put("oauth_consumer_key", consumerKey);
                params.put("oauth_timestamp", timestamp());
                params.put("oauth_nonce", nonce());
                params.put("oauth_signature_method", "HMAC-SHA1");

                params.put("oauth_signature", params.sign(method, url, consumerSecret));
                return params;
            }

            /**
             * The sum is computed as a long, so adding a negative or large int cannot overflow.
             * Example: 1000 seconds plus a random value of 42 gives "1042".
             */
            private String nonce() {
                return String.valueOf(unixTimeSeconds() + this.nonceGenerator.randomInt());
            }

            private String timestamp() {
                return String.valueOf(this.unixTimeSeconds());
            }

            private long unixTimeSeconds() {
                return this.nonceGenerator.timeMillis() / 1000L;
            }

            public RequestHandle postSigned(Context context, String url, SignedParams params, ResponseHandlerInterface responseHandler) {
                return super.post(context, url, addOAuthParams(params, "POST", url), responseHandler);
            }

            public RequestHandle getSigned(Context context, String url, SignedParams params, ResponseHandlerInterface responseHandlerInterface) {
                return super.get(context, url, addOAuthParams(params, "GET", url), responseHandlerInterface);
            }

            /**
             * Supplies the clock and the random source that OAuthHttpClient uses for timestamps
             * and nonces.
             */
            static class NonceGenerator {
                private final Random random = new Random();

                long timeMillis() {
                    return System.currentTimeMillis();
                }

                int randomInt() {
                    return this.random.nextInt();
                }
            }
        }
    }

}
