/*
 * Declares the Retrofit endpoints of version 1.3 of the remote API, with paths resolved against
 * the base URL that UpCloudClient supplies. Every call is a suspend function and must run inside a
 * coroutine. Methods with a typed result are decoded with the client's Moshi instance, and a
 * non-2xx reply throws HttpException, which HumanReadableError.parse turns into a message. Methods
 * returning Response do not throw on error statuses, so callers must check isSuccessful
 * themselves.
 */
package com.example.data.remote

import com.example.data.model.AccountWrapper
import com.example.data.model.AllIpAddressesWrapper
import com.example.data.model.AssignIpRequest
import com.example.data.model.CreateFirewallRuleRequest
import com.example.data.model.CreateServerRequest
import com.example.data.model.FirewallRulesWrapper
import com.example.data.model.ModifyServerVncRequest
import com.example.data.model.PriceResponse
import com.example.data.model.RenameServerRequest
import com.example.data.model.ResizeServerRequest
import com.example.data.model.RestartServerRequest
import com.example.data.model.ServerDetailWrapper
import com.example.data.model.ServersWrapper
import com.example.data.model.StopServerRequest
import com.example.data.model.StoragesWrapper

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface UpCloudApiService {

    @GET("1.3/price")
    suspend fun getPrices(): PriceResponse

    @GET("1.3/account")
    suspend fun getAccount(): AccountWrapper

    @GET("1.3/server")
    suspend fun listServers(): ServersWrapper

    /**
     * Retrofit URL-encodes the uuid before placing it in the path.
     */
    @GET("1.3/server/{uuid}")
    suspend fun getServerDetails(@Path("uuid") uuid: String): ServerDetailWrapper

    @POST("1.3/server")
    suspend fun createServer(@Body requestBody: CreateServerRequest): ServerDetailWrapper

    /**
     * The reply is returned as a raw, undecoded body, so no model type is needed for it.
     */
    @POST("1.3/server/{uuid}/start")
    suspend fun startServer(@Path("uuid") uuid: String): Response<ResponseBody>

    @POST("1.3/server/{uuid}/stop")
    suspend fun stopServer(
        @Path("uuid") uuid: String,
        @Body requestBody: StopServerRequest
    ): Response<ResponseBody>

    @POST("1.3/server/{uuid}/restart")
    suspend fun restartServer(
        @Path("uuid") uuid: String,
        @Body requestBody: RestartServerRequest
    ): Response<ResponseBody>

    /**
     * These three PUTs share one path, and only the request body type decides which server fields
     * are sent.
     */
    @PUT("1.3/server/{uuid}")
    suspend fun renameServer(
        @Path("uuid") uuid: String,
        @Body requestBody: RenameServerRequest
    ): ServerDetailWrapper

    @PUT("1.3/server/{uuid}")
    suspend fun resizeServer(
        @Path("uuid") uuid: String,
        @Body requestBody: ResizeServerRequest
    ): ServerDetailWrapper

    @PUT("1.3/server/{uuid}")
    suspend fun modifyServerVnc(
        @Path("uuid") uuid: String,
        @Body requestBody: ModifyServerVncRequest
    ): ServerDetailWrapper

    /**
     * The raw body is returned undecoded, so the caller must read and close it.
     */
    @GET("1.3/server/{uuid}/stats/cpu")
    suspend fun getStatsCpu(
        @Path("uuid") uuid: String
    ): ResponseBody

    /**
     * type is passed through unchecked as a path segment, like uuid.
     */
    @GET("1.3/server/{uuid}/stats/disk/{type}")
    suspend fun getStatsDisk(
        @Path("uuid") uuid: String,
        @Path("type") type: String
    ): ResponseBody

    @GET("1.3/server/{uuid}/stats/network/{type}")
    suspend fun getStatsNetwork(
        @Path("uuid") uuid: String,
        @Path("type") type: String
    ): ResponseBody

    @GET("1.3/storage")
    suspend fun listStorage(): StoragesWrapper

    @GET("1.3/storage/normal")
    suspend fun listNormalStorages(): StoragesWrapper

    /**
     * With Response<Unit> the reply body is discarded, and callers judge success from the status
     * alone.
     */
    @DELETE("1.3/storage/{uuid}")
    suspend fun deleteStorage(
        @Path("uuid") uuid: String
    ): Response<Unit>

    @DELETE("1.3/ip_address/{ip_address}")
    suspend fun deleteIpAddress(
        @Path("ip_address") ipAddress: String
    ): Response<Unit>

    @GET("1.3/ip_address")
    suspend fun listIpAddresses(): AllIpAddressesWrapper

    @POST("1.3/ip_address")
    suspend fun assignIpAddress(
        @Body requestBody: AssignIpRequest
    ): Response<Unit>

    @GET("1.3/server/{uuid}/firewall_rule")
    suspend fun listFirewallRules(
        @Path("uuid") uuid: String
    ): FirewallRulesWrapper

    @POST("1.3/server/{uuid}/firewall_rule")
    suspend fun createFirewallRule(
        @Path("uuid") uuid: String,
        @Body requestBody: CreateFirewallRuleRequest
    ): Response<Unit>

    /**
     * The Int position is written into the path in decimal form.
     */
    @DELETE("1.3/server/{uuid}/firewall_rule/{position}")
    suspend fun deleteFirewallRule(
        @Path("uuid") uuid: String,
        @Path("position") position: Int
    ): Response<Unit>

    /**
     * Both arguments go into the query string: deleteServer(u, 1, b) requests
     * 1.3/server/u?storages=1&backups=b.
     */
    @DELETE("1.3/server/{uuid}")
    suspend fun deleteServer(
        @Path("uuid") uuid: String,
        @Query("storages") storages: Int,
        @Query("backups") backups: String
    ): Response<Unit>
}
