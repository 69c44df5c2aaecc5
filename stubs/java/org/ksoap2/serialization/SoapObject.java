// Stand-in for the SOAP client library's SoapObject: an element with named properties in order
// (strings, or SoapObjects for nested elements).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String> names = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(String name, Object value) {
        names.add(name);
        mValues.add(value);
    }

    public Object getProperty(int index) {
        return mValues.get(index);
    }

    public int getPropertyCount() {
        return mValues.size();
    }

    public String getPropertyAsString(String name) {
        int i = names.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return String.valueOf(mValues.get(i));
    }

    public String getPropertySafelyAsString(String name) {
        int i = names.indexOf(name);
        // A property that is present but holds null gives "null" here, unlike ksoap2, which gives
        // "" just as for a missing name.
        return i < 0 ? "" : String.valueOf(mValues.get(i));
    }
}
