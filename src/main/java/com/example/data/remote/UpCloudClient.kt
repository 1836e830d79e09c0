/*
 * Builds and caches Retrofit implementations of UpCloudApiService, one per normalized API token.
 * createWithToken strips a Bearer prefix, then builds each token's service once. That service uses
 * an OkHttp client that adds auth and no-cache headers and logs request lines, and every client
 * shares one connection pool and one Moshi instance. Repeated calls with the same token, with or
 * without the prefix, return the same instance.
 */
package com.example.data.remote

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object UpCloudClient {

    // Reads numeric and boolean JSON values into String fields
    val moshi: Moshi = Moshi.Builder()
        .add(object {
            // Lets String fields accept numbers and booleans: 42 becomes "42", true becomes
            // "true", and null stays null. For any other token nextString is called, and Moshi
            // throws on objects and arrays.
            @FromJson
            fun fromJson(reader: JsonReader): String? {
                return when (reader.peek()) {
                    JsonReader.Token.NULL -> reader.nextNull()
                    JsonReader.Token.NUMBER -> reader.nextString()
                    JsonReader.Token.BOOLEAN -> reader.nextBoolean().toString()
                    else -> reader.nextString()
                }
            }

            @ToJson
            fun toJson(writer: JsonWriter, value: String?) {
                writer.value(value)
            }
        })
        .build()

    // Shared connection pool and request logging for all clients
    private val connectionPool = ConnectionPool(8, 5, TimeUnit.MINUTES)
    /**
     * BASIC logs only request and response lines, not headers or bodies.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    /**
     * Keyed by the normalized token. Nothing here removes entries, so each distinct token keeps
     * its client.
     */
    private val apiCache = ConcurrentHashMap<String, UpCloudApiService>()

    fun createWithToken(token: String): UpCloudApiService {
        // " bearer abc " and "Bearer abc" both reduce to "abc". Only these two spellings of the
        // prefix are removed.
        val finalToken = token.trim()
            .removePrefix("Bearer ")
            .removePrefix("bearer ")
            .trim()

        // computeIfAbsent builds at most one service per token, even when callers race.
        return apiCache.computeIfAbsent(finalToken) { t ->
            val authInterceptor = Interceptor { chain ->
                val request = chain.request().newBuilder()
                    .apply {
                        // A blank token sends requests without any Authorization header.
                        if (t.isNotBlank()) {
                            header("Authorization", "Bearer $t")
                        }
                        header("Content-Type", "application/json")
                        header("Accept", "application/json")
                        header("Cache-Control", "no-cache, no-store, must-revalidate")
                        header("Pragma", "no-cache")
                    }
                    .build()
                chain.proceed(request)
            }

            // A connect timeout of 8s or a read or write timeout of 10s surfaces as
            // SocketTimeoutException, which parse maps to its timeout text.
            val okHttpClient = OkHttpClient.Builder()
                .connectionPool(connectionPool)
                .addInterceptor(authInterceptor)
                .addInterceptor(loggingInterceptor)
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()

            // The system property upcloud.api.url can override the base URL, and Retrofit requires
            // it to end with '/'.
            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("upcloud.api.url", "https://api.upcloud.com/"))
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()

            retrofit.create(UpCloudApiService::class.java)
        }
    }
}
