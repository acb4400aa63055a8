/*
 * Wraps the Retrofit calls and Picasso image fetches in JDeferred promises so callers can chain on
 * the results. One AppService is built in the static initializer, against BASE_URL with the Simple
 * XML converter. Each request method adapts its callback by resolving or rejecting a fresh
 * DeferredObject. prefetch warms Picasso's cache with costume images and returns one promise per
 * name, with URLs built by buildCostumeUrl.
 */
package com.evberex.android.service;

import android.content.Context;

import com.evberex.android.model.Costumes;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.SimpleXMLConverter;

public final class Service {

    public final static String BASE_URL = "http://shop.example/evberex/backend";

    /**
     * Created once when the class loads and shared by version, bras and panties.
     */
    private final static AppService appService;

    static {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(BASE_URL)
                .setConverter(new SimpleXMLConverter())
                .build();
        appService = restAdapter.create(AppService.class);
    }

    public static Promise version() {
        // The third type argument is the progress type, which is never notified here; only resolve
        // or reject settles the promise.
        final DeferredObject<Integer, RetrofitError, Integer> deferred = new DeferredObject<>();
        appService.version(new Callback<Integer>() {
            @Override
            public void success(Integer version, Response response) {
                deferred.resolve(version);
            }

            @Override
            public void failure(RetrofitError error) {
                deferred.reject(error);
            }
        });

        // Returned before the request completes; the callback settles it later.
        return deferred.promise();
    }

    public static Promise bras() {
        final DeferredObject<Costumes, RetrofitError, Costumes> deferred = new DeferredObject<>();
        appService.bras(new Callback<Costumes>() {
            @Override
            public void success(Costumes bras, Response response) {
                deferred.resolve(bras);
            }

            @Override
            public void failure(RetrofitError error) {
                deferred.reject(error);
            }
        });

        return deferred.promise();
    }

    public static Promise panties() {
        final DeferredObject<Costumes, RetrofitError, Costumes> deferred = new DeferredObject<>();
        appService.panties(new Callback<Costumes>() {
            @Override
            public void success(Costumes panties, Response response) {
                deferred.resolve(panties);
            }

            @Override
            public void failure(RetrofitError error) {
                deferred.reject(error);
            }
        });

        return deferred.promise();
    }

    public static Promise[] prefetch(Context context, List<String> urls) {
        // One slot per name, filled in iteration order, so promises[i] belongs to the i-th name.
        Promise[] promises = new Promise[urls.size()];
        int i = 0;
        for (String costume : urls) {
            // Resolves with "done" or rejects with "fail"; these strings carry no other data.
            final DeferredObject<String, String, Object> deferred = new DeferredObject<>();
            Picasso.with(context)
                    .load(buildCostumeUrl(costume))
                    // A fetch keeps its callback; a Target is held weakly and may be collected
                    // before it is called, leaving the promise pending.
                    .fetch(new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            deferred.resolve("done");
                        }

                        @Override
                        public void onError() {
                            deferred.reject("fail");
                        }
                    });
            promises[i++] = deferred.promise();
        }

        return promises;
    }

    public static String buildCostumeUrl(String costume) {
        // For example, a costume "a.png" gives BASE_URL followed by /large/a.png; the name is
        // appended as is.
        return BASE_URL.concat("/large/").concat(costume);
    }

}
