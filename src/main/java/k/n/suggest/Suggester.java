/*
 * Interface with no members, implemented by DefaultSuggester.
 */
package k.n.suggest;

public interface Suggester
{


}
