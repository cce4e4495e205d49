package app.engine;

import app.language.Language;

/** A three word address with its geographic coordinates. */
public final class Address {

  /** La/Lng in degrees. */
  public double latitude, longitude;

  /** The three-word address. */
  public String firstWord, secondWord, thirdWord;

  /** The x, y and z values of the address. */
  public int xCount, yCount, zCount;

  /** Constructor with language. */
  public Address(final Language language) {

  }

  /**
   * Set the three words.
   * @param a The first word of the three-word address.
   * @param b The second word of the three-word address.
   * @param c The third word of the three-word address.
   */
  public void setWords(final String a, final String b, final String c) {
    this.firstWord = a;
    this.secondWord = b;
    this.thirdWord = c;
  }

  /** Check to see whether x,y or z exceeds the limit. */
  public boolean exceedsLimit() {
    return (xCount > 25000 || yCount > 25000 || zCount > 25000);
  }
}
