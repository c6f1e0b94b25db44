/*
 * Builds and wires objects from parsed bean definitions, in the style of a small
 * dependency-injection container. A bean is resolved by getBeanInstance or getReferencedInstance,
 * which reuse a cached instance when one exists and otherwise load the class, pick a constructor
 * from the resolved constructor arguments and apply each property through its setter. Property and
 * argument values may be literal strings converted by a type name, references to other beans by
 * id, nested beans, lists, maps or arrays, and resolving them recurses back into getBeanInstance.
 * The caches are plain fields with no locking, and the definitions searched by id come from the
 * registry and the bean cache.
 */
package com.raltalor.purple.android.commons.bundle.bean;

import beanutils.BeanCache;
import beanutils.BeanPropertyAccessor;
import beanutils.BeansRegistry;
import beanutils.ClassCache;
import beanutils.InstanceCache;
import beanutils.PropertyIntrospector;

import converter.ValueConverter;

import util.TintUtils;

import content.ContentProvider;

import android.graphics.Rect;
import android.net.Uri;

import com.madrobot.beans.IntrospectionException;
import com.raltalor.purple.android.commons.bundle.bean.model.Bean;
import com.raltalor.purple.android.commons.bundle.bean.model.Beans;
import com.raltalor.purple.android.commons.bundle.bean.model.ConstructorArg;
import com.raltalor.purple.android.commons.bundle.bean.model.Property;

import de.lanlalio.purplekit.PKObject;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PKBeanFactory {

    private static final Logger logger = LoggerFactory.getLogger(PKBeanFactory.class);

    private final BeansXmlParser xmlParser;

    private final ContentProvider context;

    private final PropertyIntrospector introspector;

    /**
     * Maps a class name to its loaded Class; names that fail to load are not stored, so each later
     * lookup tries again.
     */
    private final ClassCache classCache;

    /**
     * Maps a bean id, or the referenced id of an inheriting bean, to the object already built for
     * it, so each id yields one shared instance.
     */
    private final InstanceCache instanceCache;

    /**
     * Maps a bean id to its definition; filled by getBeanInstance and read first by findBeanById.
     */
    private final BeanCache beanCache;

    /**
     * Holds the bean sets that findBeanById searches, in order, when an id is not in the bean
     * cache.
     */
    private final BeansRegistry beansRegistry;

    public PKBeanFactory(final ContentProvider context, final BeansXmlParser xmlParser) {
        this.xmlParser = xmlParser;
        this.context = context;
        this.introspector = new PropertyIntrospector();
        this.classCache = new ClassCache();
        this.instanceCache = new InstanceCache();
        this.beanCache = new BeanCache();
        this.beansRegistry = new BeansRegistry();
    }

    private void applyProperties(final Bean curBean, final Object o) {
        if (curBean.getProperties() != null) {
            // A property without a name is skipped with a warning; any exception while setting one
            // is caught here, so the remaining properties are still applied.
            for (Property p : curBean.getProperties()) {
                if (p.getName() == null) {
                    logger.warn("encountered property without name - check your xml... [property={}]", p);
                    continue;
                }
                try {
                    this.setProperty(p, o);
                } catch (Exception e) {
                }
            }
        }
    }

    private void setProperty(Property p, Object o) throws IntrospectionException, IllegalAccessException, InvocationTargetException {
        String propName = p.getName();

        // use subbeans as objects
        if (propName != null && propName.contains(".")) {
            // For a dotted name such as "a.b.c" each part before the last is read through its
            // getter, so the value is written as getA().getB().setC(value).
            final String[] propArray = propName.split("\\.");
            for (int i1 = 0; i1 < propArray.length - 1; i1++) {
                String propName1 = propArray[i1];
                final Method m = this.introspector.getPropertyDescriptor(o.getClass(), propName1).getReadMethod();
                o = m.invoke(o);
            }
            propName = propArray[propArray.length - 1];
        }

        // Only a writable property is set; a read-only one is logged and left unchanged.
        final Method m = this.introspector.getPropertyDescriptor(o.getClass(), propName).getWriteMethod();
        if (m != null) {
            m.invoke(o, this.resolvePropertyValue(p));
        } else {
            logger.warn("no writeMethod found for property {}", p);
        }
    }

    private Object resolveConstructorArg(final ConstructorArg constructorArg) {
        final String beanRef = constructorArg.getRef();
        final List<Bean> array = constructorArg.getArray();
        final String value = constructorArg.getValue();
        final String type = constructorArg.getType();
        final Bean bean = constructorArg.getBean();

        // The first present source wins in this order: ref, value, non-empty array, nested bean;
        // an argument with none of these resolves to null.
        if (beanRef != null) {
            return getReferencedInstance(beanRef);
        } else if (value != null) {
            return convertValue(type, value);
        } else if (array != null && !array.isEmpty()) {
            return resolveArray(array);
        } else if (bean != null) {
            return getBeanInstance(bean);
        } else {
            return null;
        }

    }

    private List<Object> resolveConstructorArgs(final Bean curBean) {
        final List<Object> constructorArgs = new ArrayList<Object>(5);
        final List<ConstructorArg> args = curBean.getConstructorArgs();
        if (args != null && !args.isEmpty()) {
            for (final ConstructorArg arg : args) {
                final Object resolvedArg = resolveConstructorArg(arg);
                // Null results are left out, so the list holds only non-null values and its size
                // is the arity used to choose a constructor.
                if(resolvedArg != null){
                    constructorArgs.add(resolvedArg);
                }

            }
        }
        return constructorArgs;
    }

    private Object instantiateBean(final Bean curBean) {

        Object o = null;

        try {

            final Class<?> claz = loadClass(curBean.getBeanClass());

            if (claz != null) {
                try {

                    final List<Object> constructorArgs = resolveConstructorArgs(curBean);

                    if (!constructorArgs.isEmpty()) {
                        final Object[] arguments = constructorArgs.toArray(new Object[constructorArgs.size()]);
                        final Class<?>[] types = new Class<?>[arguments.length];
                        int i = 0;

                        // Argument types are the runtime classes of the values, so a value built
                        // as Integer only matches a parameter declared as Integer or a supertype;
                        // isAssignableFrom does not match it to an int parameter.
                        for (final Object arg : arguments) {
                            types[i] = arg.getClass();
                            i++;
                        }

                        // every matching constructor is invoked; the last match wins
                        final Constructor<?>[] constructors = claz.getConstructors();
                        for (final Constructor<?> constructor : constructors) {
                            final Class<?>[] constructorParameterTypes = constructor.getParameterTypes();
                            if (constructorParameterTypes.length != types.length) {
                                continue;
                            }
                            boolean assignable = true;
                            for (int j = 0; j < constructorParameterTypes.length; j++) {
                                if (!constructorParameterTypes[j].isAssignableFrom(types[j])) {
                                    assignable = false;
                                    break;
                                }
                            }
                            if (assignable) {
                                o = constructor.newInstance(arguments);
                            }
                        }
                    } else {
                        // create without args
                        o = claz.newInstance();
                    }
                } catch (InstantiationException e) {
                    logger.error("Error creating object for bean {}: ", curBean, e);
                } catch (InvocationTargetException e) {
                    logger.error("Error creating object for bean {}: ", curBean, e);
                } catch (IllegalAccessException e) {
                    logger.error("Error creating object for bean {}: ", curBean, e);
                }
            } else {
                logger.warn("no class for bean {} found", curBean);
            }

        } catch (final Exception ex) {
            logger.warn("error constructing object for bean {}: {}", new Object[]{
                    curBean,
                    ex.getMessage(),
                    ex
            });
        }

        return o;
    }

    /**
     * Builds a typed array whose component type is the class of the first element, for example
     * three String beans give a String[] of length 3; the caller only passes a non-empty list.
     */
    private Object[] resolveArray(final List<Bean> array) {
        final List<Object> list = new ArrayList<Object>();
        for (final Bean arrayBean : array) {
            final Object resolvedBean = getBeanInstance(arrayBean);
            list.add(resolvedBean);
        }
        Class<?> lastClazz = null;
        // Each element must have exactly the same class as the one before it; a subclass mixed
        // with its parent throws IllegalStateException.
        for (final Object o : list) {
            final Class<? extends Object> curClazz = o.getClass();

            if (lastClazz == null || lastClazz.equals(curClazz)) {
                lastClazz = curClazz;
                continue;
            }
            throw new IllegalStateException("array has to have the same types as content");
        }
        return list.toArray((Object[]) Array.newInstance(list.get(0).getClass(), list.size()));
    }

    private Object convertValue(final String type, final String value) {
        final ValueConverter converter;
        // A null type converts the value as a String; a type that neither loads as a class nor
        // names a known converter gives null.
        if (type != null) {
            converter = this.getValueConverter(type);
        } else {
            converter = new ValueConverter(String.class);
        }
        if (converter != null) {
            return converter.convert(value);
        }
        return null;
    }

    /**
     * Unlike constructor arrays, property arrays become a List; an entry that only points to
     * another bean by id is first looked up with findBeanById and then built.
     */
    private List<Object> resolveBeanList(final List<Bean> array) {
        final List<Object> result = new ArrayList<Object>(array.size());
        for (final Bean bean : array) {
            final String ref = bean.getReferencedBeanId();
            if (ref != null) {
                result.add(getBeanInstance(findBeanById(ref)));
            } else {
                result.add(getBeanInstance(bean));
            }
        }
        return result;
    }

    /**
     * Keys keep their beans' built instances; a null bean keeps its key with a null value, and the
     * HashMap does not keep the definition's order.
     */
    private Map<String, Object> resolveBeanMap(final Map<String, Bean> map) {
        final Set<Map.Entry<String, Bean>> entrySet = map.entrySet();
        final Map<String, Object> newMap = new HashMap<String, Object>(map.size());
        if (entrySet != null && !entrySet.isEmpty()) {
            for (final Map.Entry<String, Bean> entry : entrySet) {
                final String key = entry.getKey();
                final Bean oldBean = entry.getValue();
                final Object newValue;
                if (oldBean != null) {
                    newValue = getBeanInstance(oldBean);
                } else {
                    newValue = null;
                }
                newMap.put(key, newValue);
            }
        }
        return newMap;
    }

    private Object resolvePropertyValue(final Property p) {
        final String value = p.getValue();
        final String ref = p.getRef();
        final Map<String, Bean> map = p.getMap();
        final Bean bean = p.getBean();
        final List<Bean> array = p.getArray();


        // Checked in this order: value, non-empty array, ref, nested bean, non-empty map; note the
        // order differs from constructor arguments, where ref comes before value.
        if (value != null) {
            return convertPropertyValue(p);
        } else if (array != null && !array.isEmpty()) {
            return resolveBeanList(array);
        } else if (ref != null) {
            return getReferencedInstance(ref);
        } else if (bean != null) {
            return getBeanInstance(bean);
        } else if (map != null && !map.isEmpty()) {
            return resolveBeanMap(map);
        } else {
            logger.warn("property {} has no value, array, bean, map nor ref", p);
            return null;
        }
    }

    /**
     * The type name is matched case-insensitively, so "integer" selects INTEGER and "12" becomes
     * Integer 12; a missing or unknown type falls to the default branch.
     */
    private Object convertPropertyValue(final Property p) {
        PropertyType type = PropertyType.UNKNOWN;
        final String typeName = p.getType();
        if (typeName != null) {
            try {
                type = PropertyType.valueOf(typeName.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                logger.warn("encountered unknown property type {} for property {} ({})", typeName, p, e.getMessage());
            }
        }
        switch (type) {
            case BOOLEAN:
                return Boolean.valueOf(p.getValue());
            case FLOAT:
                return Float.valueOf(p.getValue());
            case INTEGER:
                return Integer.valueOf(p.getValue());
            case URL:
                return Uri.parse(p.getValue());
            case PLATFORMCOLOR:
                return TintUtils.parseColor(p.getValue());
            case RECT:
                return parseRect(p.getValue());
            // STRING and UNKNOWN both land here and return the raw string, except for the property
            // named excludeFromPaging, which is always turned into a Boolean.
            default:
                if ("excludeFromPaging".equals(p.getName())) {
                    return Boolean.valueOf(p.getValue());
                }
                return p.getValue();
        }
    }

    /**
     * Expects "x,y,width,height" and returns left, top, right, bottom; for example "10,20,30,40"
     * gives Rect(10, 20, 40, 60). A null string gives an empty Rect, and fewer than four parts
     * makes the index lookup throw.
     */
    private Rect parseRect(String msg) {
        final Rect r = new Rect();
        if (msg != null) {
            // strip empty curly braces before parsing
            msg = msg.replaceAll("\\{\\}", "").trim();

            final String[] points = msg.split(",");
            final int x = Integer.valueOf(points[0]);
            final int y = Integer.valueOf(points[1]);
            final int width = Integer.valueOf(points[2]);
            final int height = Integer.valueOf(points[3]);
            r.set(x, y, x + width, y + height);
        }
        return r;
    }

    /**
     * Type names accepted by convertPropertyValue; STRING has no case of its own and is handled
     * like UNKNOWN.
     */
    public enum PropertyType {
        BOOLEAN, FLOAT, URL, STRING, PLATFORMCOLOR, RECT, INTEGER, UNKNOWN
    }

    /**
     * A null key is ignored, so a bean with neither id nor referenced id is rebuilt on each
     * request.
     */
    private void registerInstance(final String beanRef, final Object instance) {
        if (beanRef != null) {
            instanceCache.put(beanRef, instance);
        }
    }

    private Class<?> loadClass(final String className) {
        // Class.forName is tried first; if it fails the name is retried inside PKObject's package,
        // so "Foo" is also looked up as de.lanlalio.purplekit.Foo.
        if (className != null && !classCache.contains(className)) {
            Class<?> claz = null;
            try {
                claz = Class.forName(className);
            } catch (final ClassNotFoundException e) {
                logger.warn("couldn't resolve class {}: {}", className, e.getMessage());
                claz = loadPackageClass(className);
            }
            if (claz != null) {
                classCache.put(className, claz);
            }
        }
        return classCache.get(className);
    }

    private Class<?> loadPackageClass(final String className) {
        final String packagePath = String.format("%s.%s", PKObject.class.getPackage().getName(), className);
        Class<?> claz1 = null;
        try {
            claz1 = Class.forName(packagePath);
        } catch (final ClassNotFoundException e1) {
            logger.warn("couldn't resolve concatenated class {}: {}", packagePath, e1.getMessage());
        }
        return claz1;
    }

    /**
     * Definitions seen by getBeanInstance are found first; otherwise the registry's bean sets are
     * searched in order and the first match is returned, or null if none has the id.
     */
    public Bean findBeanById(final String beanId) {
        Bean bean = null;
        if (beanCache.contains(beanId)) {
            bean = beanCache.get(beanId);
        }
        if (bean == null) {
            for (final Beans beans : beansRegistry.getBeans()) {
                bean = beans.getBean(beanId);
                if (bean != null) {
                    return bean;
                }
            }
        }
        return bean;
    }

    @SuppressWarnings("unchecked")
    public <T> T getBeanInstance(final Bean curBean) {
        Object o = null;
        if (curBean == null) {
            logger.warn("getBeanInstance of null bean");
            return null;
        }

        String beanRef = null;
        final String id = curBean.getId();
        final String refId = curBean.getReferencedBeanId();
        // The first definition seen for an id stays in the bean cache; later ones with the same id
        // do not replace it.
        if (id != null && !beanCache.contains(id)) {
            beanCache.put(id, curBean);
        }

        //Beans can be inherited and so a referencedBeanId can exist which has to be used as to point to the instance
        //The instance has to be cached with its original id, however
        if (id != null) {
            beanRef = id;
        } else {
            beanRef = refId;
        }

        // The cache lookup uses the id when present and the referenced id otherwise, so an
        // inheriting bean with no id shares the instance of the bean it references.
        if (instanceCache.contains(beanRef)) {
            o = instanceCache.get(beanRef);
        }

        if (o == null) {
            // createBeanInstance already caches under the bean's own id; this second registration
            // also covers beans keyed only by a referenced id.
            o = createBeanInstance(curBean);
            if (o != null) {
                registerInstance(beanRef, o);
            }
        }
        if (o != null) {
            return (T) o;
        } else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getReferencedInstance(final String id) {
        // A cached instance is returned without touching the definition; otherwise the definition
        // is found by id and built, and an unknown id ends in getBeanInstance's null-bean warning
        // and a null result.
        if (instanceCache.contains(id)) {
            return (T) instanceCache.get(id);
        }
        final Bean referencedBean = findBeanById(id);
        return (T) getBeanInstance(referencedBean);
    }

    @SuppressWarnings("unchecked")
    public <T> T createBeanInstance(final Bean curBean) {
        Object o = null;
        o = instantiateBean(curBean);
        if (o != null) {
            // The id is set on the object and the instance cached before properties are applied,
            // so a property that references this same id gets this instance back instead of
            // building a second one.
            if (curBean.getId() != null) {
                BeanPropertyAccessor.getInstance().setProperty(o, "id", curBean.getId());
                instanceCache.put(curBean.getId(), o);
            }
            applyProperties(curBean, o);
        }
        if (o != null) {
            return (T) o;
        } else {
            return null;
        }
    }

    /**
     * Any exception from the parser is logged and null is returned, so callers must check the
     * result.
     */
    public Beans parseBeans(final InputStream inputStream) {
        Beans beans = null;
        try {
            beans = this.xmlParser.parse(inputStream);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return beans;
    }

    /**
     * The type is first treated as a fully qualified class name and only if that fails as one of
     * the short names in ResolvableClass; a null type gives null.
     */
    public ValueConverter getValueConverter(final String type) {
        if (null != type) {
            final ValueConverter c = getClassConverter(type);
            if (null == c) {
                return getDefaultConverter(type);
            } else {
                return c;
            }
        } else {
            return null;
        }
    }

    protected ValueConverter getClassConverter(final String type) {
        try {
            // A class that cannot be loaded returns null so getValueConverter can fall back to the
            // short names.
            Class<?> c = Class.forName(type);
            return new ValueConverter(c);
        } catch (ClassNotFoundException e) {
            //this is no serious error -> return null
        }
        return null;
    }

    protected ValueConverter getDefaultConverter(final String type) {
        final ResolvableClass c = ResolvableClass.fromName(type);
        // STRING, SELECTOR and BEAN all convert to String, INTEGER to Integer and URL to Uri;
        // anything else is logged and gives null.
        switch (c) {
            case STRING:
                // fall through
            case SELECTOR:
                // fall through
            case BEAN:
                return new ValueConverter(String.class);
            case INTEGER:
                return new ValueConverter(Integer.class);
            case URL:
                return new ValueConverter(Uri.class);
            case UNKNOWN:
            default: {
                logger.warn("unknown class {}", type);
                return null;
            }
        }
    }

    private enum ResolvableClass {
        URL, INTEGER, BEAN, STRING, SELECTOR, UNKNOWN;
        public static ResolvableClass fromName(final String name) {
            try {
                // Names are upper-cased and spaces become underscores before matching; a name with
                // no constant, or any other failure here, yields UNKNOWN instead of an exception.
                final String normalized = name.toUpperCase(Locale.ROOT).replaceAll(" ", "_");
                return valueOf(normalized);
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }

}
