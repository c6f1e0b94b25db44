/*
 * Holds the top-level list of bean definitions and finds beans by id, remembering each hit in a
 * map so repeated lookups skip the linear scan. The entry bean is the explicit entryBean attribute
 * or, failing that, the id of the last listed bean.
 */
package com.raltalor.purple.android.commons.bundle.bean.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Beans {

    @ElementList(entry = "bean", inline = true, required = false)
    private List<Bean> mBeans;

    @Attribute(name = "entryBean", required = false)
    private String mEntryBean;

    private final Map<String, Bean> mBeanCache = new HashMap<String, Bean>();

    /**
     * A null id returns null, and an id with no match is not cached, so it rescans on every call.
     * With duplicate ids the first listed bean wins and stays cached.
     */
    public Bean getBean(String id) {
        if (id != null && !mBeanCache.containsKey(id)) {
            for (Bean bean : mBeans) {
                if (id.equals(bean.getId())) {
                    mBeanCache.put(id, bean);
                    break;
                }
            }

        }
        return mBeanCache.get(id);
    }

    public Bean getBeanAt(int index) {
        return mBeans.get(index);
    }

    public int getBeanCount() {
        return mBeans.size();
    }

    public String getEntryBean() {
        if (mEntryBean != null) {
            return mEntryBean;
        }
        final Bean lastBean = getLastBean();
        if (lastBean != null) {
            return lastBean.getId();
        }
        return null;
    }

    public Bean getLastBean() {
        if (mBeans == null || mBeans.isEmpty()) {
            return null;
        }
        return mBeans.get(mBeans.size() - 1);
    }

    public void setBeans(List<Bean> beans) {
        mBeans = beans;
    }

    public void setEntryBean(String entryBean) {
        mEntryBean = entryBean;
    }

}
