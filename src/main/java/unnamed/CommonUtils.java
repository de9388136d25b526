/*
 * Stateless static helpers for building PDF objects, registering tag handlers and factories in
 * maps, mixing integer hashes, and assembling strings and dialog builders. Helpers that take a
 * StringBuilder append to the caller's builder and return its whole contents, so earlier text
 * stays in the result.
 */
package unnamed;

import android.app.AlertDialog;
import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonElement;
import com.itextpdf.text.pdf.ByteBuffer;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.ConnectionSpec;

import tw.com.quariren.QUAVIVEL.om.BusLocationParcelable;

public abstract class CommonUtils {

    /**
     * The array is stored under name, replacing any earlier entry for that name.
     */
    public static void putFloatArray(float[] values, PdfDictionary dictionary, PdfName name) {
        PdfArray array = new PdfArray(values);
        dictionary.put(name, array);
    }

    /**
     * Multiplication happens before the truncating division: (7, 3, 2, 1) gives 21 / 2 = 10, plus
     * 1 is 11; start * ratio can overflow int first.
     */
    public static int scaleAndOffset(int start, int ratio, int base, int offset) {
        return start * ratio / base + offset;
    }

    public static void putTagHandler(HashMap map, ProtoTag key) {
        map.put(key, new TagHandler(13));
    }

    public static void putTagFactoryTwenty(HashMap map, ProtoTag key) {
        map.put(key, new TagFactory(20));
    }

    public static int combineHash(int a, int b, int c, int d) {
        int sum = a + b + c;
        return HashMath.mix(sum, d);
    }

    /**
     * Rotates the wrapped sum left by shift bits, then adds constant: sum 1 with shift 4 gives 16
     * + constant. Java masks shift counts to five bits, so a shift of 0 or 32 leaves the sum
     * unrotated.
     */
    public static int rotateHash(int a, int b, int c, int shift, int constant) {
        int sum = a + b + c;
        return ((sum >>> (32 - shift)) | (sum << shift)) + constant;
    }

    public static ProtoTag createFromString(String s) {
        return new ProtoTag(s).intern();
    }

    /**
     * The item goes into the list, and a fresh empty group is returned for the caller to fill
     * next.
     */
    public static ElementGroup addAndReturnNew(ArrayList list, ElementGroup item) {
        list.add(item);
        return new ElementGroup();
    }

    public static oh5 requireService(z52 gson, Class type) {
        xi5 token = new xi5<>(type);
        return gson.c(token);
    }

    public static AlertDialog.Builder setMessageAndIcon(MessageSource dialog, AlertDialog.Builder builder, int iconResId) {
        return builder.setMessage(dialog.getMessage()).setIcon(iconResId);
    }

    public static AlertDialog.Builder appendAndSetTitle(StringBuilder builder, int resId, AlertDialog.Builder builderObj) {
        builder.append(resId);
        return builderObj.setTitle(builder.toString());
    }

    public static ByteBuffer appendNameAndString(PdfName name, ByteBuffer buffer, String value) {
        byte[] nameBytes = name.getBytes();
        return buffer.append(nameBytes).append(value);
    }

    /**
     * Advances the iterator by one element and returns, without throwing, a new
     * ClassCastException; an exhausted iterator throws NoSuchElementException instead.
     */
    public static ClassCastException nextCastFailure(Iterator iterator) {
        iterator.next().getClass();
        return new ClassCastException();
    }

    /**
     * Checks through StateChecks.check that fromKey is present, then reads toKey, which may be a
     * different key; HashMap.get gives null when it is absent.
     */
    public static Object getMappedValue(HashMap map, Uri fromKey, Uri toKey) {
        StateChecks.check(map.containsKey(fromKey));
        return map.get(toKey);
    }

    /**
     * The int goes between target and separator: (5, "id=", ";") gives "id=5;".
     */
    public static String concatWithInt(int sourceValue, String target, String separator) {
        return new StringBuilder(target).append(sourceValue).append(separator).toString();
    }

    /**
     * Hex is lowercase with no prefix: 255 appends "ff", and -1 appends "ffffffff" as two's
     * complement.
     */
    public static String appendHex(int value, StringBuilder builder) {
        builder.append(Integer.toHexString(value));
        return builder.toString();
    }

    public static String concatLong(long value, String target) {
        return new StringBuilder(target).append(value).toString();
    }

    public static String appendSubstring(String sourceString, int startIndex, StringBuilder builder) {
        String substring = sourceString.substring(startIndex);
        builder.append(substring);
        return builder.toString();
    }

    public static String concatFragment(String sourceValue, androidx.fragment.app.o fragment, String tag) {
        return new StringBuilder(sourceValue).append(fragment).append(tag).toString();
    }

    /**
     * getAsJsonObject throws when json is not an object, and a missing key makes get return null,
     * so getAsString then throws NullPointerException.
     */
    public static String getJsonString(String key, JsonElement json) {
        return json.getAsJsonObject().get(key).getAsString();
    }

    public static String concatThree(String sourceValue, String separator, String suffix) {
        return new StringBuilder(sourceValue).append(separator).append(suffix).toString();
    }

    public static String appendLongAndString(StringBuilder builder, long value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        String result = builder.toString();
        return result;
    }

    public static String appendStringAndInt(StringBuilder builder, String value, int suffix) {
        builder.append(value);
        builder.append(suffix);
        String result = builder.toString();
        return result;
    }

    public static String appendThreeStrings(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        String result = builder.toString();
        return result;
    }

    /**
     * Appends latitude, the separator, then longitude to the caller's builder.
     */
    public static String appendLocation(BusLocationParcelable location, StringBuilder builder, String separator) {
        builder.append(location.getLat());

        builder.append(separator);

        builder.append(location.getLng());

        String result = builder.toString();
        return result;
    }

    /**
     * Returns a mutable ArrayList holding the one spec, so callers may add more.
     */
    public static ArrayList singletonList(ConnectionSpec spec) {
        ArrayList list = new ArrayList();
        list.add(spec);
        return list;
    }

    /**
     * The prefix argument is appended after the substring; an end beyond the length or a start
     * after end throws StringIndexOutOfBoundsException.
     */
    public static void appendSubstringRange(int start, int end, String source, String prefix, StringBuilder builder) {
        String substring = source.substring(start, end);
        builder.append(substring);
        builder.append(prefix);
    }

    public static void addPair(ElementGroup collection, GroupElement first, ElementKey mid, ElementValue last, ElementContext suffix) {
        collection.add(first);
        collection.add(MultiTypeFactory.newConfig(mid, last, suffix));
    }

    /**
     * Logs under target as the tag; the text is message followed by tag.
     */
    public static void logWarning(String message, String tag, String target) {
        StringBuilder builder = new StringBuilder(message).append(tag);
        String msg = builder.toString();
        Log.w(target, msg);
    }

    public static void putTagFactorySeventeen(HashMap map, ProtoTag key) {
        map.put(key, new TagFactory(17));
    }
}
