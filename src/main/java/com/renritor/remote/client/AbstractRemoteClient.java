/*
 * Every request helper ends in the private execute, which joins the API URL and the quoted path,
 * appends a query string, sends through send, lets interceptors ask for one resend, turns a status
 * of 400 or above into a DBException with the server's error text, and decodes the body by result
 * type. Interceptors see each request builder just before it is built, the retry included. The
 * HttpClient and the timeouts are fixed at construction; gson is a protected field that subclasses
 * can replace, and it is used both for request bodies and for answers.
 */
package com.renritor.remote.client;

import com.renritor.rest.client.HttpClientUtils;
import com.renritor.rest.client.MediaType;
import com.renritor.rest.client.interceptor.HttpInterceptor;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.jkiss.dbeaver.DBException;
import org.jkiss.utils.GsonUtils;

/**
 * Base of the REST clients. Endpoints are resolved against the API URL; query parameters come
 * from maps, bodies are sent as JSON unless another media type is given, and answers are decoded
 * into the requested class or type. Every failure goes through {@link #handleRequestException}.
 * The "Val" forms send the same requests; callers use them where they read the returned value.
 */
public abstract class AbstractRemoteClient {

    protected final String apiUrl;
    /**
     * Built with the SSL context from HttpClientUtils and NORMAL redirects, which the JDK follows
     * except from HTTPS to HTTP.
     */
    protected final HttpClient httpClient;
    /**
     * Null when unset; send applies it to each request, because HttpClient.Builder offers only a
     * connect timeout.
     */
    private final Duration readTimeout;
    /**
     * Must not be null, since execute and send iterate it without a check; an empty list means no
     * hooks and no retries.
     */
    private final List<? extends HttpInterceptor> interceptors;
    protected Gson gson = GsonUtils.gsonBuilder().create();

    protected AbstractRemoteClient(String apiUrl, List<? extends HttpInterceptor> interceptors) {
        // Passing 0 for both timeouts leaves the connection and every request without a time
        // limit.
        this(apiUrl, 0, 0, interceptors);
    }

    /**
     * Timeouts are in milliseconds; 0 leaves a timeout unset.
     */
    protected AbstractRemoteClient(String apiUrl, int connectTimeout, int readTimeout, List<? extends HttpInterceptor> interceptors) {
        HttpClient.Builder builder = HttpClient.newBuilder()
            .sslContext(HttpClientUtils.createSSLContext())
            .followRedirects(HttpClient.Redirect.NORMAL);
        // Only a positive value is used, so 0 or a negative value means no connect timeout.
        if (connectTimeout > 0) {
            builder.connectTimeout(Duration.ofMillis(connectTimeout));
        }
        this.apiUrl = apiUrl;
        this.httpClient = builder.build();
        // For example 30000 becomes a 30-second timeout on each request; 0 or less leaves it null.
        this.readTimeout = readTimeout > 0 ? Duration.ofMillis(readTimeout) : null;
        this.interceptors = interceptors;
    }

    /**
     * Joins the segments with '/' without escaping them or adding a leading slash: ("users", "42",
     * "teams") gives "users/42/teams", which execute then places under apiUrl and quotes.
     */
    protected String buildEndpointUrl(String... segments) {
        return String.join("/", segments);
    }

    protected <T> T executeGetRequest(String url, Type resultType) throws DBException {
        return execute("GET", url, null, null, null, resultType);
    }

    protected <T> T executeGetRequest(String url, Map<String, ?> queryParams, Type resultType) throws DBException {
        return execute("GET", url, queryParams, null, null, resultType);
    }

    /**
     * A GET carries no body, so send turns mediaType into the Accept header rather than
     * Content-Type.
     */
    protected <T> T executeGetRequest(String url, Map<String, ?> queryParams, MediaType mediaType, Class<T> resultType) throws DBException {
        return execute("GET", url, queryParams, null, mediaType, resultType);
    }

    /**
     * Each Val form delegates unchanged to its plain form, with the same request, decoding and
     * errors.
     */
    protected <T> T executeGetRequestVal(String url, Type resultType) throws DBException {
        return executeGetRequest(url, resultType);
    }

    protected <T> T executeGetRequestVal(String url, Map<String, ?> queryParams, Type resultType) throws DBException {
        return executeGetRequest(url, queryParams, resultType);
    }

    /**
     * Only query parameters are sent here, with an empty body and no Content-Type.
     */
    protected <T> T executePostRequest(String url, Map<String, ?> queryParams, Type resultType) throws DBException {
        return execute("POST", url, queryParams, null, null, resultType);
    }

    /**
     * The body is serialized with gson and sent as JSON.
     */
    protected <T> T executePostRequest(String url, Object body, Type resultType) throws DBException {
        return execute("POST", url, null, body, null, resultType);
    }

    protected <T> T executePostRequest(String url, Map<String, ?> queryParams, Object body, Type resultType) throws DBException {
        return execute("POST", url, queryParams, body, null, resultType);
    }

    /**
     * mediaType picks how send encodes the body and the Content-Type it sets.
     */
    protected <T> T executePostRequest(String url, Map<String, ?> queryParams, Object body, MediaType mediaType, Type resultType) throws DBException {
        return execute("POST", url, queryParams, body, mediaType, resultType);
    }

    protected <T> T executePostRequestVal(String url, Map<String, ?> queryParams, Class<T> resultType) throws DBException {
        return executePostRequest(url, queryParams, (Type) resultType);
    }

    protected <T> T executePostRequestVal(String url, Object body, Class<T> resultType) throws DBException {
        return executePostRequest(url, body, (Type) resultType);
    }

    protected <T> T executePostRequestVal(String url, Object body, Type resultType) throws DBException {
        return executePostRequest(url, body, resultType);
    }

    protected <T> T executePostRequestVal(String url, Map<String, ?> queryParams, Object body, Type resultType) throws DBException {
        return executePostRequest(url, queryParams, body, resultType);
    }

    protected <T> T executePostRequestVal(String url, Map<String, ?> queryParams, Object body, MediaType mediaType, Type resultType) throws DBException {
        return executePostRequest(url, queryParams, body, mediaType, resultType);
    }

    protected <T> T executePutRequest(String url, Map<String, ?> queryParams, Type resultType) throws DBException {
        return execute("PUT", url, queryParams, null, null, resultType);
    }

    protected <T> T executePutRequest(String url, Object body, Type resultType) throws DBException {
        return execute("PUT", url, null, body, null, resultType);
    }

    protected <T> T executePutRequest(String url, Map<String, ?> queryParams, Object body, Type resultType) throws DBException {
        return execute("PUT", url, queryParams, body, null, resultType);
    }

    protected <T> T executePutRequest(String url, Map<String, ?> queryParams, Object body, MediaType mediaType, Type resultType) throws DBException {
        return execute("PUT", url, queryParams, body, mediaType, resultType);
    }

    protected <T> T executePutRequestVal(String url, Map<String, ?> queryParams, Class<T> resultType) throws DBException {
        return executePutRequest(url, queryParams, (Type) resultType);
    }

    protected <T> T executePutRequestVal(String url, Map<String, ?> queryParams, Object body, Type resultType) throws DBException {
        return executePutRequest(url, queryParams, body, resultType);
    }

    protected <T> T executePutRequestVal(String url, Map<String, ?> queryParams, Object body, MediaType mediaType, Type resultType) throws DBException {
        return executePutRequest(url, queryParams, body, mediaType, resultType);
    }

    protected <T> T executeDeleteRequest(String url, Type resultType) throws DBException {
        return execute("DELETE", url, null, null, null, resultType);
    }

    protected <T> T executeDeleteRequest(String url, Map<String, ?> queryParams, Type resultType) throws DBException {
        return execute("DELETE", url, queryParams, null, null, resultType);
    }

    /**
     * A DELETE may carry a body here; it is encoded as JSON, as for POST and PUT.
     */
    protected <T> T executeDeleteRequest(String url, Map<String, ?> queryParams, Object body, Type resultType) throws DBException {
        return execute("DELETE", url, queryParams, body, null, resultType);
    }

    protected <T> T executeDeleteRequestVal(String url, Map<String, ?> queryParams, Type resultType) throws DBException {
        return executeDeleteRequest(url, queryParams, resultType);
    }

    /**
     * Turns a failed request into the exception the caller sees. The message is the server's own
     * error text where the server answered with an error.
     */
    protected void handleRequestException(String message, Throwable e) throws DBException {
        // A DBException passes through unchanged, so the server's error text from execute reaches
        // the caller without a second wrapper; any other cause is wrapped with the message.
        // Subclasses may override this; if an override returns instead of throwing, execute hands
        // back null.
        if (e instanceof DBException dbException) {
            throw dbException;
        }
        throw new DBException(message, e);
    }

    private <T> T execute(
        String method,
        String url,
        Map<String, ?> queryParams,
        Object body,
        MediaType mediaType,
        Type resultType
    ) throws DBException {
        // With apiUrl ending in "/api", the url "users/a b" becomes ".../api/users/a%20b"; a '?'
        // in url is quoted as part of the path, so query values must come through queryParams.
        try {
            // The path is quoted where it holds characters a URI can't carry as they are ('|', ' ').
            URI uri = URI.create((apiUrl.endsWith("/") ? apiUrl : apiUrl + "/")
                + new URI(null, null, url, null).getRawPath() + toQueryString(queryParams));
            HttpResponse<byte[]> response = send(method, uri, body, mediaType);
            // The first interceptor whose retryRequest returns true causes exactly one resend; the
            // remaining interceptors are not asked, and the second response is not checked for
            // another retry. Resending goes through send, so beforeRequest runs again on the new
            // request.
            for (HttpInterceptor interceptor : interceptors) {
                if (interceptor.retryRequest(response)) {
                    response = send(method, uri, body, mediaType);
                    break;
                }
            }
            // Any status from 400 up fails here, before decoding; the catch below keeps this
            // exception's message as the error text.
            if (response.statusCode() >= 400) {
                throw new DBException(readErrorMessage(response));
            }
            return decode(response, resultType);
        } catch (Exception e) {
            // Restores the thread's interrupt flag, which would otherwise be lost once the
            // interruption becomes a DBException.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // A DBException keeps its own message; anything else, such as a connection or JSON
            // parse error, gets "GET users failed: " followed by the exception's text.
            handleRequestException(e instanceof DBException ? e.getMessage() : method + " " + url + " failed: " + e, e);
            // Reached only when handleRequestException returns without throwing.
            return null;
        }
    }

    private HttpResponse<byte[]> send(String method, URI uri, Object body, MediaType mediaType) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(uri);
        // When the timeout runs out, httpClient.send throws an HttpTimeoutException, which
        // execute's catch handles like any other failure.
        if (readTimeout != null) {
            request.timeout(readTimeout);
        }
        // Without a body, mediaType only states the expected answer as Accept; with a body, it
        // states the body's type as Content-Type and no Accept is set.
        if (body == null) {
            request.method(method, HttpRequest.BodyPublishers.noBody());
            if (mediaType != null) {
                request.header("Accept", mediaType.getValue());
            }
        } else {
            MediaType bodyType = mediaType == null ? MediaType.JSON : mediaType;
            // The switch has no default, so it compiles only while these three are all of
            // MediaType's constants; a new constant needs a case here.
            byte[] content = switch (bodyType) {
                // A String body is still JSON-encoded, so "abc" is sent with its quotes as
                // "\"abc\"".
                case JSON -> gson.toJson(body).getBytes(StandardCharsets.UTF_8);
                case TEXT -> String.valueOf(body).getBytes(StandardCharsets.UTF_8);
                // A byte array is sent as it is; any other object is sent as its text in UTF-8.
                case OCTET_STREAM -> body instanceof byte[] bytes ? bytes : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
            };
            request.header("Content-Type", bodyType.getValue());
            request.method(method, HttpRequest.BodyPublishers.ofByteArray(content));
        }
        // Interceptors run after the method and headers are set, so they can add headers or
        // replace these.
        for (HttpInterceptor interceptor : interceptors) {
            interceptor.beforeRequest(request);
        }
        // The whole answer is read into memory as bytes; an InputStream result wraps this array,
        // so nothing is streamed.
        return httpClient.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    @SuppressWarnings("unchecked")
    private <T> T decode(HttpResponse<byte[]> response, Type resultType) {
        byte[] content = response.body();
        // Void and void are checked first, so their answers are never read as JSON, even when the
        // body is not empty.
        if (resultType == Void.class || resultType == void.class) {
            return null;
        } else if (resultType == byte[].class) {
            return (T) content;
        } else if (resultType == InputStream.class) {
            return (T) new ByteArrayInputStream(content);
        }
        String text = new String(content, StandardCharsets.UTF_8);
        // A String answer is returned raw only when it is not marked as JSON: plain text "ok"
        // comes back as ok, while a JSON answer "\"ok\"" is decoded by gson to ok.
        if (resultType == String.class && !isJson(response)) {
            return (T) text;
        }
        // A blank body, as with status 204, gives null for any type decoded through gson.
        return text.isBlank() ? null : gson.fromJson(text, resultType);
    }

    private static boolean isJson(HttpResponse<?> response) {
        // A Content-Type that starts with the JSON media type's value, for example one followed by
        // a charset parameter, counts as JSON; the comparison is case-sensitive, and a missing
        // header counts as not JSON.
        return response.headers().firstValue("Content-Type")
            .map(type -> type.startsWith(MediaType.JSON.getValue()))
            .orElse(false);
    }

    /**
     * The error text of a failed answer: the "message" of a JSON error, else the plain body.
     */
    private static String readErrorMessage(HttpResponse<byte[]> response) {
        String text = new String(response.body(), StandardCharsets.UTF_8).trim();
        // Only a JSON object body is searched for "message"; if it fails to parse, the parse error
        // reaches execute's catch and becomes the "failed:" message in place of the body.
        if (isJson(response) && text.startsWith("{")) {
            JsonElement message = JsonParser.parseString(text).getAsJsonObject().get("message");
            // A missing or JSON-null "message" keeps the whole trimmed body as the text.
            if (message != null && !message.isJsonNull()) {
                text = message.getAsString();
            }
        }
        // An empty text gives, for a 404, "Server answered with status 404".
        return text.isEmpty() ? "Server answered with status " + response.statusCode() : text;
    }

    /**
     * Map {"ids": [1, 2], "mode": FULL, "skip": null} gives "?ids=1&ids=2&mode=FULL", in the map's
     * iteration order; null values and empty collections add nothing.
     */
    private static String toQueryString(Map<String, ?> queryParams) {
        // The empty value keeps a lone "?" off the URL when no parameter is added, since a
        // StringJoiner would otherwise return its prefix.
        StringJoiner query = new StringJoiner("&", "?", "").setEmptyValue("");
        if (queryParams != null) {
            for (Map.Entry<String, ?> param : queryParams.entrySet()) {
                Object value = param.getValue();
                // A collection or an object array repeats the key once per element, a null value
                // adds nothing, and any other value is a single item.
                Collection<?> values = value instanceof Collection<?> collection ? collection
                    : value instanceof Object[] array ? Arrays.asList(array)
                    : value == null ? List.of() : List.of(value);
                for (Object item : values) {
                    // Enum constants are sent by name(), not toString(); URLEncoder encodes a
                    // space in keys or values as '+'.
                    String text = item instanceof Enum<?> constant ? constant.name() : String.valueOf(item);
                    query.add(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8) + "="
                        + URLEncoder.encode(text, StandardCharsets.UTF_8));
                }
            }
        }
        return query.toString();
    }
}
