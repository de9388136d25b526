package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ksoap2-android's SoapObject (not served here): an element of a SOAP message, its
 * namespace and name and its named properties in order (strings, or nested SoapObjects).
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.value = value;
        properties.add(info);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    public boolean hasProperty(String name) {
        return properties.stream().anyMatch(p -> p.name.equals(name));
    }

    /** The first property of that name; a missing one is an error. */
    public Object getProperty(String name) {
        for (PropertyInfo p : properties) {
            if (p.name.equals(name)) {
                return p.value;
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    /** An empty element reads as empty text. */
    @Override
    public String toString() {
        // ksoap2 prints name{prop=value; ...}; this stub prints empty text with no properties and
        // Object's class and hash code otherwise.
        return properties.isEmpty() ? "" : super.toString();
    }
}
