/*
 * Retrofit API with one GET call to myAppsPics.php that sends appName as a query parameter and
 * parses the reply as a list of RefApps.
 */
package com.dorderix.onlyforyou;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface InterfaceOnlineData {

    @GET("myAppsPics.php")
    Call<List<RefApps>> myAppsPics(@Query("appName") String appName);

}
