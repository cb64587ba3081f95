package com.evvatec.wolpepper.utils;

import android.content.Context;
import android.net.Uri;

import com.evvatec.wolpepper.wolpepper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds the photo API's URLs and makes its requests. The base address is read from the system
 * property BASE_URL_PROPERTY on each call, the public API when it is not set. A client whose rate
 * limit is spent gets the literal "X-Ratelimit-Remaining" in place of a body.
 */
public final class ApiUtils {
    public static final String BASE_URL_PROPERTY = "wolpepper.api.base";
    private static final String RATE_LIMIT_HEADER = "X-Ratelimit-Remaining";

    private static URL build(String path) {
        try {
            return new URL(System.getProperty(BASE_URL_PROPERTY, "https://api.unsplash.com") + path);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(path, e);
        }
    }

    private static String pageQuery(String page, String perPage) {
        return "page=" + Uri.encode(page) + "&per_page=" + Uri.encode(perPage);
    }

    public static URL buildCuratedUrl(String apiKey, String page, String perPage) {
        return build("/photos/curated?client_id=" + Uri.encode(apiKey) + "&" + pageQuery(page, perPage));
    }

    public static URL buildRandomUrl(String apiKey, String page, String perPage) {
        return build("/photos/random?client_id=" + Uri.encode(apiKey) + "&count=" + Uri.encode(perPage)
                + "&page=" + Uri.encode(page));
    }

    public static URL buildPhotosUrl(String apiKey, String endpoint, String page, String perPage, String orderBy) {
        return build("/" + endpoint + "?client_id=" + Uri.encode(apiKey) + "&" + pageQuery(page, perPage)
                + "&order_by=" + Uri.encode(orderBy));
    }

    public static URL buildProfileUrl(String username, String apiKey) {
        return build("/users/" + Uri.encode(username) + "?client_id=" + Uri.encode(apiKey));
    }

    /** Signed-in requests send the access token, others (a null token) the app's client id. */
    public static URL buildUserPhotosUrl(String username, String endpoint, String page, String perPage, String accessToken, String apiKey) {
        return build("/users/" + Uri.encode(username) + "/" + endpoint + "?"
                + (accessToken != null ? "access_token=" + Uri.encode(accessToken) : "client_id=" + Uri.encode(apiKey))
                + "&" + pageQuery(page, perPage));
    }

    public static URL buildUserCollectionsUrl(String username, String apiKey) {
        return build("/users/" + Uri.encode(username) + "/collections?client_id=" + Uri.encode(apiKey));
    }

    public static URL buildCollectionPhotosUrl(String appId, String collectionId, String page, String perPage, boolean curated) {
        return build("/collections/" + (curated ? "curated/" : "") + Uri.encode(collectionId) + "/photos?client_id="
                + Uri.encode(appId) + "&" + pageQuery(page, perPage));
    }

    public static URL getLikeUrl(String photoId) {
        return build("/photos/" + Uri.encode(photoId) + "/like");
    }

    public static Uri parseUri(Context context, String link) {
        return Uri.parse(link);
    }

    public static String fetchResponse(URL url, Context context) throws IOException {
        return sendRequest(context, url, "GET");
    }

    /** Sends the request as the signed-in user, with the Application's access token. */
    public static String sendRequest(Context context, URL url, String method) throws IOException {
        String token = ((wolpepper) context.getApplicationContext()).accessToken;
        return request(url, method, token);
    }

    private static String request(URL url, String method, String accessToken) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (accessToken != null) connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            int status = connection.getResponseCode();
            if (status == 403 && "0".equals(connection.getHeaderField(RATE_LIMIT_HEADER))) {
                return RATE_LIMIT_HEADER;
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) return null;
            try (InputStream body = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = body.read(buffer)) != -1; ) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
