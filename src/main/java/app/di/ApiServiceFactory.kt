package app.di

import calvinix.lechal.pod.retrofit.FitnessService
import calvinix.lechal.pod.retrofit.LechalService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The factory that provides network service classes.
 * @param baseUrl The root url address of the server.
 */
class ApiServiceFactory (private val baseUrl: String) {

    /**
     * Creates the factory that converts Json to/from network data type.
     * @return The json factory that Json objects and Java objects are serialized/deserialized using.
     */
    fun createGsonConverterFactory() = GsonConverterFactory.create()

    /**
     * Creates the OkHttpClient i.e. the object that handles the HTTP traffic for Retrofit
     * @return An OkHttpClient with default settings.
     */
    fun createOkHttpClient() = OkHttpClient.Builder().build()

    /**
     * Creates the call adapter factory that lets service methods return RxJava 2 types.
     * @return The RxJava 2 call adapter factory.
     */
    fun createRxJavaCallAdapterFactory() = RxJava2CallAdapterFactory.create()

    /**
     * Creates the Retrofit client.
     * @param converterFactory The factory from creation method [createGsonConverterFactory].
     * @param rxJava2CallAdapterFactory The factory from creation method [createRxJavaCallAdapterFactory].
     * @param okHttpClient The client from creation method [createOkHttpClient].
     * @return The configured Retrofit instance.
     */
    fun createRetrofit(converterFactory: GsonConverterFactory,
                       rxJava2CallAdapterFactory: RxJava2CallAdapterFactory,
                       okHttpClient: OkHttpClient): Retrofit = Retrofit.Builder()
        .addCallAdapterFactory(rxJava2CallAdapterFactory)
        .addConverterFactory(converterFactory)
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .build()

    /**
     * Creates the Lechal API service.
     * @param retrofit The Retrofit instance from the creation method [createRetrofit].
     * @return The [LechalService] implementation backed by the given Retrofit instance.
     */
    fun createLechalService(retrofit: Retrofit) = retrofit.create(LechalService::class.java)!!

    /**
     * Creates the fitness API service.
     * @param retrofit The Retrofit instance from the creation method [createRetrofit].
     * @return The [FitnessService] implementation backed by the given Retrofit instance.
     */
    fun createFitnessService(retrofit: Retrofit) = retrofit.create(FitnessService::class.java)!!
}
