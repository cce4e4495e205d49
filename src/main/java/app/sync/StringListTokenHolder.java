/*
 * Gson type token that captures the generic type List<String> for conversion.
 */
package app.sync;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StringListTokenHolder extends TypeToken<List<String>> {
}
