/*
 * Declares the Retrofit endpoints for user-shared songs. Each call returns an RxJava Flowable that
 * emits the parsed body. The two paged listing methods wrap the body in a Response so callers can
 * also read the status and headers. Only `shareSong` and `likeSong` send the authorization header.
 */
package pl.weldevo.pianos.net;

import java.util.List;

import io.reactivex.Flowable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface OldRestApi {

    String OUR_AUTHORIZATION_HEADER = "OurAuthorization: Our API_KEY_PLACEHOLDER";

    @Headers(OUR_AUTHORIZATION_HEADER)
    @POST("users-songs")
    Flowable<CloudSongBody> shareSong(@Body UserSongDraftBody songDraftBody);

    @Headers(OUR_AUTHORIZATION_HEADER)
    @POST("users-songs/like")
    Flowable<CloudSongBody> likeSong(@Query("id") int idSong, @Query("instance_id") String idInstance);

    @GET("users-songs/new")
    Flowable<List<CloudSongBody>> getNewCloudSongs();

    @GET("users-songs/hot")
    Flowable<List<CloudSongBody>> getHotCloudSongs();

    /**
     * The overload that takes `name` queries the search path; the one without it lists all songs.
     * Both pass page and per-page as query parameters.
     */
    @GET("users-songs/search")
    Flowable<Response<List<CloudSongBody>>> getCloudSongs(@Query("name") String searchKey,
                                                @Query("page") int page, @Query("per-page") int perPage);

    @GET("users-songs")
    Flowable<Response<List<CloudSongBody>>> getCloudSongs(
            @Query("page") int page, @Query("per-page") int perPage);

    @GET("users-songs/view")
    Flowable<CloudSongBody> getCloudSong(@Query("id") int id);
}
