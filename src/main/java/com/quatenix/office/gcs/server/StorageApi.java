/*
 * Declares the HTTP endpoints the app calls through Retrofit: storage listings that take type,
 * order and sort query strings, file info and deletion, folder creation, link sharing,
 * importantMark toggles, multipart upload, the per-page memo and marker data of a shared document,
 * and user and domain info. Query and Path methods put their arguments in the URL, FormUrlEncoded
 * methods send them as form fields, and the two Body methods serialise one object through the
 * converter the Retrofit instance was built with. Every relative path begins with a slash, so
 * Retrofit resolves it from the host root of the base URL and drops any path the base URL carries.
 */
package com.quatenix.office.gcs.server;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Retrofit builds the implementation at runtime from these annotations; each method only returns a
 * Call, which sends nothing until execute or enqueue is called, and a Call can be run only once,
 * so a retry needs clone.
 */
public interface StorageApi
{

    // 스토리지 - 폴더 내용 가져오기
    @GET("/storage/api/folderItems/")
    Call<StorageItem> getFolderItems(@Query("fileId") String  fileId,
                                     @Query("type") String type,
                                     @Query("order") String order,
                                     @Query("sort") String sort);

    // 스토리지 - 즐겨찾기 내용 가져오기
    @GET("/storage/api/importantMarkItems/")
    Call<StorageItem>  getImportantMarkItems(@Query("type") String type,
                                             @Query("order") String order,
                                             @Query("sort") String sort);

    // 스토리지 - 나와 공유
    @GET("/storage/api/getSharedItems/")
    Call<StorageItem>  getSharedItems(@Query("type") String type,
                                      @Query("order") String order,
                                      @Query("sort") String sort);

    // 스토리지 - 공유중인 파일 리스트 얻기
    @GET("/storage/api/getSharingItems/")
    Call<StorageItem>  getSharingItems(@Query("type") String type,
                                       @Query("order") String order,
                                       @Query("sort") String sort);

    // 스토리지 - 링크로 공유된 파일 리스트 얻기
    @GET("/storage/api/urlSharedItems/")
    Call<StorageItem> urlSharedItems(@Query("type") String type,
                                     @Query("order") String order,
                                     @Query("sort") String sort);

    // 스토리지 - 파일 정보 가져오기
    @GET("/storage/api/fileInfo/")
    Call<fileInfoResponse>  getFileInfo(@Query("fileId") String  fileId);

    // 스토리지 - 파일 삭제
    @FormUrlEncoded
    @POST("/storage/api/deleteFile/")
    Call<DeleteFileResponse> deleteFile(@Field("fileId") String fileId);

    // 스토리지 - 폴더 삭제
    @FormUrlEncoded
    @POST("/storage/api/deleteFolder/")
    Call<DeleteFileResponse> deleteFolder(@Field("fileId") String fileId);

    // 스토리지 - 새로운 폴더 생성
    @FormUrlEncoded
    @POST("/storage/api/createFolder/")
    Call<CreateFolderResponse> createFolder(@Field("parentId") String parentId,
                                            @Field("folderName") String folderName
    );

    // 스토리지 - 다운로드 async
    @GET("/storage/api/download/")
    @Streaming
    Call<ResponseBody> downloadFileAsync(@Query("fileId") String  fileId);


    //스토리지 - 링크로 공유하기, 만들어진 url리턴
    @FormUrlEncoded
    @POST("/share/api/createShareURL/")
    Call<ShareUrlResponse>  createShareUrl(@Field("fileId") String  fileId,
                                           @Field("accessType") String  accessType,
                                           @Field("allowDownload") String allowDownload,
                                           @Field("accessOpen") String accessOpen);

    //스토리지- 링크속성 바꾸기
    @FormUrlEncoded
    @POST("/share/api/updateShareURL/")
    Call<ShareUrlResponse>  updateShareUrl(@Field("shareUrl") String  shareUrl,
                                           @Field("accessType") String  accessType,
                                           @Field("allowDownload") String allowDownload,
                                           @Field("accessOpen") String accessOpen);

    //스토리지 - 링크 무효화
    @FormUrlEncoded
    @POST("/share/api/expireShareURL/")
    Call<ShareUrlResponse>  removeShareUrl(@Field("shareUrl") String  shareUrl);

    //스토리지 - 파일 즐겨찾기 지정
    @FormUrlEncoded
    @POST("/storage/api/createImportantMarkFile/")
    Call<ServerResponse> createImportantMarkFile(@Field("fileId") String fileId);

    //스토리지 - 파일 즐겨찾기 해제
    @FormUrlEncoded
    @POST("/storage/api/deleteImportantMarkFile/")
    Call<ServerResponse> deleteImportantMarkFile(@Field("fileId") String fileId);

    //스토리지 - 폴더 즐겨찾기 지정
    @FormUrlEncoded
    @POST("/storage/api/createImportantMarkFolder/")
    Call<ServerResponse> createImportantMarkFolder(@Field("fileId") String fileId);

    //스토리지 - 폴더 즐겨찾기 해제
    @FormUrlEncoded
    @POST("/storage/api/deleteImportantMarkFolder/")
    Call<ServerResponse> deleteImportantMarkFolder(@Field("fileId") String fileId);

    //파일 업로드, file은 MultipartBody.Part 포맷으로.
    @Multipart
    @POST("/storage/api/uploadFile/")
    Call<UploadResponse> upload(
            @Part("parentId") RequestBody parentId,
            @Part("overwrite") RequestBody overwrite,
            @Part MultipartBody.Part file);

    // 마스터 상태
    @GET("/share/api/master/{shareUrl}")
    Call<MasterResponse> checkMaster(@Path("shareUrl") String shareUrl);

    // 메모 얻기
    @GET("/share/api/memo/{shareUrl}/{page}")
    Call<GetMemoResponse> getMemo(@Path("shareUrl") String shareUrl, @Path("page") int page);

    // 메모 등록 및 수정
    @POST("/share/api/memo")
    Call<SaveMemoResponse> saveMemo(@Body GetMemoResponse.MemoData memoData);

    // 마커 얻기
    @GET("/share/api/marker/{shareUrl}/{page}")
    Call<GetMarkerResponse> getMarker(@Path("shareUrl") String shareUrl, @Path("page") int page);

    // 마커 업데이트
    @POST("/share/api/marker")
    Call<SaveMarkerResponse> saveMarker(@Body ServerMarkerSaveInfo info);

    //사용자 상세 정보
    @GET("/user/info")
    Call<UserInfoResponse> getUserInfo();

    //해당 도메인 정보
    @POST("/domain/info")
    Call<DomainInfoResponse>  getDomainInfo();

    /**
     * The shareUrl value fills the path segment and is URL-encoded by Retrofit, because the
     * annotation does not set encoded.
     */
    @GET("/share/info/{shareUrl}")
    Call<ShareUrlInfoResponse> getShareUrlInfo(@Path("shareUrl") String  shareUrl);

    /**
     * As with downloadFileAsync, Streaming makes the ResponseBody read from the connection rather
     * than being buffered whole in memory, so the caller must consume and close it; this variant
     * names the file by its share link in the path instead of by a fileId query parameter.
     */
    @GET("/share/download/{shareUrl}")
    @Streaming
    Call<ResponseBody> downloadSharedFileAsync(@Path("shareUrl") String  shareUrl);
}
