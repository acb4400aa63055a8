/*
 * Retrofit interface for three asynchronous GET calls to the backend; each passes android as the
 * platform and answers through a callback.
 */
package com.evberex.android.service;

import com.evberex.android.model.Costumes;

import retrofit.Callback;
import retrofit.http.GET;

public interface AppService {

    @GET("/corpinos.php?platform=android")
    void bras(Callback<Costumes> cb);

    @GET("/bombachas.php?platform=android")
    void panties(Callback<Costumes> cb);

    @GET("/version.php?platform=android")
    void version(Callback<Integer> cb);
}
