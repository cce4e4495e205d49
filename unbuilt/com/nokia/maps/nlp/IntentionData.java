package com.nokia.maps.nlp;

import com.here.android.mpa.nlp.Intention;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.IntentionCache;
import com.nokia.maps.IntentionFactory;
import com.nokia.maps.Log2;
import com.nokia.maps.annotation.HybridPlus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@HybridPlus
public class IntentionData
{
    /**
     * Both are null until setFactories runs. fromIntention and toIntention depend on them.
     */
    public static IntentionCache<Intention,IntentionData> intentionLookup;
    public static IntentionFactory<Intention,IntentionData> intentionFactory;
    // Original sentence to be processed by NLP
    public String sentence = null;
    // Representation of IntentionData to be consumed by higher logic. String is in JSON format
    public String rawJson = null;
    // map of fields and their values
    public final Map<Intention.Field,ArrayList<String>> fieldValues = new HashMap<Intention.Field,ArrayList<String>>();

    static {
        ClassRegistry.register(Intention.class);
    }

    public IntentionData() {
    }

    public static void setFactories(IntentionCache<Intention,IntentionData> cache,
            IntentionFactory<Intention,IntentionData> factory) {
        intentionLookup = cache;
        intentionFactory = factory;
    }

    public IntentionData(IntentionData responseObject)
    {
        copyFrom(responseObject);
    }

    /**
     * Every key must map to a JSON array. Any other value throws, and the catch block handles it.
     */
    public IntentionData(String jsonString)
    {
        if (jsonString == null || jsonString.isEmpty()) {
            rawJson =  null;
            fieldValues.clear();
            return;
        }

        try {
            rawJson =  jsonString;
            JSONObject jObject = new JSONObject(jsonString);

            ArrayList<String> argsList = null;
            JSONArray jArray = null;


            // iterate though all keys of the JSON object
            Iterator<?> keys = jObject.keys();
            while(keys.hasNext() )
            {
                // Keys that Intention.Field.get does not know are parsed but never stored.
                String key = (String)keys.next();
                // containers for new status and vectors
                jArray = jObject.getJSONArray(key);
                argsList = new ArrayList<String>();

                // find and store the field
                Intention.Field field = Intention.Field.get(key);

                // iterate through all items of the vector and store to status vector
                for (int j = 0; j < jArray.length(); j++)
                {
                    String value = jArray.get(j).toString();

                    // when the enum conversion returns null, skip and do not save the wrong value
                    if (field == Intention.Field.FUNCTION
                            && Intention.Function.get(value) == null) {
                        continue;
                    }

                    argsList.add(value);
                }

                // if no function, force to add nothing
                if (argsList.isEmpty() && field == Intention.Field.FUNCTION) {
                    argsList.add(Intention.Function.NOTHING.getName());
                }

                // surface result has args
                if (!argsList.isEmpty()) {
                    // insert into the fieldValues
                    if(field != null) {
                        fieldValues.put(field, argsList);
                    }
                }
            }

            // ensure a reply  if no reply was set
            if (hasFunction(Intention.Function.NOTHING) && !hasValue(Intention.Field.REPLY)) {
                addValue(Intention.Field.REPLY, Strings.s_sorryCouldYouRepeat);
            }
        } catch(Exception ex) {
            // A failure before any field was stored leaves only the field named "error" holding
            // the raw text, which resolveIntention returns first. A failure after some fields were
            // stored leaves no fields at all.
            rawJson = null;
            // give a chance for local deduction
            if (fieldValues.isEmpty()) {
                Intention.Field field = Intention.Field.get("error");
                ArrayList<String> values = new ArrayList<String>();
                values.add(jsonString);

                fieldValues.put(field, values);
            } else {
                fieldValues.clear();
            }

            Log2.warning("here_nlp", "FAILED to parse the json string: %s", jsonString);
        }
    }

    // same as IntentionData(String jsonString) plus sentence, which defaults to the text field
    public IntentionData(String jsonString, final String sentence)
    {
        // When sentence is null or empty, the first TEXT value is used, which may itself be null.
        this(jsonString);    // must be first statement

        if (sentence == null || sentence.isEmpty())
        {
            this.sentence = getFieldValue(Intention.Field.TEXT);
        } else {
            this.sentence = sentence;
        }
    }

    /**
     * Get value vector from specific value field
     * @param field Key of the item we wish to do deduction for.
     * @return Status values (arguments) vector, null if no such a key exist.
     */
    public synchronized ArrayList<String> getValues(Intention.Field field)
    {
        if (fieldValues.isEmpty()) {
            return null;
        }

        ArrayList<String> parts = fieldValues.get(field);

        if (parts == null || parts.isEmpty()) {
            return null;
        }

        String first = parts.get(0);
        if (first.isEmpty()) {
            return null;
        }
        return parts;
    }

    /**
     * Get joined field values.
     * If there is more than one value under one field, they will be
     * appended to one string and will be separated with space character.
     * Returns a new instance of joined string for this query.
     * @param field Field with values we wish to join
     */
    public synchronized String getJoinedValues(Intention.Field field)
    {
        ArrayList<String> values = getValues(field);
        if (values == null || values.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        for (String value: values) {
            if (!value.isEmpty()) {
                sb.append(value + " ");
            }
        }

        String result = sb.toString().trim();
        if (result.isEmpty()) {
            result = null;
        }
        return result;
    }

    /**
     * An element is null for any name Intention.Function.get does not know. Parsing and the
     * setters reject such names.
     */
    public synchronized ArrayList<Intention.Function> getFunctions() {
        ArrayList<String> values = getValues(Intention.Field.FUNCTION);
        if (values == null) {
            return null;
        } else {
            ArrayList<Intention.Function> functions = new ArrayList<Intention.Function>();
            for (String value : values) {
                functions.add(Intention.Function.get(value));
            }

            return functions;
        }
    }

    /**
     * Get vendor name
     */
    public String getVendor()
    {
        return getFieldValue(Intention.Field.VENDOR);
    }

    public String getVersion()
    {
        return getFieldValue(Intention.Field.VERSION);
    }

    public String getLanguage()
    {
        return getFieldValue(Intention.Field.LANGUAGE);
    }

    public String getDomain()
    {
        return getFieldValue(Intention.Field.DOMAIN);
    }

    public String getText()
    {
        return getFieldValue(Intention.Field.TEXT);
    }

    // helper private method
    private synchronized String getFieldValue(Intention.Field field)
    {
        ArrayList<String> values = getValues(field);
        if(values == null || values.isEmpty()) {
            return null;
        }
        return values.get(0);
    }

    /**
     * Raw JSON this intention was parsed from
     * @return current json string of intention data
     */
    public synchronized String getRawJson()
    {
        return rawJson;
    }

    /**
     * Fetch original sentence (text field) which was used during deduction of this result object
     * @return Sentence
     */
    public synchronized String getSentence()
    {
        return sentence;
    }

    /* Remove field entity from fieldValues */
    public synchronized boolean removeField(Intention.Field field)
    {
        return fieldValues.remove(field) != null;
    }

    // true if the given field is the only one besides the descriptive fields
    public synchronized boolean hasOnlyField(Intention.Field field) {
        boolean ret = false;
        for (Intention.Field fd: fieldValues.keySet()) {
            switch (fd) {
                case LANGUAGE:
                case DOMAIN:
                case TEXT:
                case VERSION:
                case DURATION:
                case FUNCTION:
                case VENDOR: {
                    continue;
                }
                default: {
                    if (fd == field) {
                        ret = true;
                        continue;
                    }

                    return false;
                }
            }
        }

        return ret;
    }

    /**
     * Checks if the IntentionData has certain field.
     * @param field type of field
     * @return true if field is present and non empty
     */
    public synchronized boolean hasValue(Intention.Field field)
    {
        ArrayList<String> values = getValues(field);
        return values != null && !values.isEmpty() && !values.get(0).isEmpty();
    }

    /**
     * Checks if the IntentionData has certain field's value.
     * @param field type of field
     * @param value "what" to search for in that field
     * @return true if value in field is present
     */

    public synchronized boolean containsValue(Intention.Field field, String value)
    {
        ArrayList<String> values = getValues(field);
        if(values == null) {
            return false;
        } else {
            return values.contains(value);
        }
    }

    /**
     * Search if there is any item in the specific field contains substring searchString.
     * @param field items in which field to be searched
     * @param searchString substring to find
     * @return true if there is any item in the specific field contains substring searchString.
     */
    public synchronized boolean hasValueContaining(Intention.Field field, String searchString) {
        ArrayList<String> values = getValues(field);
        if (values != null) {
            for (String value : values) {
                if (value.contains(searchString)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasFunction(Intention.Function function) {
        if (function == null) return false;
        return containsValue(Intention.Field.FUNCTION, function.getName());
    }

    /**
     * Throws NullPointerException if setFactories was never called.
     */
    public static IntentionData fromIntention(Intention intention) {
        return intentionLookup.get(intention);
    }

    public static Intention toIntention(IntentionData intentionData) {
        return intentionData != null ? intentionFactory.create(intentionData) : null;
    }

    /**
     * Use this function to set content of this IntentionData to other IntentionData
     * @param other IntentionData whose content you want to be transfereed to this IntentionData
     * @return This intent
     */
    public IntentionData copyFrom(IntentionData other)
    {
        if (other != null) {
            String otherSentence;
            String otherRawJson;
            Map<Intention.Field, ArrayList<String>> otherValues = new HashMap<Intention.Field, ArrayList<String>>();
            synchronized (other) {
                otherSentence = other.sentence;
                otherRawJson = other.rawJson;

                for (Map.Entry<Intention.Field, ArrayList<String>> entry: other.fieldValues.entrySet()) {
                    ArrayList<String> fields = new ArrayList<String>(entry.getValue());

                    otherValues.put(entry.getKey(), fields);
                }
            }
            synchronized (this) {
                if (otherSentence != null) {
                    sentence = new String(otherSentence);
                }

                if (otherRawJson != null) {
                    rawJson = new String(otherRawJson);
                }

                fieldValues.clear();
                fieldValues.putAll(otherValues);
            }
        }

        return this;
    }

    public synchronized void logIntention() {
        // Produces one line per field, for example    text: "a","b".
        if (!NlpImpl.isDebuggable()) {
            return;
        }
        Log2.info("here_nlp", "Intention::");
        StringBuilder logLine;
        int counter = 0;
        for(Map.Entry<Intention.Field,ArrayList<String>> entry :fieldValues.entrySet()) {
            logLine = new StringBuilder();
            counter = 0;
            logLine.append("    " + entry.getKey().getName() + ": ");

            for(String val:entry.getValue()) {
                logLine.append("\"" + val + "\"");
                if (++counter < entry.getValue().size()) {
                    logLine.append(",");
                }
            }
            Log2.info("here_nlp", logLine.toString());
        }

    }

    // helper private method for compare operator
    private boolean sameValues(ArrayList<String> s1, ArrayList<String> s2)
    {
        boolean found = false;

        if (s1 == s2 && s2 == null) {
            return true;
        }

        if (s1 == null || s2 == null) {
            return false;
        }
        // same size

        if (s1.size() != s2.size()) {
            return false;
        }
        // same elements in s1 as in s2

        ArrayList<String> remaining = new ArrayList<String>(s2);
        for (String s1elem : s1)
        {
            found = remaining.remove(s1elem); // each element of s2 can be matched only once
            if (!found) {

                return false;
            }
        }

        return true;
    }

    /**
     * For internal use: compares the values of one field with those of another IntentionData
     */
    private boolean sameFieldValues(IntentionData other, Intention.Field key) {
        if(other == null || key == null) {
            return false;
        }
        ArrayList<String> thisValues = getValues(key);
        ArrayList<String> otherValues = other.getValues(key);

        return sameValues(thisValues,otherValues);
    }

    @Override
    /**
     * Compares field values with another IntentionData or Intention
     * @param other Other Response object with which we want to compare ourselves
     * @return Returns true if both items are equivalent
     */
    public boolean equals(Object other) {

        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }

        IntentionData nr;
        if (getClass() == other.getClass()) {
            nr = (IntentionData)other;
        }
        else if (Intention.class == other.getClass()) {
            nr = fromIntention((Intention)other);
        } else {
            return false;
        }

        // compare a private copy so that only one monitor is held at a time
        IntentionData mine = new IntentionData(this);
        // needs to have same number of fields
        if (mine.fieldCount() != nr.fieldCount()) {
            return false;    // fields different
        }
        // for each field in this
        for (Intention.Field key : mine.fieldValues.keySet()) {
            // if doesn't find this field in nr, then not same
            if (!mine.sameFieldValues(nr,key)) {
                return false;    // field values different
            }
        }

        return true;    // if made it this far, all fields have values which are same
    }

    public synchronized String toString() {
        return fieldValues.toString();
    }

    @Override
    public synchronized int hashCode() {
        int hash = 1;

        // Each field name and its values are folded in with factor 31.

        for (Intention.Field key : fieldValues.keySet()) {
            int temp = key.getName().hashCode();

            hash = hash * 31 + temp;

            ArrayList<String> values = getValues(key);
            for (String value : (values == null) ? new ArrayList<String>() : values) {
                temp = value.hashCode();

                hash = hash * 31 + temp;
            }
        }

        return hash;
    }

    /**
     * Counts keys, including fields whose list is empty.
     */
    public synchronized int fieldCount() {
        return fieldValues.size();
    }

    /**
     * The live key set of the map.
     */
    public synchronized Set<Intention.Field> getFieldKeys() {
        return this.fieldValues.keySet();
    }

    /**
     * Set status item value in a way that existing key will be overwritten. Semantic opposite to add method.
     * @param field Key of the item we wish to be overwritten with the set function.
     * @param value the value to be set
     * @return true if the value was set successfully, otherwise false.
     */
    public synchronized boolean setValue(Intention.Field field, String value)
    {
        if (!NlpUtils.isNonEmpty(value)) {
            return false;
        }

        // when the enum conversion returns null, skip and do not save the wrong value
        if (field == Intention.Field.FUNCTION &&
                Intention.Function.get(value) == null) {
            Log2.warning("here_nlp", String.format("%s is not be defined in Function enum", value));
            return false;
        }

        // We will put this into String list and pass this list as value
        // We want to keep in the map as many values as each field may have
        ArrayList<String> newValues = new ArrayList<String>();
        newValues.add(value);
        // remove existing entry for the same field
        fieldValues.remove(field);
        // add new entry
        fieldValues.put(field, newValues);
        // setValue API don't check the value is existing and won't return fail
        return true;
    }

    /**
     * Add new item to status vector. If the item exist, new one will be added to the same status item.
     * @param field Key of vector where we want to add the value.
     * @param value Value to be added.
     */
    public synchronized boolean addValue(Intention.Field field, String value)
    {
        if (value == null || value.isEmpty()) {
            return false;
        }

        // when the enum conversion returns null, skip and do not save the wrong value
        if (field == Intention.Field.FUNCTION &&
                Intention.Function.get(value) == null) {
            Log2.warning("here_nlp", String.format("%s is not be defined in Function enum", value));
            return false;
        }

        // first lets check if such item exist.
        ArrayList<String> fields = getValues(field);

        // No such value, lets create new one.
        if (fields == null) {
            fields = new ArrayList<String>();
            fieldValues.put(field, fields);
        }

        // Lets add new value
        return fields.add(value);
    }

    public boolean addEnumValue(Intention.Field field, Intention.Value enumValue)
    {
        return addValue(field, enumValue.getName());
    }

    /**
     * Checks if the IntentionData has certain field's enum value.
     * @param field type of field
     * @param enumValue enm Intention.Value to search for in that field
     * @return true if enumValue  in field is present
     */

    public boolean hasEnumValue(Intention.Field field, Intention.Value enumValue)
    {
        if(enumValue == null)
            return false;

        return containsValue(field, enumValue.getName());
    }

    /**
     * Add values to the given field. Existing values of the field are kept
     * and the new ones are appended; otherwise the list is stored as is.
     * @param field Key of the new vector
     * @param args values to be added
     * @return true if function succeeded, otherwise false.
     */
    public synchronized boolean addValues(Intention.Field field, ArrayList<String> args)
    {
        if (args == null || args.isEmpty())
        {
            return false;
        }

        // when the enum conversion returns null, skip and do not save the wrong value
        if (field == Intention.Field.FUNCTION) {
            for (String value: args) {
                if (Intention.Function.get(value) == null) {
                    Log2.warning("here_nlp", String.format("%s is not be defined in Function enum", value));
                    return false;
                }
            }
        }

        ArrayList<String> fields = getValues(field);

        // If the field was not in fieldValues before we simply add its vector as is
        // but if it was we need to use add in order to properly append values.
        if (fields != null) {
            return fields.addAll(args);
        }
        else
        {
            fieldValues.put(field, args);
            return true;
        }
    }

    /**
     * Remove all field values and then store new function
     * @param function the only function to be stored
     */
    public synchronized boolean setFunction(Intention.Function function)
    {
        ArrayList<String> field = getValues(Intention.Field.FUNCTION);
        if (field == null) {
            field = new ArrayList<String>();
            field.add(function.getName());
            setValues(Intention.Field.FUNCTION, field);
        } else {
            field.clear();
            field.add(function.getName());
        }
        return true;
    }

    /**
     * Set the status vector to the given field overwriting the existing one (if
     * the field exists).
     * @param field Key of the vector
     * @param values all values to be set
     * @return true if function succeeded, otherwise false.
     */
    public synchronized boolean setValues(Intention.Field field, ArrayList<String> values)
    {
        if (values == null)
        {
            return false;
        }

        // when the enum conversion returns null, skip and do not save the wrong value
        if (field == Intention.Field.FUNCTION) {
            for (String value: values) {
                if (Intention.Function.get(value) == null) {
                    Log2.warning("here_nlp", String.format("%s is not be defined in Function enum", value));
                    return false;
                }
            }
        }

        // remove existing field if exists
        fieldValues.remove(field);

        // and add the new vector
        fieldValues.put(field, values);
        return true;
    }

    /**
     * Replace function with proper excuse. If it is better not to take other action then
     * this function will replace the function field of value vector.
     * @param oldFunction Function to be replaced
     * @param newFunction Replacement function. If null function_field will be removed from values vector
     * @return true if function succeeded, otherwise false.
     */
    public synchronized boolean replaceFunction(Intention.Function oldFunction, Intention.Function newFunction)
    {
        ArrayList<String> functions = getValues(Intention.Field.FUNCTION);

        if (functions != null && functions.contains(oldFunction.getName()))
        {
            int funcIdx = functions.indexOf(oldFunction.getName());

            if (newFunction == null) {
                functions.remove(funcIdx);
            } else {
                functions.set(funcIdx, newFunction.getName());
            }

            return true;
        }

        return false;
    }


    /**
     * Replace enum value in field. The same as replaceFunction() but for any enum and its field.
     * @param field Field to be replaced
     * @param oldEnumValue Value to be replaced
     * @param newValueString new string to be stored. If null the old one will be removed from status
     * @return true if function succeeded, otherwise false.
     */
    public synchronized boolean  replaceEnumValue(Intention.Field field, Intention.Value oldEnumValue, String newValueString)
    {
        ArrayList<String> fieldVector = getValues(field);

        // return without acting if there is nothing to be replaced
        if (fieldVector == null || !fieldVector.contains(oldEnumValue.getName()))
        {
            return false;
        }

        if (field == Intention.Field.FUNCTION &&
                Intention.Function.get(newValueString) == null) {
            Log2.warning("here_nlp", String.format("%s is not be defined in Function enum", newValueString));
            return false;
        }

        int index = fieldVector.indexOf(oldEnumValue.getName());

        // If there is a replacement, set it.
        if (newValueString != null && !newValueString.isEmpty()) {
            fieldVector.set(index, newValueString);
        } else {
            fieldVector.remove(index);
        }

        return true;
    }

    /**
     * Move the status entry from old key field to new key field.
     * Entry from the field oldField will be removed.
     * @param oldField field whose values are moved
     * @param newField field that receives the values, replacing its existing ones
     * @return true if function succeeded, otherwise false.
     */
    public synchronized boolean moveField(Intention.Field oldField, Intention.Field newField)
    {
        ArrayList<String> oldSubFields = null;

        // lets get old values
        if (oldField == null || newField == null
                || (oldSubFields = getValues(oldField)) == null || oldSubFields.isEmpty())
        {
            return false;
        }

        // when the enum conversion returns null, skip and do not save the wrong value
        if ( newField == Intention.Field.FUNCTION) {
            for (String value: oldSubFields) {
                if (Intention.Function.get(value) == null) {
                    Log2.warning("here_nlp", String.format("%s is not be defined in Function enum", value));
                    return false;
                }
            }
        }

        // remove existing target field
        removeField(newField);
        // remove old field
        removeField(oldField);
        // add new entry
        fieldValues.put(newField, oldSubFields);
        return true;
    }
}
