package org.ksoap2.serialization;

/** Stand-in for ksoap2-android's PropertyInfo (not served here): a property's name, type and value. */
public class PropertyInfo {
    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> INTEGER_CLASS = Integer.class;

    /**
     * No namespace or setters, unlike ksoap2's PropertyInfo.
     */
    public String name;
    public Object type;
    public Object value;
}
