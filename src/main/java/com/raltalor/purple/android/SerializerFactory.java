/*
 * Supplies a Simple XML Serializer from the component's no-argument provideSerializer and has no
 * other dependencies. Each get() calls the component again.
 */
package com.raltalor.purple.android;

import org.simpleframework.xml.Serializer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SerializerFactory implements Factory<Serializer> {
    private final AppComponent component;

    public SerializerFactory(AppComponent component) {
        this.component = component;
    }

    public static SerializerFactory create(AppComponent component) {
        return new SerializerFactory(component);
    }

    public static Serializer provideSerializer(AppComponent component) {
        // Null from provideSerializer raises NullPointerException, so get() never returns null.
        return Preconditions.checkNotNullFromProvides(component.provideSerializer());
    }

    @Override
    public Serializer get() {
        return provideSerializer(component);
    }
}
