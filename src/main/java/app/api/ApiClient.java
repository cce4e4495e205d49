/*
 * Builds one shared Retrofit client and exposes three service interfaces created from it.
 * getInstance creates the instance on its first call and returns that same object afterwards. The
 * base URL comes from the app.server.url system property, falling back to the default shown, and
 * responses are parsed with Gson.
 */
package app.api;

import calvinix.lechal.pod.retrofit.FitnessService;
import calvinix.lechal.pod.retrofit.LechalService;
import calvinix.lechal.pod.retrofit.NavigationService;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public LechalService lechalService;
    public FitnessService fitnessService;
    public NavigationService navigationService;

    public static ApiClient instance;
    /**
     * The builder is built once in each ApiClient constructor, so it must be configured before the
     * first getInstance call; later changes don't reach an existing instance.
     */
    public static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public ApiClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("app.server.url", "https://api.service.example/")).addConverterFactory(GsonConverterFactory.create())
                .client(httpClientBuilder.build())
                .build();
        lechalService = retrofit.create(LechalService.class);
        fitnessService = retrofit.create(FitnessService.class);
        navigationService = retrofit.create(NavigationService.class);
    }
}
