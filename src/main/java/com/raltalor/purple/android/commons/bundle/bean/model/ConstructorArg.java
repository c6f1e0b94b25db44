/*
 * Describes one constructor argument of a bean: a literal value, a ref to another bean by id, one
 * inline bean, or an array of beans, with an optional type string. Each convenience constructor
 * fills one form; lists are copied in and handed out read-only.
 */
package com.raltalor.purple.android.commons.bundle.bean.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ConstructorArg implements Serializable {

    @Attribute(name = "type", required = false)
    private String mType;

    @Attribute(name = "value", required = false)
    private String mValue;

    @Attribute(name = "ref", required = false)
    private String mRef;

    /**
     * Not inline: the beans sit inside a wrapping array element, as <array><bean .../></array>.
     */
    @ElementList(inline = false, entry = "bean", name = "array", required = false)
    private List<Bean> mArray = new ArrayList<Bean>();

    @Element(name = "bean", required = false)
    private Bean mBean;

    public ConstructorArg() {

    }

    /**
     * Marks the argument as a plain string literal by setting type to "string".
     */
    public ConstructorArg(String value) {
        mType = "string";
        mValue = value;
    }

    public ConstructorArg(Bean bean) {
        mType = "bean";
        mBean = bean;
    }

    /**
     * Leaves type null, unlike the other two constructors; the list is copied and must not be
     * null.
     */
    public ConstructorArg(List<Bean> array) {
        mArray = new ArrayList<Bean>(array);
    }

    public List<Bean> getArray() {
        return Collections.unmodifiableList(mArray);
    }

    public Bean getBean() {
        return mBean;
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
        return String.format("ConstructorArg[type=%s, value=%s, ref=%s, array=%s, bean=%s]", mType, mValue, mRef, mArray, mBean);
    }
}
