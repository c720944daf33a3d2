/*
 * Builds the Retrofit ApiService that every request here goes through, with a fresh Gson and
 * OkHttpClient on each createService call. The client's interceptor first adds an hl language
 * parameter. It then either signs the query string (signed true, GET and POST only) or adds the
 * session cookie (signed false). Replies come back as raw JSON text through RawJsonDeserializer,
 * and newSubscriber adapts that stream to a ResultCallback.
 */
package com.valredex.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valredex.bean.result.BaseResult;
import com.valredex.util.AppPrefs;
import com.valredex.util.AppUtils;
import com.valredex.util.DateUtils;
import com.valredex.util.StringUtils;
import com.valredex.util.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;

public class ApiClient {

    private static final String TAG = ApiClient.class.getSimpleName();

    private static ApiClient instance = null;

    private ApiClient() {
    }

    /**
     * Lazily creates the single instance; it holds no state, so each createService call still
     * builds its own Gson, Retrofit and OkHttp client.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public ApiService createService(final boolean signed) {

        // Registering RawJsonDeserializer for String makes Gson turn the whole reply, parsed as a
        // JSON tree, back into JSON text, so each ApiService method yields the body as a String
        // for presenters to parse.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(String.class, new RawJsonDeserializer())
                .create();

        // The base URL is read from the valredex.api.url system property on every call, falling
        // back to a fixed host when it is unset.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("valredex.api.url", "https://ecrf.example"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())

                .client(createHttpClient(signed))
                .build()
                .create(ApiService.class);
    }

    private OkHttpClient createHttpClient(final boolean signed) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // The logging interceptor exists only while Logger.DEBUG is true, and at BASIC level it
        // logs just the request and response lines.
        if (Logger.DEBUG) {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Logger.debug(TAG, message);
                }
            });
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            // As a network interceptor it runs after the application interceptor below, so the
            // logged URL already carries hl and, on signed requests, sign.
            builder.addNetworkInterceptor(logging);
        }

        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);

        // adds the language parameter, then either the signature or the session cookie
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {

                Request originalRequest = chain.request();

                Logger.debug(TAG, "method:" + originalRequest.method());
                // hl is added first so that, on signed requests, it is one of the sorted
                // parameters covered by the signature.
                Request request = addLanguageParam(originalRequest);
                // Only GET and POST requests are signed; any other method passes with just hl, and
                // signed requests never get the session cookie.
                if (signed) {
                    if (request.method().equals("GET")) {
                        request = addSignature(request);
                    } else if (request.method().equals("POST")) {
                        request = addSignature(request);
                    }
                } else {
                    request = addSessionCookie(request);
                }

                return chain.proceed(request);
            }
        });

        return builder.build();
    }

    /**
     * Every emitted body goes to onSuccess, and any error, whether network, timeout or parse,
     * reaches onFailure as a new BaseResult with only its status set, always to 404.
     */
    public Subscriber newSubscriber(final ResultCallback callback) {
        return new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.debug(TAG, "onError:" + e.getMessage());

                BaseResult baseResult = new BaseResult();
                baseResult.setStatus(404);
                callback.onFailure(baseResult);
            }

            @Override
            public void onNext(Object o) {
                // The cast holds because every ApiService method emits String; the raw Subscriber
                // fits any of them.
                String s = (String) o;
                Logger.debug(TAG, "onNext:" + s);
                callback.onSuccess(s);
            }
        };
    }

    private static Request addLanguageParam(Request request) {

        HttpUrl url = request.url().newBuilder()
                .addQueryParameter("hl", AppUtils.getLanguage())
                .build();
        request = request.newBuilder()
                .url(url)
                .build();
        return request;
    }

    /**
     * stime, uid and a digest of the stored token are added to the query, every non-empty
     * parameter is joined as name=value& in sorted name order, key=<token> is appended, and the
     * uppercased digest of that text becomes sign.
     */
    private static Request addSignature(Request request) {

        // add stime, uid and vtoken
        String vtoken = AppPrefs.getToken();
        HttpUrl newUrl = request.url().newBuilder()
                .addQueryParameter("stime", DateUtils.getTimestamp())
                .addQueryParameter("uid", AppPrefs.getUserId())
                .addQueryParameter("vtoken", AppUtils.digest(vtoken))
                .build();

        // sort the parameter names
        Set<String> keySet = newUrl.queryParameterNames();
        ArrayList<String> keyList = new ArrayList<String>();
        keyList.addAll(keySet);
        // Natural String order puts uppercase before lowercase; for hl=en, stime=T, uid=7,
        // vtoken=D the digested text is hl=en&stime=T&uid=7&vtoken=D&key=<token>.
        Collections.sort(keyList);

        // append the non-empty parameters in that order
        StringBuilder params = new StringBuilder();
        for (String key : keyList) {
            // Values come back decoded, only the first value of a repeated name is signed, and a
            // name with an empty value is left out of the text but still sent.
            List<String> values = newUrl.queryParameterValues(key);
            if(values == null || values.size() == 0) {
                continue;
            } else {
                String value = values.get(0);
                if (StringUtils.isEmpty(value)) {
                    continue;
                }
                params.append(key).append("=").append(value).append("&");
            }
        }

        Logger.debug(TAG, "params:" + params.toString());

        // append key value
        params.append("key=")
                .append(vtoken);

        newUrl = newUrl.newBuilder()
                .addQueryParameter("sign", AppUtils.digest(params.toString()).toUpperCase())
                .build();

        request = request.newBuilder().url(newUrl).build();

        return request;
    }

    private Request addSignatureToForm(Request request) throws UnsupportedEncodingException {

        if (request.body() instanceof FormBody) {

            FormBody.Builder newFormBody = new FormBody.Builder();
            FormBody originalFormBody = (FormBody) request.body();
            for (int i = 0; i < originalFormBody.size(); i++) {
                newFormBody.addEncoded(originalFormBody.encodedName(i), originalFormBody.encodedValue(i));
            }

            // sign the form
            String vtoken = AppPrefs.getToken();
            FormBody formBody = newFormBody
                    .addEncoded("stime", DateUtils.getTimestamp())
                    .addEncoded("uid", AppPrefs.getUserId())
                    .addEncoded("vtoken", AppUtils.digest(vtoken))
                    .build();

            Map<String, String> map = new HashMap<>();
            List<String> formNames = new ArrayList<>();
            for (int i = 0; i < formBody.size(); i++) {
                formNames.add(formBody.encodedName(i));
                map.put(formBody.encodedName(i), URLDecoder.decode(formBody.encodedValue(i), "UTF-8"));
            }

            StringBuilder value = new StringBuilder();
            for (int i = 0; i < formNames.size(); i++) {
                value.append(formNames.get(i)).append("=").append(URLDecoder.decode(map.get(formNames.get(i)), "UTF-8")).append("&");
            }
            value.append("key=");
            value.append(vtoken);

            // create sign
            FormBody newBody = newFormBody.addEncoded("sign", AppUtils.digest(value.toString()).toUpperCase()).build();
            request = request.newBuilder().post(newBody).build();
        }

        return request;
    }

    /**
     * Sends the session id from AppUtils as the usercenter.session.id cookie; an empty id leaves
     * the request unchanged.
     */
    private static Request addSessionCookie(Request request) {

        String sessionId = AppUtils.getSessionId();
        if (!"".equals(sessionId)) {
            try {
                // add cookie
                request = request.newBuilder()
                        .addHeader("Cookie", "usercenter.session.id=" + sessionId)
                        .build();
            } catch (Exception e) {
            }
        }

        return request;
    }
}
