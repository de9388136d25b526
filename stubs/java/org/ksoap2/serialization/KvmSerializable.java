package org.ksoap2.serialization;

import java.util.Hashtable;

/** Stand-in for ksoap2-android's KvmSerializable (not served here): an object seen as indexed SOAP properties. */
public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    @SuppressWarnings("rawtypes")
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
