/*
 * Models one named property of a bean, read from XML by Simple. The value can be a literal value
 * attribute, a ref to another bean id, a nested bean, an array of beans, or a map of string keys
 * to beans, with a free-form type string alongside. Collections are copied when set and returned
 * as read-only views.
 */
package com.raltalor.purple.android.commons.bundle.bean.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Property implements Serializable {

    @ElementList(inline = false, entry = "bean", name = "array", required = false)
    private List<Bean> mArray = new ArrayList<Bean>();

    @Element(name = "bean", required = false)
    private Bean mBean;

    /**
     * Expects <map><entry key="k"><bean .../></entry></map>: the key is an attribute of each entry
     * and each value is parsed as a Bean.
     */
    @ElementMap(attribute = true, valueType = Bean.class, entry = "entry", key = "key", name = "map", required = false)
    private Map<String, Bean> mMap = new HashMap<String, Bean>();

    /**
     * The only required attribute in this model; a property element without name fails to
     * deserialize.
     */
    @Attribute(name = "name")
    private String mName;

    @Attribute(name = "value", required = false)
    private String mValue;

    @Attribute(name = "ref", required = false)
    private String mRef;

    @Attribute(name = "type", required = false)
    private String mType;

    public Property() {

    }

    /**
     * Shortcut for a literal property, tagging its type as "string".
     */
    public Property(final String name, final String valueAttribute) {
        mName = name;
        mValue = valueAttribute;
        mType = "string";
    }

    public List<Bean> getArray() {
        return Collections.unmodifiableList(mArray);
    }

    public Bean getBean() {
        return mBean;
    }

    public Map<String, Bean> getMap() {
        return Collections.unmodifiableMap(mMap);
    }

    public String getName() {
        return mName;
    }

    public String getRef() {
        return mRef;
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    public void setArray(List<Bean> array) {
        mArray = new ArrayList<Bean>(array);
    }

    public void setBean(Bean bean) {
        mBean = bean;
    }

    /**
     * Copies into a new HashMap, so any entry order from the caller is not kept, and a null map
     * throws NullPointerException.
     */
    public void setMap(Map<String, Bean> map) {
        mMap = new HashMap<String, Bean>(map);
    }

    public void setName(String name) {
        mName = name;
    }

    public void setRef(String ref) {
        mRef = ref;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setValue(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        // Formats with a fixed English locale regardless of the device setting.
        return String.format(Locale.ENGLISH, "Property{mName='%s', mType='%s', mValue='%s', mRef='%s', mArray=%s, mBean=%s, mMap=%s}", mName, mType, mValue, mRef, mArray, mBean, mMap);
    }
}
