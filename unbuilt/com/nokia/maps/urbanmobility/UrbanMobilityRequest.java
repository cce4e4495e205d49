/*
 * Base network task for transit service requests. It wraps a transit ApiRequest, runs it either
 * from a stored local response or online, parses the JSON reply with a parser the subclass
 * supplies, and reports success or a mapped error code to a listener. execute runs a license check
 * first when route ids are present; dispatch then chooses the local response, an online fetch on
 * the shared executor, or a NETWORK_REQUIRED error. Results and errors reach the listener through
 * runOnMainThread, and finished is set once a response or error has been handed off.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.AbstractRequest;
import com.here.android.mpa.urbanmobility.ErrorCode;
import com.here.android.mpa.urbanmobility.RequestManager;
import com.here.transit.client.api.ApiRequest;
import com.here.transit.client.api.MalformedResponseException;
import com.here.transit.client.api.ResponseException;
import com.here.transit.client.api.ResponseParser;
import com.here.transit.client.api.model.ErrorData;
import com.here.transit.client.api.model.ParsedResponse;
import com.nokia.maps.Accessor;
import com.nokia.maps.ClassLoaderUtils;
import com.nokia.maps.Creator;
import com.nokia.maps.DataParseException;
import com.nokia.maps.LocaleUtils;
import com.nokia.maps.MainThread;
import com.nokia.maps.MapSettings;
import com.nokia.maps.NetworkTask;
import com.nokia.maps.SdkLog;
import com.nokia.maps.TaskExecutors;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDKType is what the listener receives, UMType is what the parser produces, and UMReqType is the
 * transit request being sent; subclasses bridge these through createParser and convertResult.
 */
public abstract class UrbanMobilityRequest<SDKType, UMType, UMReqType extends ApiRequest> extends NetworkTask {

    static {
        ClassLoaderUtils.ensureLoaded(AbstractRequest.class);
    }

    public static void setCaches(Accessor<AbstractRequest, UrbanMobilityRequest> requestCache, Creator<AbstractRequest, UrbanMobilityRequest> sdkRequestCache) {
        UrbanMobilityRequest.requestCache = requestCache;
        UrbanMobilityRequest.sdkRequestCache = sdkRequestCache;
    }

    public static Accessor<AbstractRequest, UrbanMobilityRequest> requestCache;
    public static Creator<AbstractRequest, UrbanMobilityRequest> sdkRequestCache;

    public static void runOnMainThread(Runnable runnable) {
        // Posts to the main thread only when main-thread dispatch is enabled; otherwise the
        // runnable runs inline on the calling thread.
        if (MapSettings.isMainThreadDispatchEnabled()) {
            MainThread.post(runnable);
        } else {
            runnable.run();
        }
    }

    public void setLanguage(String language){
        umRequest.setLanguage(language);
    }

    public void setQueryParameter(String value) {
        umRequest.setQueryParameter(value);
    }

    public void setExtraParameter(String value) {
        umRequest.setExtraParameter(value);
    }

    /**
     * Called only on the success path, to turn a parsed result into the value passed to onSuccess.
     */
    public abstract SDKType convertResult(UMType result);

    public abstract ResponseParser<UMType, UMReqType> createParser();

    /**
     * Invoked by reportError just before each onError call; the success path never calls it.
     */
    public abstract void cleanup();

    public void execute() {
        // With route ids, the request waits for LicenseCheck: allowed runs dispatch, and denied
        // reports OPERATION_NOT_ALLOWED directly, not through runOnMainThread. Null routeIds skips
        // the check entirely.
        if (routeIds != null) {
            new LicenseCheck(routeIds) {
                @Override
                public void onAllowed() {
                    runRequest(UrbanMobilityRequest.this);
                }

                @Override
                public void onDenied() {

                    notifyError(
                            UrbanMobilityRequest.this,
                            ErrorCode.OPERATION_NOT_ALLOWED,
                            null
                    );
                }
            }.check();
        } else
            dispatch();
    }

    private void dispatch() {
        // A response that is already available locally is parsed without going online
        if (umRequest.hasLocalResponse()) {
            parseAndDeliver();
        } else if (com.here.android.mpa.common.MapEngine.isOnlineEnabled()) {
            // Without a local response and with online access enabled, fetches umRequest's URL on
            // the shared TaskExecutors executor.
            executeOnExecutor(
                    TaskExecutors.get(),
                    umRequest.getUrl()
            );
        } else {
            // Being offline with no local response fails as NETWORK_REQUIRED, which toUmError
            // reports as NETWORK_COMMUNICATION.
            handleError(com.here.android.mpa.search.ErrorCode.NETWORK_REQUIRED);
        }
    }

    /**
     * Encodes the stored local response string as UTF-8 bytes, then follows the same
     * decodeResponse and handleResponse path as fetched data.
     */
    private void parseAndDeliver() {
        ParsedResponse<UMType> result;
        try {
            result = UrbanMobilityRequest.this.decodeResponse(
                    UrbanMobilityRequest.this.umRequest.getLocalResponse().getBytes(Charset.forName("UTF-8"))
            );
        } catch (DataParseException parseException) {
            // A parse failure becomes NO_CONTENT, which the listener sees as INVALID_RESPONSE. Any
            // other exception is logged and reported as UNKNOWN.
            UrbanMobilityRequest.this.handleError(com.here.android.mpa.search.ErrorCode.NO_CONTENT);
            return;
        } catch (Exception e) {
            SdkLog.error(TAG, SdkLog.getStackTrace(e));
            UrbanMobilityRequest.this.handleError(com.here.android.mpa.search.ErrorCode.UNKNOWN);
            return;
        }
        UrbanMobilityRequest.this.handleResponse(result);
    }

    /**
     * finished starts false, and the wrapped request takes the current locale's language as its
     * default, which setLanguage can later replace.
     */
    public UrbanMobilityRequest(int[] routeIds, UMReqType request, RequestManager.ResponseListener<SDKType> listener) {
        super(false);
        this.routeIds = routeIds;
        umRequest = request;
        responseListener = listener;
        finished = new AtomicBoolean(false);

        umRequest.setDefaultLanguage(LocaleUtils.getLocale().getLanguage());
    }

    /**
     * Single-route form: wrapping the id in a one-element array means execute always runs the
     * license check for it.
     */
    public UrbanMobilityRequest(int routeId, UMReqType request, RequestManager.ResponseListener<SDKType> listener) {
        this(new int[]{routeId}, request, listener);
    }

    /**
     * Decodes the bytes as UTF-8 and passes the text, together with umRequest, to a new subclass
     * parser. Malformed and error responses are logged and rethrown as DataParseException carrying
     * the original message.
     */
    public ParsedResponse<UMType> decodeResponse(byte[] jsonBytes) throws DataParseException {
        ParsedResponse<UMType> response;

        try {
            response = createParser().parse(
                    new String(
                            jsonBytes,
                            Charset.forName("UTF-8")
                    ), umRequest);
        } catch (MalformedResponseException e) {
            SdkLog.error(TAG, SdkLog.getStackTrace(e));
            throw new DataParseException(e.getMessage());
        } catch (ResponseException e) {
            SdkLog.error(TAG, SdkLog.getStackTrace(e));
            throw new DataParseException(e.getMessage());
        }

        return response;
    }

    public void handleResponse(final ParsedResponse<UMType> response) {

        runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Order of precedence: a service error wins, then a present result goes to
                        // onSuccess after convertResult, and a response with neither is reported
                        // as INVALID_RESPONSE.
                        if (response.hasError()) {
                            // A service error passes its message, or an empty string if it has
                            // none, while the other error paths pass null.
                            notifyError(
                                    UrbanMobilityRequest.this,
                                    mapResponseError(response.error.get()),
                                    response.error.get().message.orElse("")
                            );
                        } else if (response.result.isPresent()) {
                            getListener(UrbanMobilityRequest.this).onSuccess(
                                    convertResult(response.result.get())
                            );
                        } else {
                            notifyError(
                                    UrbanMobilityRequest.this,
                                    ErrorCode.INVALID_RESPONSE,
                                    null
                            );
                        }
                    }

                });
        // finished is set once delivery has been handed to runOnMainThread, so with main-thread
        // dispatch on, the listener may not have run yet.
        finished.set(true);
    }

    @Override
    public void handleError(final com.here.android.mpa.search.ErrorCode errorCode) {

        runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Transport-level search error codes go through toUmError before reaching
                        // the listener.
                        notifyError(
                                UrbanMobilityRequest.this,
                                mapSdkError(errorCode),
                                null
                        );
                    }
                }
        );

        // As in handleResponse, finished is set after scheduling the report, not after the
        // listener returns.
        finished.set(true);
    }

    private ErrorCode mapSdkError(com.here.android.mpa.search.ErrorCode errorCode) {
        return toUmError(errorCode);
    }

    private ErrorCode toUmError(com.here.android.mpa.search.ErrorCode errorCode) {
        ErrorCode umErrorCode;
        // Merges search codes into transit codes. Every network-style failure becomes
        // NETWORK_COMMUNICATION, NO_CONTENT and NOT_ACCEPTABLE both become INVALID_RESPONSE, pairs
        // such as CANCEL and CANCELLED merge, and anything unlisted becomes UNKNOWN.
        switch (errorCode) {
            case NETWORK_REQUIRED:
            case SERVER_CONNECTION:
            case NETWORK_COMMUNICATION:
            case NETWORK_SERVER:
            case HTTP:
            case NETWORK_UNKNOWN:
                umErrorCode = ErrorCode.NETWORK_COMMUNICATION;
                break;
            case OUT_OF_MEMORY:
                umErrorCode = ErrorCode.OUT_OF_MEMORY;
                break;
            case CANCEL:
            case CANCELLED:
                umErrorCode = ErrorCode.CANCELLED;
                break;
            case NO_CONTENT:
                umErrorCode = ErrorCode.INVALID_RESPONSE;
                break;
            case SERVICE_UNAVAILABLE:
                umErrorCode = ErrorCode.SERVICE_UNAVAILABLE;
                break;
            case UNAUTHORIZED:
            case INVALID_CREDENTIALS:
                umErrorCode = ErrorCode.INVALID_CREDENTIALS;
                break;
            case FORBIDDEN:
            case OPERATION_NOT_ALLOWED:
                umErrorCode = ErrorCode.OPERATION_NOT_ALLOWED;
                break;
            case NOT_FOUND:
                umErrorCode = ErrorCode.NOT_FOUND;
                break;
            case NOT_ACCEPTABLE:
                umErrorCode = ErrorCode.INVALID_RESPONSE;
                break;
            case INVALID_PARAMETER:
                umErrorCode = ErrorCode.INVALID_PARAMETERS;
                break;
            default:
                umErrorCode = ErrorCode.UNKNOWN;
        }

        return umErrorCode;
    }

    private ErrorCode mapResponseError(ErrorData error) {

        return mapStatus(error);
    }

    private ErrorCode mapStatus(ErrorData error) {
        ErrorCode errCode;
        // ROUTING_NOT_POSSIBLE is refined by its optional reason; for example, DEP_ARR_TOO_CLOSE
        // yields START_DESTINATION_TOO_CLOSE. No reason or an unlisted reason keeps
        // ROUTING_NOT_POSSIBLE, and unlisted statuses become UNKNOWN.
        switch (error.status) {
            case UNAUTHORIZED:
                errCode = ErrorCode.INVALID_CREDENTIALS;
                break;
            case INVALID_PARAMETERS:
                errCode = ErrorCode.INVALID_PARAMETERS;
                break;
            case NOT_FOUND:
                errCode = ErrorCode.NOT_FOUND;
                break;
            case ROUTING_NOT_POSSIBLE:
                if (error.reason.isPresent()) {
                    switch (error.reason.get()) {
                        case NO_STATION_NEARBY:
                            errCode = ErrorCode.NO_STATION_NEARBY;
                            break;
                        case DEP_ARR_TOO_CLOSE:
                            errCode = ErrorCode.START_DESTINATION_TOO_CLOSE;
                            break;
                        case NO_COVERAGE:
                            errCode = ErrorCode.NO_COVERAGE;
                            break;
                        default:
                            errCode = ErrorCode.ROUTING_NOT_POSSIBLE;
                    }
                } else errCode = ErrorCode.ROUTING_NOT_POSSIBLE;
                break;
            case UNAVAILABLE_API:
                errCode = ErrorCode.UNAVAILABLE_API;
                break;
            case INVALID_PERIOD:
                errCode = ErrorCode.INVALID_PERIOD;
                break;
            default:
                errCode = ErrorCode.UNKNOWN;
        }

        return errCode;
    }

    private static void runRequest(UrbanMobilityRequest request) {
        request.dispatch();
    }

    private static RequestManager.ResponseListener getListener(UrbanMobilityRequest request) {
        return request.responseListener;
    }

    private static void notifyError(UrbanMobilityRequest request, ErrorCode errorCode, String errorMsg) {
        // Sends every listener error report through reportError, so cleanup always runs before
        // onError.
        request.reportError(errorCode, errorMsg);
    }

    private void reportError(ErrorCode errorCode, String errorMsg) {
        // cleanup runs before the listener is called, so subclass cleanup happens even if onError
        // throws.
        cleanup();

        responseListener.onError(errorCode, errorMsg);
    }

    @Override
    public void deliverResult(Object object) {
        // Expects the ParsedResponse that parseBytes produced; the unchecked cast relies on that
        // pairing.
        handleResponse((ParsedResponse<UMType>) object);
    }

    @Override
    public Object parseBytes(byte[] bytes) throws DataParseException {
        // Lets fetched bytes use decodeResponse, so they are parsed the same way as local
        // responses.
        return decodeResponse(bytes);
    }

    /**
     * Starts false and is set true by handleResponse and handleError.
     */
    public AtomicBoolean finished;
    public final RequestManager.ResponseListener<SDKType> responseListener;
    public UMReqType umRequest;
    /**
     * Null means no license check is run before dispatch.
     */
    public final int[] routeIds;

    public final static String TAG = UrbanMobilityRequest.class.getSimpleName();
}
