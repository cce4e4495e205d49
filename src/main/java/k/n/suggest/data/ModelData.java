/*
 * Serializable type with no fields; ResourceLoader reads one from the model stream.
 */
package k.n.suggest.data;

import java.io.Serializable;

public class ModelData implements Serializable
{

}
