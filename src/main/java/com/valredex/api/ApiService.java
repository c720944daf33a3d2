/*
 * Declares the HTTP endpoints as a Retrofit interface whose implementation comes from
 * ApiClient.createService. Every method returns an RxJava Observable of the raw JSON body as a
 * String. Parameters travel as @QueryMap entries in the URL query even for POST, so ApiClient's
 * signing, which covers only the URL, includes them. Retrofit rejects a map holding a null key or
 * value.
 */
package com.valredex.api;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface ApiService {

    /**
     * Paths begin with a slash, so Retrofit resolves them against the base URL's host and drops
     * any path the base URL has.
     */
    @POST("/usercenter/login")
    Observable<String> login(@QueryMap Map<String, String> params);

    @POST("/usercenter/registerApp")
    Observable<String> registerApp(@QueryMap Map<String, String> params);

    @POST("/usercenter/resetpwd")
    Observable<String> resetPassword(@QueryMap Map<String, String> params);

    @POST("/usercenter/sendResetPwdCode")
    Observable<String> sendResetPwdCode(@QueryMap Map<String, String> params);

    @POST("/usercenter/changepwd")
    Observable<String> changePassword(@QueryMap Map<String, String> params);

    @POST("/usercenter/modifyinfo")
    Observable<String> modifyInfo(@QueryMap Map<String, String> params);

    @POST("/usercenter/sendRegisterCode")
    Observable<String> sendRegisterCode(@QueryMap Map<String, String> params);

    @POST("/usercenter/getAppCaptcha")
    Observable<String> getAppCaptcha(@QueryMap Map<String, String> params);

    /**
     * Whether an endpoint is called with the signed or the cookie client is chosen by the caller
     * of createService, not here.
     */
    @GET("/usercenter/userInfo")
    Observable<String> getUserInfo(@QueryMap Map<String, String> params);

    @GET("/management/project/getProjects")
    Observable<String> getProjects(@QueryMap Map<String, String> params);

    @GET("/management/general/upgrade")
    Observable<String> checkUpgrade(@QueryMap Map<String, String> params);

    @GET("/management/proxy/survey/collecting/{projectId}/{subjectId}/subjectForms")
    Observable<String> getSubjectForms(@Path("projectId") String projectId,
                              @Path("subjectId") String subjectId,
                              @QueryMap Map<String, String> params);

    @GET("/management/proxy/survey/collecting/{projectId}/subjectModules")
    Observable<String> getSubjectModules(@Path("projectId") String projectId, @QueryMap Map<String, String> params);

    @GET("/management/permission/getSitesForView")
    Observable<String> getSitesForView(@QueryMap Map<String, String> params);

    @GET("/management/permission/projectRole")
    Observable<String> getProjectRoles(@QueryMap Map<String, String> params);

    @POST("/management/permission/deleteProjectMember")
    Observable<String> deleteProjectMember(@QueryMap Map<String, String> params);

    @POST("/management/permission/moveMember")
    Observable<String> moveMember(@QueryMap Map<String, String> params);

    @POST("/management/project/projectRequestMember")
    Observable<String> requestProjectMember(@QueryMap Map<String, String> params);

    @POST("/management/permission/getqr")
    Observable<String> getQrCode(@QueryMap Map<String, String> params);

    @POST("/management/permission/linkPatient/mobile")
    Observable<String> linkPatientMobile(@QueryMap Map<String, String> params);

    @POST("/management/proxy/survey/collecting/addFollow")
    Observable<String> addFollow(@QueryMap Map<String, String> params);

    @GET("/management/collect/img/list")
    Observable<String> getImageList(@QueryMap Map<String, String> params);

    @GET("/usercenter/data/provinceCity")
    Observable<String> getProvinceCity(@QueryMap Map<String, String> params);

    @GET("/usercenter/data/province/city/institutions")
    Observable<String> getProvinceCityInstitutions(@QueryMap Map<String, String> params);

    @GET("/usercenter/data/province/city/academys")
    Observable<String> getProvinceCityAcademies(@QueryMap Map<String, String> params);

    @POST("/management/qiniu/uploadToken")
    Observable<String> getUploadToken(@QueryMap Map<String, String> params);

    @POST("/management/collect/img/add")
    Observable<String> addImage(@QueryMap Map<String, String> params);

    @GET("/management/permissionRole/getAllRoleByProject/{projectId}")
    Observable<String> getRolesByProject(@Path("projectId") String projectId, @QueryMap Map<String, String> params);

    @GET("/management/permissionRole/getInviteRoleByProject/{projectId}")
    Observable<String> getInviteRolesByProject(@Path("projectId") String projectId, @QueryMap Map<String, String> params);

    @GET("/management/permission/projectMemberList/{projectId}")
    Observable<String> getProjectMembers(@Path("projectId") String projectId, @QueryMap Map<String, String> params);

    @POST("/management/permission/projectSite/{projectId}")
    Observable<String> addProjectSite(@Path("projectId") String projectId, @QueryMap Map<String, String> params);

    @GET("/management/permission/projectSiteMemberList/{projectId}")
    Observable<String> getProjectSiteMembers(@Path("projectId") String projectId, @QueryMap Map<String, String> params);

    @POST("/management/permission/updateProjectSiteName/{siteId}")
    Observable<String> updateProjectSiteName(@Path("siteId") String siteId, @QueryMap Map<String, String> params);
}
