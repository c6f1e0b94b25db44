/*
 * Holds one bean definition read from XML by Simple: an id and class name given as attributes, or
 * a refid naming another bean, plus nested property and constructor-arg child elements. Lists are
 * copied when set and handed out read-only, so callers can only change them by passing a whole new
 * list to a setter.
 */
package com.raltalor.purple.android.commons.bundle.bean.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Non-strict root lets the reader skip XML elements and attributes that have no matching field
 * instead of failing.
 */
@Root(strict = false)
public class Bean implements Serializable {

    /**
     * Inline list: property elements sit directly under the bean element with no wrapping element.
     */
    @ElementList(entry = "property", inline = true, required = false)
    private List<Property> mProperties = new ArrayList<Property>();

    @ElementList(entry = "constructor-arg", inline = true, required = false)
    private List<ConstructorArg> mConstructorArgs = new ArrayList<ConstructorArg>();

    @Attribute(name = "refid", required = false)
    private String mReferencedBeanId;

    @Attribute(name = "id", required = false)
    private String mId;

    @Attribute(name = "class", required = false)
    private String mBeanClass;

    public Bean() {

    }

    public Bean(String id, String beanClass) {
        mId = id;
        mBeanClass = beanClass;
    }

    /**
     * Builds a reference-only bean; id and class stay null.
     */
    public Bean(String referencedBeanId) {
        mReferencedBeanId = referencedBeanId;
    }

    public String getBeanClass() {
        return mBeanClass;
    }

    /**
     * Read-only view over the current list; a view taken before setConstructorArgs keeps showing
     * the old list, because the setter swaps in a new list object.
     */
    public List<ConstructorArg> getConstructorArgs() {
        return Collections.unmodifiableList(mConstructorArgs);
    }

    public String getId() {
        return mId;
    }

    public List<Property> getProperties() {
        return Collections.unmodifiableList(mProperties);
    }

    public String getReferencedBeanId() {
        return mReferencedBeanId;
    }

    public void setBeanClass(String beanClass) {
        mBeanClass = beanClass;
    }

    /**
     * Copies the argument, so later changes to the caller's list do not reach the bean; a null
     * list throws NullPointerException.
     */
    public void setConstructorArgs(List<ConstructorArg> constructorArgs) {
        this.mConstructorArgs = new ArrayList<ConstructorArg>(constructorArgs);
    }

    public void setId(String id) {
        mId = id;
    }

    public void setProperties(List<Property> properties) {
        this.mProperties = new ArrayList<Property>(properties);
    }

    public void setReferencedBeanId(String referencedBeanId) {
        mReferencedBeanId = referencedBeanId;
    }

    @Override
    public String toString() {
        return String.format("Bean[id=%s, beanClass=%s, properties=%s, constructorArgs=%s, referencedBeanId=%s]", mId, mBeanClass, mProperties, mConstructorArgs, mReferencedBeanId);
    }

}
