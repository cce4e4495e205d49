/*
 * Holds the dictionary and per-language indexes built by SdkBuilder, creates the grid Geometry,
 * and maps each Language's code to its enum constant for lookup by code.
 */
package app.engine;

import app.language.Language;
import app.w3w.dictionary.Dictionary;
import app.grid.index.Index;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the dictionary, the per-language indexes and the grid geometry.
 */
public class WordResolver implements Resolver {
  public Dictionary dictionary;
  public Map<Language, Index> indexes = new EnumMap<Language, Index>(Language.class);
  public Map<String, Language> languagesByName = new HashMap<String, Language>();
  public Geometry grid;

  public WordResolver(Dictionary dictionary, Map<Language, Index> map) {
    this.dictionary = dictionary;
    // Stores the caller's map itself, replacing the empty default.
    this.indexes = map;
    grid = new Geometry();
    for(Language l : Language.values()) {
      languagesByName.put(l.getCode(), l);
    }
  }
}
