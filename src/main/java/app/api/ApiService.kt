/*
 * Declares the Retrofit calls to the news server, each returning an RxJava Observable of the raw
 * Response<ResponseBody>. With @Url the argument replaces the path, and a full URL also replaces
 * the base URL. Because the type is wrapped in Response, a non-2xx status arrives as a normal
 * emission to check with isSuccessful, and only network failures reach onError.
 */
package app.api

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The news server's endpoints; each call takes its whole path or URL.
 */
interface ApiService {
    @GET
    fun callApi(@Url url: String): Observable<Response<ResponseBody>>

    @GET
    fun fetch(@Url url: String): Observable<Response<ResponseBody>>

    @GET
    fun getVersion(@Url url: String): Observable<Response<ResponseBody>>

    @GET
    fun getAppData(@Url url: String): Observable<Response<ResponseBody>>

    @GET
    fun getArticle(@Url url: String): Observable<Response<ResponseBody>>

    @GET
    fun getSearchResults(@Url url: String): Observable<Response<ResponseBody>>

    @GET
    fun getVideos(@Url url: String): Observable<Response<ResponseBody>>

    @POST
    fun saveDeviceInfo(@Url url: String, @Body body: RequestBody): Observable<Response<ResponseBody>>

    @POST
    fun fetchEPaper(@Url url: String, @Body body: RequestBody): Observable<Response<ResponseBody>>

    @POST
    fun postForm(@Url url: String, @Body body: RequestBody): Observable<Response<ResponseBody>>
}
