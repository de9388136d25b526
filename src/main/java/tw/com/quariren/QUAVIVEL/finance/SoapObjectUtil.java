/*
 * Builds an object of a given class from a ksoap2 SoapObject by reflection. Each declared field
 * with a public setter of the matching name is filled from the property named after the field,
 * with its first letter capitalized. String, boolean, int and float fields get the property's
 * string form, converted as needed; other types get the raw property. Checked reflection failures
 * are printed, and the method returns whatever it built, or null.
 */
package tw.com.quariren.QUAVIVEL.finance;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.ksoap2.serialization.SoapObject;

public class SoapObjectUtil {
    private final static String EMPTY_STRING = "";

    /**
     * Matches by name alone, so a setter with another parameter type passes here and then fails in
     * getMethod, which is caught below.
     */
    private static boolean hasMethod(String methodName, Method[] allMethods) {
        boolean hasMethod = false;
        for (Method method : allMethods) {
            if (methodName.equals(method.getName())) {
                hasMethod = true;
                break;
            }
        }
        return hasMethod;
    }

    public static <T> T soapToPojo(final Class<T> tClass, SoapObject soapObject) {
        T t = null;
        try {
            Field[] fields = tClass.getDeclaredFields();

            // Needs an accessible no-argument constructor; otherwise the exception is caught and
            // null is returned.
            t = tClass.newInstance();

            String methodName;
            String fieldName;

            Method[] allMethods = tClass.getMethods();

            for (Field field : fields) {
                fieldName = field.getName();
                // For a field cardNo this gives the setter setCardNo and the property name CardNo.
                methodName = "set" +
                        field.getName().substring(0, 1).toUpperCase() +
                        field.getName().substring(1);
                fieldName = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
                if( hasMethod(methodName, allMethods)) {
                    // True for String and for its supertypes, such as Object or CharSequence, so
                    // those fields also get the string form.
                    if (field.getType().isInstance(EMPTY_STRING)) {
                        tClass.getMethod(methodName, field.getType()).invoke(t, soapObject.getPropertyAsString(fieldName));
                    } else if ("boolean".equalsIgnoreCase(field.getType().getName())) {
                        tClass.getMethod(methodName, field.getType()).invoke(t, Boolean.parseBoolean(soapObject.getPropertyAsString(fieldName)));
                    } else if ("int".equalsIgnoreCase(field.getType().getName())) {
                        // Only primitive type names match, so an Integer field falls to the last
                        // branch. A non-numeric value throws NumberFormatException, which is not
                        // caught here.
                        tClass.getMethod(methodName, field.getType()).invoke(t, Integer.parseInt(soapObject.getPropertyAsString(fieldName)));
                    } else if ("float".equalsIgnoreCase(field.getType().getName())) {
                        tClass.getMethod(methodName, field.getType()).invoke(t, Float.parseFloat(soapObject.getPropertyAsString(fieldName)));
                    } else {
                        tClass.getMethod(methodName, field.getType()).invoke(t, soapObject.getProperty(fieldName));
                    }
                }

            }
        } catch (IllegalAccessException ie) {
            ie.printStackTrace();
        } catch (NoSuchMethodException ne) {
            ne.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        } catch (InstantiationException ise) {
            ise.printStackTrace();
        }
        return t;
    }
}
