/*
 * Computes a three-word address for a coordinate and keeps a small on-device log of those lookups
 * that is uploaded in batches. The constructor can build a DefaultSuggester from tuning defaults
 * and a stream of corpus indexes, then loads package details and the shared preferences store.
 * Each convertToWords call may append a log entry through storeLog, which numbers entries with a
 * persistent counter. Once ten or more are stored on Wi-Fi, a LogSubmitThread calls sendLogs,
 * which collects the entries into one array string, posts them and clears them. readPackageInfo
 * must run before any log method, since it sets the static prefs they all use.
 */
package k.n.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.elnevia.exception.W3wInvalidParameterException;
import com.elnevia.exception.W3wLanguageNotLoadedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import app.engine.Address;
import app.engine.Geometry;
import app.engine.WordResolver;
import app.grid.index.GridIndex;
import app.grid.index.Index;
import app.language.Language;
import app.route.util.AppUtils;
import k.n.suggest.DefaultSuggester;
import k.n.suggest.Settings;
import k.n.suggest.distance.OperationCosts;

public class LogManager {

	/**
	 * Also serves as the lock around the static counter and stored entries, so every instance
	 * shares one monitor; nextLogIndex, collectLogs and clearLogs take it inside their own lock on
	 * this.
	 */
	public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
	/**
	 * Static, so all instances share one preferences store; it stays null until readPackageInfo
	 * runs.
	 */
	public static SharedPreferences prefs;
	public final Context context;
	public boolean loggingEnabled;

	public static String packageName;
	public static String versionName;
	public static int versionCode;

	/**
	 * Next free entry number: entries live under keys log0 up to logCount minus one, and the value
	 * is persisted as log_next_value.
	 */
	public static int logCount;
	/**
	 * Time of the newest stored entry; a LogSubmitThread compares its own timestamp with this to
	 * tell whether later entries arrived.
	 */
	public static long lastLogTime = 0;

	/**
	 * Stays null when gridIn is null or when deserializing the model throws
	 * ClassNotFoundException.
	 */
	public DefaultSuggester suggester;
	public final WordResolver resources;

	public LogManager(Context context, WordResolver resources, Language language,
					  InputStream gridIn, InputStream modelIn, InputStream wordIn, InputStream cityIn,
					  boolean suggest, boolean log) throws IOException {

		this.context = context;
		this.resources = resources;
		// Set from the log parameter.
		loggingEnabled = log;
		System.out.println("SDK built " + System.currentTimeMillis());
		// Without a grid stream no suggester is built, but package info may still be read below.
		if (gridIn != null) {
			Map<String, String> defaultSettings = new HashMap<String, String>();
			defaultSettings.put("User location", "index.home.raft");
			defaultSettings.put("LogDRoad exponent", "1.3");
			defaultSettings.put("Distance to road weighting", "3.5");
			defaultSettings.put("Insertion cost", "12");
			defaultSettings.put("Deletion cost", "12");
			defaultSettings.put("Adjacent substitution cost", "7");
			defaultSettings.put("Nonadjacent substitution cost", "12");
			defaultSettings.put("Transposition cost", "5");
			defaultSettings.put("LogDUser exponent", "1.1");
			defaultSettings.put("Distance to user weighting", "5");
			defaultSettings.put("Reordering penalty", "17");
			defaultSettings.put("Word ending change penalty", "6");
			defaultSettings.put("Alternatives per word to consider", "140");
			defaultSettings.put("Number of suggestions to return", "20");
			defaultSettings.put("Max algorithm calls", "1200");
			defaultSettings.put("Hard distance threshold", "500000000.0");
			defaultSettings.put("Hard distance penalty", "9999.0");
			defaultSettings.put("Distance in metres to count as nearby city", "100000");

			OperationCosts editOperationCosts = new OperationCosts
					(

							Integer.parseInt(defaultSettings.get("Insertion cost")),
							Integer.parseInt(defaultSettings.get("Deletion cost")),
							Integer.parseInt(defaultSettings.get("Adjacent substitution cost")),
							Integer.parseInt(defaultSettings.get("Nonadjacent substitution cost")),
							Integer.parseInt(defaultSettings.get("Transposition cost"))
					);

			// The hard distance threshold is scaled by 1000, so the default 500000000.0 becomes
			// 5.0E11; the user location is split on dots into three words.
			Settings settings = new Settings
					(
							Integer.parseInt(defaultSettings.get("Alternatives per word to consider")),
							Integer.parseInt(defaultSettings.get("Number of suggestions to return")),
							editOperationCosts,
							Integer.parseInt(defaultSettings.get("Reordering penalty")),
							Integer.parseInt(defaultSettings.get("Word ending change penalty")),
							Integer.parseInt(defaultSettings.get("Max algorithm calls")),
							defaultSettings.get("User location").split("[.]"),
							Double.parseDouble(defaultSettings.get("LogDUser exponent")),
							Double.parseDouble(defaultSettings.get("Distance to user weighting")),
							Double.parseDouble(defaultSettings.get("LogDRoad exponent")),
							Double.parseDouble(defaultSettings.get("Distance to road weighting")),
							Double.parseDouble(defaultSettings.get("Hard distance threshold")) * 1000,
							Double.parseDouble(defaultSettings.get("Hard distance penalty")),
							Integer.parseInt(defaultSettings.get("Distance in metres to count as nearby city"))
					);

			int maxWordIndex;
			// English has 40000 word slots and other languages 25000; DefaultSuggester uses the
			// same sizes, so the array it receives is exactly long enough.
			if (language == Language.ENGLISH) {
				maxWordIndex = 40000;
			} else {
				maxWordIndex = 25000;
			}
			int[] corpusIndexes = new int[maxWordIndex];
			BufferedReader reader = new BufferedReader(new InputStreamReader(gridIn));
			// Exactly maxWordIndex lines are read, one integer per line; a shorter stream makes
			// readLine return null and parseInt throw NumberFormatException, while extra lines are
			// ignored.
			for (int i = 0; i < maxWordIndex; i++) {
				String word = reader.readLine();
				corpusIndexes[i] = Integer.parseInt(word);
			}
			System.out.println("Suggestion sdk related nos " + System.currentTimeMillis());
			try {

				suggester = new DefaultSuggester(settings, this.resources, language, this.resources.dictionary, corpusIndexes,
          modelIn, wordIn);
				System.out.println("Suggestion sdk init " + System.currentTimeMillis());
				// Cities are loaded only after the suggester and its loader exist.
				suggester.loader.loadWords(cityIn);
				System.out.println("Suggestion sdk cities " + System.currentTimeMillis());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		System.out.println("Suggestion sdk built " + System.currentTimeMillis());
		// Logging needs prefs and package details, so they are read whenever suggestions or
		// logging are on.
		if (suggest || log) {
			readPackageInfo(this.context);
		}
	}

	/**
	 * Opens prefs only once per process and seeds logCount from the persisted counter; later calls
	 * just refresh the package name and version. If the package is not found, versionName and
	 * versionCode keep their previous values.
	 */
	public final synchronized void readPackageInfo(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("elnevia_sdk", Context.MODE_MULTI_PROCESS);
			LogManager.logCount = prefs.getInt("log_next_value", 0);
		}
		LogManager.packageName = context.getPackageName();

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(LogManager.packageName, 0);
			LogManager.versionName = pi.versionName;
			LogManager.versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the current counter and persists the incremented value before returning, so
	 * numbering continues after a restart; with logCount 3 it returns 3 and stores 4.
	 */
	public final synchronized int nextLogIndex() {
		synchronized(DATE_FORMAT) {
			int index = LogManager.logCount++;
			prefs.edit().putInt("log_next_value", LogManager.logCount).commit();
			return index;
		}	
	}

	/**
	 * Joins the stored entries in index order into one bracketed, comma-separated string and skips
	 * keys with no value; entries A and B give [A,B], and no entries give [].
	 */
	public final synchronized String collectLogs() {
		synchronized(DATE_FORMAT) {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			for(int i=0; i<LogManager.logCount; i++) {
				String key = String.format("log%d", i);
				String log = prefs.getString(key, null);
				if(log!=null) {
					sb.append(log);
					sb.append(",");
				}
			}
			// A length above one means at least one entry and its trailing comma were appended;
			// that comma is dropped here.
			if(sb.length()>1) {
				sb.deleteCharAt(sb.length()-1);
			}
			sb.append("]");
			return sb.toString();
		}
	}

	/**
	 * Returns true without a request when nothing is stored. Otherwise it posts key, logs and a
	 * source of package;versionName;versionCode as form fields. Entries are cleared only after
	 * execute returns, so a ClientProtocolException or IOException leaves them stored and yields
	 * false.
	 */
	public final synchronized boolean sendLogs() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://api.logs.example/log");
		if(LogManager.logCount == 0) {
			return true;
		}
		try {
			String logString = collectLogs();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
			nameValuePairs.add(new BasicNameValuePair("logs", logString));
			nameValuePairs.add(new BasicNameValuePair("source", LogManager.packageName + ";" + LogManager.versionName + ";" + LogManager.versionCode));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httpClient.execute(httpPost);
			clearLogs();
			System.out.println("Sent logs!");
			System.out.println(logString);
			return true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path through the try and releases the client's connections after both
			// success and failure.
			httpClient.getConnectionManager().shutdown();
		}
		return false;
	}

	/**
	 * Builds one entry as a bracketed list: the tag geo, latitude, longitude, the quoted language
	 * code, the quoted current time and the tag search.
	 */
	public final synchronized void logGeoSearch(double latitude, double longitude, Language language) {
		String entry = "[\"geo\"," + latitude + "," + longitude + ",\""+ language.code + "\", \"" + 
				DATE_FORMAT.format(new Date()) + "\""+",\"search\"]";
		storeLog(entry);
	}

	/**
	 * Not synchronized as a whole: the index comes from the synchronized nextLogIndex, and the
	 * write happens under the DATE_FORMAT lock.
	 */
	public final void storeLog(String entry) {
		int index = nextLogIndex();
		synchronized(DATE_FORMAT) {
			String key = String.format("log%d", index);
			prefs.edit().putString(key, entry).commit();
		}

		// Set before any thread starts, so a thread started below carries this value, and any
		// newer entry within its delay makes it skip sending.
		LogManager.lastLogTime = System.currentTimeMillis();
		// An upload is tried only once ten or more entries are held and the active network is
		// Wi-Fi; otherwise entries keep piling up until a later call qualifies.
		if(LogManager.logCount>=10) {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			int networkType = telephonyManager.getNetworkType();
			int dataState = telephonyManager.getDataState();
			boolean sendNow = false;
			if (connectivityManager != null) {
				if (connectivityManager.getActiveNetworkInfo() != null) {
					if (connectivityManager.getActiveNetworkInfo() != null){
						if (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI){
							sendNow = true;
						}
					}
				}
			}
			if(sendNow) {
				// Each qualifying call starts a new thread; a thread whose timestamp no longer
				// equals lastLogTime after its delay returns without sending.
				Thread logSubmitThread = new LogSubmitThread(this, LogManager.lastLogTime);
				logSubmitThread.start();
			}
		}
	}

	/**
	 * Removes every key from log0 to the current count minus one and resets the persisted counter
	 * to 0 in a single commit.
	 */
	public final synchronized void clearLogs() {
		synchronized(DATE_FORMAT) {
			SharedPreferences.Editor editor = prefs.edit();
			for(int i=0; i<LogManager.logCount; i++) {
				String key = String.format("log%d", i);
				editor.remove(key);
			}
			LogManager.logCount = 0;
			editor.putInt("log_next_value", 0);
			editor.commit();
		}
	}

	// Get method to do the reverse geocoding
	public Address convertToWords(Language language, double latitude, double longitude) throws W3wLanguageNotLoadedException, W3wInvalidParameterException {

		// The entry is stored before validation, so requests for an unloaded language or invalid
		// coordinates are logged too.
		if (this.loggingEnabled) {
			logGeoSearch(latitude, longitude, language);
		}
		WordResolver resolver = resources;
		Index index = resolver.indexes.get(language);

		if (index == null) throw new W3wLanguageNotLoadedException("Language '" + language.displayName + "' is not loaded.");

		if (latitude < -90 || latitude > 90 || longitude > 180 || longitude < -180) throw new W3wInvalidParameterException("Invalid coordinates: " + latitude + "," + longitude);

		Address result = new Address(language);

		latitude = Geometry.roundTo6(latitude);
		longitude = Geometry.roundTo6(longitude);

		// Maps the top edges onto the bottom edges, so latitude 90 lands in row 0 and longitude
		// 180 in column 0 instead of one past the last.
		if (latitude == 90) latitude = -90;
		if (longitude == 180) longitude = -180;
		// Shifts and scales to 24 cells per degree: longitude -0.12 gives 179.88 * 24 = 4317.12,
		// so xi = 4317, and latitude 51.5 gives 141.5 * 24 = 3396, so yi = 3396.
		longitude += 180;
		longitude *= 24;
		int xi = (int) Math.floor(longitude);
		latitude += 90;
		latitude *= 24;
		int yi = (int) Math.floor(latitude);
		// Takes the cosine of the row's centre latitude to narrow cells away from the equator: row
		// 3396 has its centre at 51.52 degrees, cos about 0.622, and times 1546 this floors to 961
		// columns; max keeps at least 1 near the poles.
		double yy = yi + 0.5;
		yy /= 24;
		yy -= 90;
		yy /= 180;
		yy *= Math.PI;
		double t = (Math.cos(yy));
		t *= 1546;
		t = Math.floor(t);
		int size = (int) Math.max(1, t);

		// wi scales the longitude remainder by the row-specific size, while wh scales the latitude
		// remainder by the fixed 1546.
		int wi = (int) Math.floor(Geometry.roundFractionOfUnit(longitude) * size);
		int wh = (int) Math.floor(Geometry.roundFractionOfUnit(latitude) * 1546);
		Geometry.fillCoordinates(result, xi, yi, wi, wh, size, true);

		GridIndex gridIndex = (GridIndex) index;
		// bucketFirst holds cumulative end positions per row, so row l's keys run from
		// bucketFirst[l-1] (or 0 for row 0) up to bucketFirst[l].
		int l = yi;
		int h = l != 0 ? gridIndex.bucketFirst[l - 1] : 0;

		long[] sqrs = Arrays.copyOfRange(gridIndex.sortedKeys, h, gridIndex.bucketFirst[l]);
		// The copy is sorted so that AppUtils.findIndex can search it.
		Arrays.sort(sqrs);

		// The search key puts xi above bit 36, the same bits that are read back as the found
		// entry's column.
		int posOfPrecedingSquare =	AppUtils.findIndex(sqrs, ((((long) xi) << 36) + 36716924159L));
		long lastOffsetFromSquare = sqrs[posOfPrecedingSquare];
		int xOffsetFromSquare = (int) (lastOffsetFromSquare >> 36);    // the upper bits hold the x bucket of the found square
		// Keeps the low 36 bits as the found entry's offset.
		lastOffsetFromSquare = lastOffsetFromSquare & 0xfffffffffL;

		// If the found entry lies in column xi, its offset is used directly; otherwise each column
		// between it and xi adds gridIndex.cellWeight(l). The sum is scaled by 1546, and wi * 1546
		// plus wh picks the sub-cell.
		lastOffsetFromSquare = xi == xOffsetFromSquare ? lastOffsetFromSquare * 1546L : ((xi - xOffsetFromSquare) * gridIndex.cellWeight(l) + lastOffsetFromSquare) * 1546L;
		long boxId = lastOffsetFromSquare + (wi * 1546) + wh;

		// find the threshold band that contains boxId
		int posInTable;
		// Stops at the first band whose next threshold is at least boxId, and relies on the table
		// holding such a threshold.
		for (posInTable = 0; Geometry.thresholds[posInTable + 1] < boxId; posInTable++) {
		}
		boxId -= Geometry.thresholds[posInTable];
		// Within the band the offset is multiplied by that band's base and reduced by its modulus;
		// BigInteger keeps the product from overflowing a long before the mod. The band's start is
		// added back afterwards.
		BigInteger remainder = BigInteger.valueOf(Geometry.bases[posInTable]).multiply(BigInteger.valueOf(boxId));
		remainder = remainder.mod(BigInteger.valueOf(Geometry.moduli[posInTable]));
		boxId = remainder.longValue();
		boxId += Geometry.thresholds[posInTable];

		// Adding 0.1 keeps an exact cube from rounding just below its root: boxId 27 uses 27.1,
		// whose cube root of about 3.004 truncates to 3.
		double cubeRoot = Math.pow(boxId + 0.1, 0.3333333333333333);
		int wordBucket = (int) (cubeRoot);
		long n = wordBucket;
		long nSquared = n * n;
		long nCubed = nSquared * n;

		int crightCoord;
		int cleftCoord;
		int crightWeight;

		// split boxId into the three word indexes; the largest of them is wordBucket
		if (boxId < nCubed + nSquared + 2L * n + 1L) {
			// The first (n+1)^2 ids after n^3 have x = n with y and z in 0..n. The next n(n+1)
			// have y = n with x below n, and the last n^2 have z = n with x and y below n, for
			// (n+1)^3 - n^3 in all. For example, boxId 10 gives n = 2 and offset 2, so x = 2, y =
			// 0, z = 2.
			long offset = boxId - nCubed;
			crightCoord = wordBucket;
			cleftCoord = (int) (offset / (n + 1));
			crightWeight = (int) (offset % (n + 1));
		} else if (boxId < 2L * nSquared + nCubed + 3L * n + 1L) {
			long offset = boxId - (nCubed + nSquared + 2L * n + 1L);
			crightCoord = (int) (offset / (n + 1));
			cleftCoord = wordBucket;
			crightWeight = (int) (offset % (n + 1));
		} else if (boxId < 3L * nSquared + nCubed + 3L * n + 1L) {
			long offset = boxId - (2L * nSquared + nCubed + 3L * n + 1L);
			crightCoord = (int) (offset / n);
			cleftCoord = (int) (offset % n);
			crightWeight = wordBucket;
		} else {
			// Ids past all three ranges give indexes 0, 0, 0.
			crightCoord = 0;
			cleftCoord = 0;
			crightWeight = 0;
		}

		result.xCount = crightCoord;
		result.yCount = cleftCoord;
		result.zCount = crightWeight;

        // If the words are out of the limit, only English can be used.
        Language selectedLanguage = result.exceedsLimit() ? Language.ENGLISH : language;

		String word1 = resolver.dictionary.getWord(selectedLanguage, result.xCount);
		String word2 = resolver.dictionary.words[selectedLanguage.ordinal()][result.yCount];
		String word3 = resolver.dictionary.words[selectedLanguage.ordinal()][result.zCount];

		result.firstWord = word1;
		result.secondWord = word2;
		result.thirdWord = word3;

		return result;

	}

}
